/*
 * Binds the fragment_patrole layout, whose root is a SwipeRefreshLayout, to one object with a
 * typed, non-null field for each named view. The inflate overloads create the tree and pass it to
 * bind. bind finds 14 ids below the root in a fixed order and takes the root itself as
 * swipeRefresh. It then either builds the object through the private constructor or throws, naming
 * the first id it could not find. Fields are final and set once, so the references stay fixed for
 * the life of the binding.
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
import com.google.android.material.textfield.TextInputEditText;

import pl.evtatro.mobile.R;

public final class FragmentPatroleBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as the public swipeRefresh field, since bind passes
   * the cast root for both.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnGetLocation;

  @NonNull
  public final MaterialButton btnPatrol;

  @NonNull
  public final MaterialButton btnReportFire;

  @NonNull
  public final MaterialButton btnReportFireConfirmed;

  @NonNull
  public final MaterialButton btnShowOnMap;

  @NonNull
  public final TextInputEditText etAdresLesny;

  @NonNull
  public final TextInputEditText etCoords;

  @NonNull
  public final TextInputEditText etLesnictwo;

  @NonNull
  public final LinearLayout layoutFireReport;

  @NonNull
  public final LinearLayout llCompanies;

  @NonNull
  public final LinearLayout llFires;

  @NonNull
  public final LinearLayout llSharedFires;

  /**
   * Not looked up by id: bind assigns the root itself here, so swipeRefresh and getRoot() are one
   * object for any instance.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvFiresHeader;

  @NonNull
  public final TextView tvSharedFiresHeader;

  /**
   * Private, so only bind creates instances. Every argument has either passed bind's null check
   * or, for rootView and swipeRefresh, is the cast root.
   */
  private FragmentPatroleBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton btnGetLocation, @NonNull MaterialButton btnPatrol,
      @NonNull MaterialButton btnReportFire, @NonNull MaterialButton btnReportFireConfirmed,
      @NonNull MaterialButton btnShowOnMap, @NonNull TextInputEditText etAdresLesny,
      @NonNull TextInputEditText etCoords, @NonNull TextInputEditText etLesnictwo,
      @NonNull LinearLayout layoutFireReport, @NonNull LinearLayout llCompanies,
      @NonNull LinearLayout llFires, @NonNull LinearLayout llSharedFires,
      @NonNull SwipeRefreshLayout swipeRefresh, @NonNull TextView tvFiresHeader,
      @NonNull TextView tvSharedFiresHeader) {
    this.rootView = rootView;
    this.btnGetLocation = btnGetLocation;
    this.btnPatrol = btnPatrol;
    this.btnReportFire = btnReportFire;
    this.btnReportFireConfirmed = btnReportFireConfirmed;
    this.btnShowOnMap = btnShowOnMap;
    this.etAdresLesny = etAdresLesny;
    this.etCoords = etCoords;
    this.etLesnictwo = etLesnictwo;
    this.layoutFireReport = layoutFireReport;
    this.llCompanies = llCompanies;
    this.llFires = llFires;
    this.llSharedFires = llSharedFires;
    this.swipeRefresh = swipeRefresh;
    this.tvFiresHeader = tvFiresHeader;
    this.tvSharedFiresHeader = tvSharedFiresHeader;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPatroleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPatroleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater and attaches through addView afterwards, so parent only
    // supplies layout parameters during inflation. parent must be non-null when attachToParent is
    // true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_patrole, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, the root has already been added to parent when attachToParent was true.
    return bind(root);
  }

  @NonNull
  public static FragmentPatroleBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // The first failed check breaks out of this block with id set to that view's id. With llFires
    // and tvFiresHeader both absent, the report names llFires, which is checked first.
    missingId: {
      id = R.id.btnGetLocation;
      MaterialButton btnGetLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnGetLocation == null) {
        break missingId;
      }

      id = R.id.btnPatrol;
      MaterialButton btnPatrol = ViewBindings.findChildViewById(rootView, id);
      if (btnPatrol == null) {
        break missingId;
      }

      id = R.id.btnReportFire;
      MaterialButton btnReportFire = ViewBindings.findChildViewById(rootView, id);
      if (btnReportFire == null) {
        break missingId;
      }

      id = R.id.btnReportFireConfirmed;
      MaterialButton btnReportFireConfirmed = ViewBindings.findChildViewById(rootView, id);
      if (btnReportFireConfirmed == null) {
        break missingId;
      }

      id = R.id.btnShowOnMap;
      MaterialButton btnShowOnMap = ViewBindings.findChildViewById(rootView, id);
      if (btnShowOnMap == null) {
        break missingId;
      }

      id = R.id.etAdresLesny;
      TextInputEditText etAdresLesny = ViewBindings.findChildViewById(rootView, id);
      if (etAdresLesny == null) {
        break missingId;
      }

      id = R.id.etCoords;
      TextInputEditText etCoords = ViewBindings.findChildViewById(rootView, id);
      if (etCoords == null) {
        break missingId;
      }

      id = R.id.etLesnictwo;
      TextInputEditText etLesnictwo = ViewBindings.findChildViewById(rootView, id);
      if (etLesnictwo == null) {
        break missingId;
      }

      id = R.id.layoutFireReport;
      LinearLayout layoutFireReport = ViewBindings.findChildViewById(rootView, id);
      if (layoutFireReport == null) {
        break missingId;
      }

      id = R.id.llCompanies;
      LinearLayout llCompanies = ViewBindings.findChildViewById(rootView, id);
      if (llCompanies == null) {
        break missingId;
      }

      id = R.id.llFires;
      LinearLayout llFires = ViewBindings.findChildViewById(rootView, id);
      if (llFires == null) {
        break missingId;
      }

      id = R.id.llSharedFires;
      LinearLayout llSharedFires = ViewBindings.findChildViewById(rootView, id);
      if (llSharedFires == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so the root's own view comes from
      // this cast instead. A root that is not a SwipeRefreshLayout throws ClassCastException here,
      // before the two remaining lookups run.
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) rootView;

      id = R.id.tvFiresHeader;
      TextView tvFiresHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFiresHeader == null) {
        break missingId;
      }

      id = R.id.tvSharedFiresHeader;
      TextView tvSharedFiresHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSharedFiresHeader == null) {
        break missingId;
      }

      // This second cast of rootView yields the same object as swipeRefresh. The arguments follow
      // constructor order, where several parameters share a type, so a swap would still compile.
      return new FragmentPatroleBinding((SwipeRefreshLayout) rootView, btnGetLocation, btnPatrol,
          btnReportFire, btnReportFireConfirmed, btnShowOnMap, etAdresLesny, etCoords, etLesnictwo,
          layoutFireReport, llCompanies, llFires, llSharedFires, swipeRefresh, tvFiresHeader,
          tvSharedFiresHeader);
    }
    // The id always comes from R.id, so getResourceName resolves it. For example, a missing
    // llFires gives "Missing required view with ID: pl.evtatro.mobile:id/llFires".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only after a failed lookup; a root of the wrong type has already failed with
    // ClassCastException above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
