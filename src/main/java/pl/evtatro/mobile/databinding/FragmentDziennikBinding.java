/*
 * Binds the view tree of R.layout.fragment_dziennik to typed public fields: two buttons, seven
 * text fields, four linear layouts, a progress bar, a RecyclerView and two spinners. The no-parent
 * inflate delegates to the three-argument inflate, which inflates without attaching, optionally
 * adds the root to a parent, then calls bind. bind looks up seventeen ids in a fixed order, stops
 * at the first that is absent and turns its id into an exception message, and otherwise passes
 * every view to the private constructor. The root must be a LinearLayout; getRoot returns it with
 * that type.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.evtatro.mobile.R;

public final class FragmentDziennikBinding implements ViewBinding {
  /**
   * The layout root, cast to LinearLayout in bind; it is only reachable through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAdd;

  @NonNull
  public final MaterialButton btnSearch;

  @NonNull
  public final EditText etDate;

  @NonNull
  public final EditText etDateFrom;

  @NonNull
  public final EditText etDateTo;

  @NonNull
  public final EditText etForwardedInfo;

  @NonNull
  public final EditText etForwardedTime;

  @NonNull
  public final EditText etReceivedInfo;

  @NonNull
  public final EditText etReceivedTime;

  @NonNull
  public final LinearLayout layoutAddForm;

  @NonNull
  public final LinearLayout layoutDateFilter;

  @NonNull
  public final LinearLayout layoutFilters;

  @NonNull
  public final LinearLayout layoutTableHeader;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvDziennik;

  @NonNull
  public final Spinner spinnerCompany;

  @NonNull
  public final Spinner spinnerUser;

  /**
   * Only bind calls this, so every reference stored here was found under the same root and none is
   * null.
   */
  private FragmentDziennikBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnAdd,
      @NonNull MaterialButton btnSearch, @NonNull EditText etDate, @NonNull EditText etDateFrom,
      @NonNull EditText etDateTo, @NonNull EditText etForwardedInfo,
      @NonNull EditText etForwardedTime, @NonNull EditText etReceivedInfo,
      @NonNull EditText etReceivedTime, @NonNull LinearLayout layoutAddForm,
      @NonNull LinearLayout layoutDateFilter, @NonNull LinearLayout layoutFilters,
      @NonNull LinearLayout layoutTableHeader, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvDziennik, @NonNull Spinner spinnerCompany,
      @NonNull Spinner spinnerUser) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.btnSearch = btnSearch;
    this.etDate = etDate;
    this.etDateFrom = etDateFrom;
    this.etDateTo = etDateTo;
    this.etForwardedInfo = etForwardedInfo;
    this.etForwardedTime = etForwardedTime;
    this.etReceivedInfo = etReceivedInfo;
    this.etReceivedTime = etReceivedTime;
    this.layoutAddForm = layoutAddForm;
    this.layoutDateFilter = layoutDateFilter;
    this.layoutFilters = layoutFilters;
    this.layoutTableHeader = layoutTableHeader;
    this.progressBar = progressBar;
    this.rvDziennik = rvDziennik;
    this.spinnerCompany = spinnerCompany;
    this.spinnerUser = spinnerUser;
  }

  /**
   * Typed as LinearLayout rather than View, so callers can use the root without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Short form for use without a container; equivalent to passing a null parent and false.
   */
  @NonNull
  public static FragmentDziennikBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDziennikBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning the parent; parent, when given, still shapes
    // the root's LayoutParams, and attaching is done by hand just after.
    View root = inflater.inflate(R.layout.fragment_dziennik, parent, false);
    // With attachToParent true the parent must not be null, as addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDziennikBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.btnAdd;
      // Each lookup searches the views under rootView; if the same id is used more than once, only
      // one of those views ends up in the field.
      MaterialButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      MaterialButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.etDate;
      EditText etDate = ViewBindings.findChildViewById(rootView, id);
      if (etDate == null) {
        break missingId;
      }

      id = R.id.etDateFrom;
      EditText etDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (etDateFrom == null) {
        break missingId;
      }

      id = R.id.etDateTo;
      EditText etDateTo = ViewBindings.findChildViewById(rootView, id);
      if (etDateTo == null) {
        break missingId;
      }

      id = R.id.etForwardedInfo;
      EditText etForwardedInfo = ViewBindings.findChildViewById(rootView, id);
      if (etForwardedInfo == null) {
        break missingId;
      }

      id = R.id.etForwardedTime;
      EditText etForwardedTime = ViewBindings.findChildViewById(rootView, id);
      if (etForwardedTime == null) {
        break missingId;
      }

      id = R.id.etReceivedInfo;
      EditText etReceivedInfo = ViewBindings.findChildViewById(rootView, id);
      if (etReceivedInfo == null) {
        break missingId;
      }

      id = R.id.etReceivedTime;
      EditText etReceivedTime = ViewBindings.findChildViewById(rootView, id);
      if (etReceivedTime == null) {
        break missingId;
      }

      // Found regardless of visibility, so a form that the layout hides must still be present with
      // this id for bind to succeed.
      id = R.id.layoutAddForm;
      LinearLayout layoutAddForm = ViewBindings.findChildViewById(rootView, id);
      if (layoutAddForm == null) {
        break missingId;
      }

      id = R.id.layoutDateFilter;
      LinearLayout layoutDateFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutDateFilter == null) {
        break missingId;
      }

      id = R.id.layoutFilters;
      LinearLayout layoutFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilters == null) {
        break missingId;
      }

      id = R.id.layoutTableHeader;
      LinearLayout layoutTableHeader = ViewBindings.findChildViewById(rootView, id);
      if (layoutTableHeader == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvDziennik;
      // A view with this id that is not a RecyclerView fails with ClassCastException at this
      // assignment, not with the missing-view exception below.
      RecyclerView rvDziennik = ViewBindings.findChildViewById(rootView, id);
      if (rvDziennik == null) {
        break missingId;
      }

      id = R.id.spinnerCompany;
      Spinner spinnerCompany = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCompany == null) {
        break missingId;
      }

      id = R.id.spinnerUser;
      Spinner spinnerUser = ViewBindings.findChildViewById(rootView, id);
      if (spinnerUser == null) {
        break missingId;
      }

      // The root cast happens only here, after all seventeen lookups passed; if the root is not a
      // LinearLayout the failure is a ClassCastException, not the missing-view message.
      return new FragmentDziennikBinding((LinearLayout) rootView, btnAdd, btnSearch, etDate,
          etDateFrom, etDateTo, etForwardedInfo, etForwardedTime, etReceivedInfo, etReceivedTime,
          layoutAddForm, layoutDateFilter, layoutFilters, layoutTableHeader, progressBar, rvDziennik,
          spinnerCompany, spinnerUser);
    }
    // The id left in id is the one that failed. For example, a missing spinnerUser yields "Missing
    // required view with ID: pl.evtatro.mobile:id/spinnerUser".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning a binding with null fields, so code using the public fields
    // never has to check them for null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
