/*
 * Keeps typed references to the views of the item_dziennik layout: a LinearLayout row with name,
 * company, date, received and forwarded text fields, plus edit and delete buttons in an action
 * row. Both inflate overloads end in bind. bind resolves every child id once, in a fixed order,
 * and passes the views to the private constructor, so a caller never gets a partly filled
 * instance. getRoot returns the row's top view, which the caller then places in its own hierarchy.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.evtatro.mobile.R;

public final class ItemDziennikBinding implements ViewBinding {
/**
 * Private and reachable only through getRoot; typed as LinearLayout because bind casts the given
 * root to that type.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final MaterialButton btnDelete;

@NonNull
public final MaterialButton btnEdit;

@NonNull
public final LinearLayout llActions;

@NonNull
public final TextView tvCompany;

@NonNull
public final TextView tvDate;

@NonNull
public final TextView tvForwardedInfo;

@NonNull
public final TextView tvForwardedTime;

@NonNull
public final TextView tvName;

@NonNull
public final TextView tvReceivedInfo;

@NonNull
public final TextView tvReceivedTime;

/**
 * Private, so every instance comes from bind after each argument there has been checked for null.
 */
private ItemDziennikBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnDelete,
    @NonNull MaterialButton btnEdit, @NonNull LinearLayout llActions,
    @NonNull TextView tvCompany, @NonNull TextView tvDate, @NonNull TextView tvForwardedInfo,
    @NonNull TextView tvForwardedTime, @NonNull TextView tvName,
    @NonNull TextView tvReceivedInfo, @NonNull TextView tvReceivedTime) {
  this.rootView = rootView;
  this.btnDelete = btnDelete;
  this.btnEdit = btnEdit;
  this.llActions = llActions;
  this.tvCompany = tvCompany;
  this.tvDate = tvDate;
  this.tvForwardedInfo = tvForwardedInfo;
  this.tvForwardedTime = tvForwardedTime;
  this.tvName = tvName;
  this.tvReceivedInfo = tvReceivedInfo;
  this.tvReceivedTime = tvReceivedTime;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static ItemDziennikBinding inflate(@NonNull LayoutInflater inflater) {
  // With a null parent, LayoutInflater has no container to build layout params from, so the root
  // element's layout attributes are not applied and the row comes back detached.
  return inflate(inflater, null, false);
}

@NonNull
public static ItemDziennikBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Passing parent with attachToRoot false lets the inflater build layout params for the row but
  // still return the row rather than the parent; attaching is done by hand below. When
  // attachToParent is true, parent must be non-null, because addView is called on it.
  View root = inflater.inflate(R.layout.item_dziennik, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ItemDziennikBinding bind(@NonNull View rootView) {
  // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
  int id;
  // The labelled block runs the lookups in field order; any null breaks out to the throw after the
  // block, and only a full set of views reaches the return inside it.
  missingId: {
    id = R.id.btnDelete;
    // ViewBindings.findChildViewById searches below rootView, so an id carried by the root itself
    // would not match here.
    MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
    if (btnDelete == null) {
      break missingId;
    }

    id = R.id.btnEdit;
    MaterialButton btnEdit = ViewBindings.findChildViewById(rootView, id);
    if (btnEdit == null) {
      break missingId;
    }

    id = R.id.llActions;
    LinearLayout llActions = ViewBindings.findChildViewById(rootView, id);
    if (llActions == null) {
      break missingId;
    }

    id = R.id.tvCompany;
    TextView tvCompany = ViewBindings.findChildViewById(rootView, id);
    if (tvCompany == null) {
      break missingId;
    }

    id = R.id.tvDate;
    TextView tvDate = ViewBindings.findChildViewById(rootView, id);
    if (tvDate == null) {
      break missingId;
    }

    id = R.id.tvForwardedInfo;
    TextView tvForwardedInfo = ViewBindings.findChildViewById(rootView, id);
    if (tvForwardedInfo == null) {
      break missingId;
    }

    id = R.id.tvForwardedTime;
    TextView tvForwardedTime = ViewBindings.findChildViewById(rootView, id);
    if (tvForwardedTime == null) {
      break missingId;
    }

    id = R.id.tvName;
    TextView tvName = ViewBindings.findChildViewById(rootView, id);
    if (tvName == null) {
      break missingId;
    }

    id = R.id.tvReceivedInfo;
    TextView tvReceivedInfo = ViewBindings.findChildViewById(rootView, id);
    if (tvReceivedInfo == null) {
      break missingId;
    }

    id = R.id.tvReceivedTime;
    TextView tvReceivedTime = ViewBindings.findChildViewById(rootView, id);
    if (tvReceivedTime == null) {
      break missingId;
    }

    // The cast requires the root given to bind to be a LinearLayout; a root of another type fails
    // with ClassCastException, even after every lookup has succeeded.
    return new ItemDziennikBinding((LinearLayout) rootView, btnDelete, btnEdit, llActions,
        tvCompany, tvDate, tvForwardedInfo, tvForwardedTime, tvName, tvReceivedInfo,
        tvReceivedTime);
  }
  // Example: if the first four lookups succeed and tvDate is absent, id still holds R.id.tvDate,
  // so the message ends with a name of the form package:id/tvDate.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
