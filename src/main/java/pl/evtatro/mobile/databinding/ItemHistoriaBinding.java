/*
 * Keeps typed references to the views of the item_historia layout: a LinearLayout row with name,
 * company, date, time, duration and detail text, plus map, trail and delete buttons in an action
 * row. Both inflate paths finish in bind, which looks up each id in a fixed order. bind returns a
 * complete binding or throws on the first view it cannot find. getRoot hands back the row for
 * insertion into a container.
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

public final class ItemHistoriaBinding implements ViewBinding {
/**
 * Private and exposed through getRoot; bind casts the given root to LinearLayout before storing it
 * here.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final MaterialButton btnDelete;

@NonNull
public final MaterialButton btnMap;

@NonNull
public final MaterialButton btnTrail;

@NonNull
public final LinearLayout llActions;

@NonNull
public final TextView tvCompany;

@NonNull
public final TextView tvDate;

@NonNull
public final TextView tvDetail;

@NonNull
public final TextView tvDuration;

@NonNull
public final TextView tvName;

@NonNull
public final TextView tvTime;

/**
 * Reached only from bind, once all ten child views have been found.
 */
private ItemHistoriaBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnDelete,
    @NonNull MaterialButton btnMap, @NonNull MaterialButton btnTrail,
    @NonNull LinearLayout llActions, @NonNull TextView tvCompany, @NonNull TextView tvDate,
    @NonNull TextView tvDetail, @NonNull TextView tvDuration, @NonNull TextView tvName,
    @NonNull TextView tvTime) {
  this.rootView = rootView;
  this.btnDelete = btnDelete;
  this.btnMap = btnMap;
  this.btnTrail = btnTrail;
  this.llActions = llActions;
  this.tvCompany = tvCompany;
  this.tvDate = tvDate;
  this.tvDetail = tvDetail;
  this.tvDuration = tvDuration;
  this.tvName = tvName;
  this.tvTime = tvTime;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static ItemHistoriaBinding inflate(@NonNull LayoutInflater inflater) {
  // A null parent means the row's root layout attributes are not applied and the row is left
  // unattached.
  return inflate(inflater, null, false);
}

@NonNull
public static ItemHistoriaBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // The row is inflated unattached so the row itself is returned; parent, when given, only shapes
  // its layout params. attachToParent true needs a non-null parent for addView.
  View root = inflater.inflate(R.layout.item_historia, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static ItemHistoriaBinding bind(@NonNull View rootView) {
  // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
  int id;
  // The lookups run in field order; the first null jumps past the return to the throw, so no
  // binding is made with a missing view.
  missingId: {
    id = R.id.btnDelete;
    // Only views below rootView are searched.
    MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
    if (btnDelete == null) {
      break missingId;
    }

    id = R.id.btnMap;
    MaterialButton btnMap = ViewBindings.findChildViewById(rootView, id);
    if (btnMap == null) {
      break missingId;
    }

    id = R.id.btnTrail;
    MaterialButton btnTrail = ViewBindings.findChildViewById(rootView, id);
    if (btnTrail == null) {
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

    id = R.id.tvDetail;
    TextView tvDetail = ViewBindings.findChildViewById(rootView, id);
    if (tvDetail == null) {
      break missingId;
    }

    id = R.id.tvDuration;
    TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
    if (tvDuration == null) {
      break missingId;
    }

    id = R.id.tvName;
    TextView tvName = ViewBindings.findChildViewById(rootView, id);
    if (tvName == null) {
      break missingId;
    }

    id = R.id.tvTime;
    TextView tvTime = ViewBindings.findChildViewById(rootView, id);
    if (tvTime == null) {
      break missingId;
    }

    // Requires the given root to be a LinearLayout; any other type throws ClassCastException here.
    return new ItemHistoriaBinding((LinearLayout) rootView, btnDelete, btnMap, btnTrail, llActions,
        tvCompany, tvDate, tvDetail, tvDuration, tvName, tvTime);
  }
  // Example: with btnDelete, btnMap and btnTrail present but llActions absent, id is
  // R.id.llActions and the message ends package:id/llActions.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
