/*
 * Keeps typed references to the views of the item_user layout: a CardView with login, name, role
 * and company text and ImageButtons for edit and delete. inflate builds the card and optionally
 * adds it to a parent, then bind looks up the six children in order. bind either returns a full
 * binding or throws, naming the first id it could not find.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.evtatro.mobile.R;

public final class ItemUserBinding implements ViewBinding {
/**
 * Exposed through getRoot; bind casts the given root to CardView before storing it.
 */
@NonNull
private final CardView rootView;

@NonNull
public final ImageButton btnDelete;

@NonNull
public final ImageButton btnEdit;

@NonNull
public final TextView tvCompany;

@NonNull
public final TextView tvLogin;

@NonNull
public final TextView tvName;

@NonNull
public final TextView tvRole;

/**
 * Only bind calls this, after all six lookups have returned non-null views.
 */
private ItemUserBinding(@NonNull CardView rootView, @NonNull ImageButton btnDelete,
    @NonNull ImageButton btnEdit, @NonNull TextView tvCompany, @NonNull TextView tvLogin,
    @NonNull TextView tvName, @NonNull TextView tvRole) {
  this.rootView = rootView;
  this.btnDelete = btnDelete;
  this.btnEdit = btnEdit;
  this.tvCompany = tvCompany;
  this.tvLogin = tvLogin;
  this.tvName = tvName;
  this.tvRole = tvRole;
}

@Override
@NonNull
public CardView getRoot() {
  return rootView;
}

@NonNull
public static ItemUserBinding inflate(@NonNull LayoutInflater inflater) {
  // With no parent, the card's root layout attributes are not applied and the card stays detached.
  return inflate(inflater, null, false);
}

@NonNull
public static ItemUserBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The card is inflated unattached and attached by hand, so the card itself is returned; a true
  // attachToParent requires a non-null parent.
  View root = inflater.inflate(R.layout.item_user, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ItemUserBinding bind(@NonNull View rootView) {
  // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
  int id;
  // The first null lookup breaks to the throw below the block; the return inside it runs only when
  // all six views exist.
  missingId: {
    id = R.id.btnDelete;
    ImageButton btnDelete = ViewBindings.findChildViewById(rootView, id);
    if (btnDelete == null) {
      break missingId;
    }

    id = R.id.btnEdit;
    ImageButton btnEdit = ViewBindings.findChildViewById(rootView, id);
    if (btnEdit == null) {
      break missingId;
    }

    id = R.id.tvCompany;
    TextView tvCompany = ViewBindings.findChildViewById(rootView, id);
    if (tvCompany == null) {
      break missingId;
    }

    id = R.id.tvLogin;
    TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
    if (tvLogin == null) {
      break missingId;
    }

    id = R.id.tvName;
    TextView tvName = ViewBindings.findChildViewById(rootView, id);
    if (tvName == null) {
      break missingId;
    }

    id = R.id.tvRole;
    TextView tvRole = ViewBindings.findChildViewById(rootView, id);
    if (tvRole == null) {
      break missingId;
    }

    // A root that is not a CardView throws ClassCastException here.
    return new ItemUserBinding((CardView) rootView, btnDelete, btnEdit, tvCompany, tvLogin, tvName,
        tvRole);
  }
  // Example: if btnDelete and btnEdit resolve but tvCompany does not, the message names
  // package:id/tvCompany.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
