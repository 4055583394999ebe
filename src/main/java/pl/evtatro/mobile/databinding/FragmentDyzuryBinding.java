/*
 * Wraps the view tree inflated from R.layout.fragment_dyzury in an object whose public final
 * fields point straight at its buttons, text inputs, linear layouts and two header texts. Both
 * inflate overloads end in the three-argument one, which inflates the layout, adds it to a parent
 * only when asked, and hands the root to bind. bind resolves the children by id one after another
 * and builds the object only after every lookup succeeds, so no field is null once an instance
 * exists. The root of this layout is itself the SwipeRefreshLayout, so it is stored twice:
 * privately as rootView and publicly as swipeRefresh.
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

public final class FragmentDyzuryBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind passes the same object here and into swipeRefresh, so both refer to
   * one view.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton btnDuty;

  @NonNull
  public final MaterialButton btnGetLocation;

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
   * Not found by id: bind casts the root view itself, so this field and getRoot() give the same
   * SwipeRefreshLayout.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView tvFiresHeader;

  @NonNull
  public final TextView tvSharedFiresHeader;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling it.
   */
  private FragmentDyzuryBinding(@NonNull SwipeRefreshLayout rootView, @NonNull MaterialButton btnDuty,
      @NonNull MaterialButton btnGetLocation, @NonNull MaterialButton btnReportFire,
      @NonNull MaterialButton btnReportFireConfirmed, @NonNull MaterialButton btnShowOnMap,
      @NonNull TextInputEditText etAdresLesny, @NonNull TextInputEditText etCoords,
      @NonNull TextInputEditText etLesnictwo, @NonNull LinearLayout layoutFireReport,
      @NonNull LinearLayout llCompanies, @NonNull LinearLayout llFires,
      @NonNull LinearLayout llSharedFires, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView tvFiresHeader, @NonNull TextView tvSharedFiresHeader) {
    this.rootView = rootView;
    this.btnDuty = btnDuty;
    this.btnGetLocation = btnGetLocation;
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
  public static FragmentDyzuryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Works for both overloads; with no parent, the root gets no LayoutParams from a container until
   * something adds it.
   */
  @NonNull
  public static FragmentDyzuryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because attaching would make it return the parent
    // instead of the layout root; parent here only supplies LayoutParams, and the add happens
    // below so bind always gets the inflated root.
    View root = inflater.inflate(R.layout.fragment_dyzury, parent, false);
    // An attachToParent of true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDyzuryBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.btnDuty;
      // findChildViewById returns null when no view under rootView has this id; the returned type
      // follows the variable, so a view of another class with this id fails with
      // ClassCastException here instead of breaking out.
      MaterialButton btnDuty = ViewBindings.findChildViewById(rootView, id);
      if (btnDuty == null) {
        break missingId;
      }

      id = R.id.btnGetLocation;
      MaterialButton btnGetLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnGetLocation == null) {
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

      // This cast throws ClassCastException if rootView is not a SwipeRefreshLayout; because it
      // sits among the lookups, that failure only shows up after btnDuty through llSharedFires
      // were all found.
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

      // Reached only after all fourteen lookups succeeded; rootView is cast again for the private
      // root field.
      return new FragmentDyzuryBinding((SwipeRefreshLayout) rootView, btnDuty, btnGetLocation,
          btnReportFire, btnReportFireConfirmed, btnShowOnMap, etAdresLesny, etCoords,
          etLesnictwo, layoutFireReport, llCompanies, llFires, llSharedFires, swipeRefresh,
          tvFiresHeader, tvSharedFiresHeader);
    }
    // getResourceName gives the full name, e.g. "pl.evtatro.mobile:id/etCoords". The message then
    // reads "Missing required view with ID: pl.evtatro.mobile:id/etCoords".
    String missingId = rootView.getResources().getResourceName(id);
    // Callers either get a fully populated binding or this exception, never an object with some
    // views missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
