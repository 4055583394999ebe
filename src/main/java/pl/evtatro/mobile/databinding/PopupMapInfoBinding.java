/*
 * Keeps typed references to the views of the popup_map_info layout: a LinearLayout holding title
 * and content text, a close ImageButton and the Buttons btnPopupBdl and btnPopupCopy. inflate
 * creates the layout and optionally attaches it, then passes it to bind. bind looks up the five
 * children in order and returns a binding only if all are present; otherwise it throws with the
 * first missing id's name.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.evtatro.mobile.R;

public final class PopupMapInfoBinding implements ViewBinding {
/**
 * Exposed through getRoot; bind casts the given root to LinearLayout before storing it.
 */
@NonNull
private final LinearLayout rootView;

@NonNull
public final Button btnPopupBdl;

@NonNull
public final ImageButton btnPopupClose;

@NonNull
public final Button btnPopupCopy;

@NonNull
public final TextView tvPopupContent;

@NonNull
public final TextView tvPopupTitle;

/**
 * Only bind calls this, after each of the five lookups has returned a view.
 */
private PopupMapInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnPopupBdl,
    @NonNull ImageButton btnPopupClose, @NonNull Button btnPopupCopy,
    @NonNull TextView tvPopupContent, @NonNull TextView tvPopupTitle) {
  this.rootView = rootView;
  this.btnPopupBdl = btnPopupBdl;
  this.btnPopupClose = btnPopupClose;
  this.btnPopupCopy = btnPopupCopy;
  this.tvPopupContent = tvPopupContent;
  this.tvPopupTitle = tvPopupTitle;
}

@Override
@NonNull
public LinearLayout getRoot() {
  return rootView;
}

@NonNull
public static PopupMapInfoBinding inflate(@NonNull LayoutInflater inflater) {
  // Without a parent, the popup's root layout attributes are not applied and the view is left
  // unattached.
  return inflate(inflater, null, false);
}

@NonNull
public static PopupMapInfoBinding inflate(@NonNull LayoutInflater inflater,
    @Nullable ViewGroup parent, boolean attachToParent) {
  // Inflated unattached so the popup view itself is returned; when attachToParent is true, parent
  // must be non-null for addView.
  View root = inflater.inflate(R.layout.popup_map_info, parent, false);
  if (attachToParent) {
    parent.addView(root);
  }
  return bind(root);
}

@NonNull
public static PopupMapInfoBinding bind(@NonNull View rootView) {
  // Each lookup leaves its id in `id`, so the first missing view can be reported by name.
  int id;
  // Any null lookup breaks to the throw after the block, so a binding is never built with a
  // missing view.
  missingId: {
    id = R.id.btnPopupBdl;
    Button btnPopupBdl = ViewBindings.findChildViewById(rootView, id);
    if (btnPopupBdl == null) {
      break missingId;
    }

    id = R.id.btnPopupClose;
    ImageButton btnPopupClose = ViewBindings.findChildViewById(rootView, id);
    if (btnPopupClose == null) {
      break missingId;
    }

    id = R.id.btnPopupCopy;
    Button btnPopupCopy = ViewBindings.findChildViewById(rootView, id);
    if (btnPopupCopy == null) {
      break missingId;
    }

    id = R.id.tvPopupContent;
    TextView tvPopupContent = ViewBindings.findChildViewById(rootView, id);
    if (tvPopupContent == null) {
      break missingId;
    }

    id = R.id.tvPopupTitle;
    TextView tvPopupTitle = ViewBindings.findChildViewById(rootView, id);
    if (tvPopupTitle == null) {
      break missingId;
    }

    // A root that is not a LinearLayout throws ClassCastException at this cast.
    return new PopupMapInfoBinding((LinearLayout) rootView, btnPopupBdl, btnPopupClose,
        btnPopupCopy, tvPopupContent, tvPopupTitle);
  }
  // Example: if btnPopupBdl is found but btnPopupClose is not, the message names
  // package:id/btnPopupClose.
  String missingId = rootView.getResources().getResourceName(id);
  throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
