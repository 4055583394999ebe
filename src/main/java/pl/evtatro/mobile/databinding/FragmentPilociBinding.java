/*
 * Binds the fragment_piloci layout, rooted in a SwipeRefreshLayout, to one object holding a
 * non-null reference to each of four views found by id, plus the root. inflate creates the tree
 * and passes it to bind. bind either builds the object through the private constructor or throws,
 * naming the first missing id.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.evtatro.mobile.R;

public final class FragmentPilociBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnLot;

  @NonNull
  public final LinearLayout llPilotCompanies;

  @NonNull
  public final LinearLayout llSharedFires;

  /**
   * Same object as rootView: bind fills both from the cast root.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvSharedFiresHeader;

  private FragmentPilociBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton btnLot, @NonNull LinearLayout llPilotCompanies,
      @NonNull LinearLayout llSharedFires, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvSharedFiresHeader) {
    this.rootView = rootView;
    this.btnLot = btnLot;
    this.llPilotCompanies = llPilotCompanies;
    this.llSharedFires = llSharedFires;
    this.swipeRefresh = swipeRefresh;
    this.tvSharedFiresHeader = tvSharedFiresHeader;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPilociBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPilociBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tree; addView does when attachToParent is true, which
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_piloci, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPilociBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // Lookups run btnLot, llPilotCompanies, llSharedFires, then tvSharedFiresHeader, and the first
    // null breaks out with id set to that view's id.
    missingId: {
      id = R.id.btnLot;
      MaterialButton btnLot = ViewBindings.findChildViewById(rootView, id);
      if (btnLot == null) {
        break missingId;
      }

      id = R.id.llPilotCompanies;
      LinearLayout llPilotCompanies = ViewBindings.findChildViewById(rootView, id);
      if (llPilotCompanies == null) {
        break missingId;
      }

      id = R.id.llSharedFires;
      LinearLayout llSharedFires = ViewBindings.findChildViewById(rootView, id);
      if (llSharedFires == null) {
        break missingId;
      }

      // The root cannot be found by findChildViewById, which searches only below it, so it is cast
      // here instead. A root of another type throws ClassCastException before tvSharedFiresHeader
      // is checked.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tvSharedFiresHeader;
      TextView tvSharedFiresHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSharedFiresHeader == null) {
        break missingId;
      }

      return new FragmentPilociBinding((SwipeRefreshLayout) rootView, btnLot, llPilotCompanies,
          llSharedFires, swipeRefresh, tvSharedFiresHeader);
    }
    // For example, a missing btnLot gives "Missing required view with ID:
    // pl.evtatro.mobile:id/btnLot".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
