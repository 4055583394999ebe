/*
 * Keeps typed references to the views of the item_fire_card layout: a CardView holding type, time,
 * user and location text, a location row, two action rows and six buttons. inflate creates the
 * card and optionally attaches it, then hands it to bind. bind looks up all fourteen child ids in
 * declaration order and builds an instance only when every one is found; otherwise it throws,
 * naming the first id that was absent. The fields are final, so a binding keeps pointing at the
 * same views for its whole life.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.evtatro.mobile.R;

public final class ItemFireCardBinding implements ViewBinding {
/**
 * Exposed only through getRoot, as a CardView, because bind casts the given root to that type.
 */
@NonNull
private final CardView rootView;

@NonNull
public final MaterialButton btnBdl;

@NonNull
public final MaterialButton btnConfirm;

@NonNull
public final MaterialButton btnEdit;

@NonNull
public final MaterialButton btnResolve;

@NonNull
public final MaterialButton btnShare;

@NonNull
public final MaterialButton btnShowOnMap;

@NonNull
public final LinearLayout llFireActions;

@NonNull
public final LinearLayout llFireActions2;

/**
 * A LinearLayout found by id inside the card like the other fields; it is a separate view from
 * rootView, which is the CardView itself.
 */
@NonNull
public final LinearLayout llFireCardRoot;

@NonNull
public final LinearLayout llLocationRow;

@NonNull
public final TextView tvFireLocation;

@NonNull
public final TextView tvFireTime;

@NonNull
public final TextView tvFireType;

@NonNull
public final TextView tvFireUser;

/**
 * Only bind calls this, and only after all fourteen lookups have returned non-null views.
 */
private ItemFireCardBinding(@NonNull CardView rootView, @NonNull MaterialButton btnBdl,
    @NonNull MaterialButton btnConfirm, @NonNull MaterialButton btnEdit,
    @NonNull MaterialButton btnResolve, @NonNull MaterialButton btnShare,
    @NonNull MaterialButton btnShowOnMap, @NonNull LinearLayout llFireActions,
    @NonNull LinearLayout llFireActions2, @NonNull LinearLayout llFireCardRoot,
    @NonNull LinearLayout llLocationRow, @NonNull TextView tvFireLocation,
    @NonNull TextView tvFireTime, @NonNull TextView tvFireType,
    @NonNull TextView tvFireUser) {
  this.rootView = rootView;
  this.btnBdl = btnBdl;
  this.btnConfirm = btnConfirm;
  this.btnEdit = btnEdit;
  this.btnResolve = btnResolve;
  this.btnShare = btnShare;
  this.btnShowOnMap = btnShowOnMap;
  this.llFireActions = llFireActions;
  this.llFireActions2 = llFireActions2;
  this.llFireCardRoot = llFireCardRoot;
  this.llLocationRow = llLocationRow;
  this.tvFireLocation = tvFireLocation;
  this.tvFireTime = tvFireTime;
  this.tvFireType = tvFireType;
  this.tvFireUser = tvFireUser;
}

@Override
@NonNull
public CardView getRoot() {
  return rootView;
}

@NonNull
public static ItemFireCardBinding inflate(@NonNull LayoutInflater inflater) {
  // Without a parent, the inflater cannot apply the card's root layout attributes, and the card is
  // returned detached.
  return inflate(inflater, null, false);
}

@NonNull
public static ItemFireCardBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // attachToRoot is always false here, so the inflater returns the card itself; parent only
  // supplies layout params. A true attachToParent with a null parent fails at addView.
  View root = inflater.inflate(R.layout.item_fire_card, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ItemFireCardBinding bind(@NonNull View rootView) {
  // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
  int id;
  // Each lookup either falls through to the next or breaks to the throw after the block, so the
  // return inside is reached only when all views exist.
  missingId: {
    id = R.id.btnBdl;
    // The search covers rootView's descendants, not rootView itself.
    MaterialButton btnBdl = ViewBindings.findChildViewById(rootView, id);
    if (btnBdl == null) {
      break missingId;
    }

    id = R.id.btnConfirm;
    MaterialButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
    if (btnConfirm == null) {
      break missingId;
    }

    id = R.id.btnEdit;
    MaterialButton btnEdit = ViewBindings.findChildViewById(rootView, id);
    if (btnEdit == null) {
      break missingId;
    }

    id = R.id.btnResolve;
    MaterialButton btnResolve = ViewBindings.findChildViewById(rootView, id);
    if (btnResolve == null) {
      break missingId;
    }

    id = R.id.btnShare;
    MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
    if (btnShare == null) {
      break missingId;
    }

    id = R.id.btnShowOnMap;
    MaterialButton btnShowOnMap = ViewBindings.findChildViewById(rootView, id);
    if (btnShowOnMap == null) {
      break missingId;
    }

    id = R.id.llFireActions;
    LinearLayout llFireActions = ViewBindings.findChildViewById(rootView, id);
    if (llFireActions == null) {
      break missingId;
    }

    id = R.id.llFireActions2;
    LinearLayout llFireActions2 = ViewBindings.findChildViewById(rootView, id);
    if (llFireActions2 == null) {
      break missingId;
    }

    id = R.id.llFireCardRoot;
    LinearLayout llFireCardRoot = ViewBindings.findChildViewById(rootView, id);
    if (llFireCardRoot == null) {
      break missingId;
    }

    id = R.id.llLocationRow;
    LinearLayout llLocationRow = ViewBindings.findChildViewById(rootView, id);
    if (llLocationRow == null) {
      break missingId;
    }

    id = R.id.tvFireLocation;
    TextView tvFireLocation = ViewBindings.findChildViewById(rootView, id);
    if (tvFireLocation == null) {
      break missingId;
    }

    id = R.id.tvFireTime;
    TextView tvFireTime = ViewBindings.findChildViewById(rootView, id);
    if (tvFireTime == null) {
      break missingId;
    }

    id = R.id.tvFireType;
    TextView tvFireType = ViewBindings.findChildViewById(rootView, id);
    if (tvFireType == null) {
      break missingId;
    }

    id = R.id.tvFireUser;
    TextView tvFireUser = ViewBindings.findChildViewById(rootView, id);
    if (tvFireUser == null) {
      break missingId;
    }

    // The ClassCastException case: a root that is not a CardView passes every lookup but fails at
    // this cast.
    return new ItemFireCardBinding((CardView) rootView, btnBdl, btnConfirm, btnEdit, btnResolve,
        btnShare, btnShowOnMap, llFireActions, llFireActions2, llFireCardRoot, llLocationRow,
        tvFireLocation, tvFireTime, tvFireType, tvFireUser);
  }
  // Example: if all six buttons are found but llFireActions is missing, id holds
  // R.id.llFireActions, and the message names package:id/llFireActions.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
