/*
 * Gives typed access to the views of R.layout.fragment_historia: an export button, a search
 * button, five type buttons, two date fields, three linear layouts, a progress bar, a
 * RecyclerView, two spinners and a prompt text. Callers use inflate, which inflates without
 * letting the inflater attach, adds the root to a parent only on request, and then calls bind on
 * that root. bind resolves seventeen ids in a fixed sequence and either returns an instance with
 * every field set or throws naming the first id it could not find. The private constructor only
 * stores what bind found, so the fields stay final and non-null.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import pl.evtatro.mobile.R;

public final class FragmentHistoriaBinding implements ViewBinding {
  /**
   * Root of the inflated layout; bind casts it to LinearLayout, and getRoot hands it out.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnExportExcel;

  @NonNull
  public final MaterialButton btnSearch;

  @NonNull
  public final MaterialButton btnTypeDyzury;

  @NonNull
  public final MaterialButton btnTypeDziennik;

  @NonNull
  public final MaterialButton btnTypeLoty;

  @NonNull
  public final MaterialButton btnTypePatrole;

  @NonNull
  public final MaterialButton btnTypePozary;

  @NonNull
  public final EditText etDateFrom;

  @NonNull
  public final EditText etDateTo;

  @NonNull
  public final LinearLayout layoutExport;

  @NonNull
  public final LinearLayout layoutFilters;

  @NonNull
  public final LinearLayout layoutTableHeader;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvHistoria;

  @NonNull
  public final Spinner spinnerCompany;

  @NonNull
  public final Spinner spinnerUser;

  @NonNull
  public final TextView tvPrompt;

  /**
   * Reached only from bind, after each argument passed its null check.
   */
  private FragmentHistoriaBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnExportExcel, @NonNull MaterialButton btnSearch,
      @NonNull MaterialButton btnTypeDyzury, @NonNull MaterialButton btnTypeDziennik,
      @NonNull MaterialButton btnTypeLoty, @NonNull MaterialButton btnTypePatrole,
      @NonNull MaterialButton btnTypePozary, @NonNull EditText etDateFrom,
      @NonNull EditText etDateTo, @NonNull LinearLayout layoutExport,
      @NonNull LinearLayout layoutFilters, @NonNull LinearLayout layoutTableHeader,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvHistoria,
      @NonNull Spinner spinnerCompany, @NonNull Spinner spinnerUser, @NonNull TextView tvPrompt) {
    this.rootView = rootView;
    this.btnExportExcel = btnExportExcel;
    this.btnSearch = btnSearch;
    this.btnTypeDyzury = btnTypeDyzury;
    this.btnTypeDziennik = btnTypeDziennik;
    this.btnTypeLoty = btnTypeLoty;
    this.btnTypePatrole = btnTypePatrole;
    this.btnTypePozary = btnTypePozary;
    this.etDateFrom = etDateFrom;
    this.etDateTo = etDateTo;
    this.layoutExport = layoutExport;
    this.layoutFilters = layoutFilters;
    this.layoutTableHeader = layoutTableHeader;
    this.progressBar = progressBar;
    this.rvHistoria = rvHistoria;
    this.spinnerCompany = spinnerCompany;
    this.spinnerUser = spinnerUser;
    this.tvPrompt = tvPrompt;
  }

  /**
   * Returns the LinearLayout root; this is the view to add to a hierarchy when inflate was called
   * without attaching.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form with no container, the same as inflate(inflater, null, false).
   */
  @NonNull
  public static FragmentHistoriaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoriaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, since attaching would make it return the parent; parent
    // only lends LayoutParams, and the add is done afterwards so bind receives the layout root.
    View root = inflater.inflate(R.layout.fragment_historia, parent, false);
    // attachToParent true requires a non-null parent, because addView is invoked on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Can also be used on a root inflated elsewhere, as long as that tree contains every id below
   * and its root is a LinearLayout.
   */
  @NonNull
  public static FragmentHistoriaBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.btnExportExcel;
      // findChildViewById yields null when no view under rootView carries this id; otherwise its
      // result is cast to the variable's type, so a view of another class would fail with
      // ClassCastException here.
      MaterialButton btnExportExcel = ViewBindings.findChildViewById(rootView, id);
      if (btnExportExcel == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      MaterialButton btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      // The five btnType lookups are checked in this order, so if several are missing, the message
      // names btnTypeDyzury before the others.
      id = R.id.btnTypeDyzury;
      MaterialButton btnTypeDyzury = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeDyzury == null) {
        break missingId;
      }

      id = R.id.btnTypeDziennik;
      MaterialButton btnTypeDziennik = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeDziennik == null) {
        break missingId;
      }

      id = R.id.btnTypeLoty;
      MaterialButton btnTypeLoty = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeLoty == null) {
        break missingId;
      }

      id = R.id.btnTypePatrole;
      MaterialButton btnTypePatrole = ViewBindings.findChildViewById(rootView, id);
      if (btnTypePatrole == null) {
        break missingId;
      }

      id = R.id.btnTypePozary;
      MaterialButton btnTypePozary = ViewBindings.findChildViewById(rootView, id);
      if (btnTypePozary == null) {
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

      // A layout hidden by visibility is still found; only an id absent from the tree sends
      // control to the exception.
      id = R.id.layoutExport;
      LinearLayout layoutExport = ViewBindings.findChildViewById(rootView, id);
      if (layoutExport == null) {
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

      id = R.id.rvHistoria;
      RecyclerView rvHistoria = ViewBindings.findChildViewById(rootView, id);
      if (rvHistoria == null) {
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

      id = R.id.tvPrompt;
      TextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt == null) {
        break missingId;
      }

      // Only after all seventeen lookups pass is the root cast; a root that is not a LinearLayout
      // throws ClassCastException here rather than the missing-view exception.
      return new FragmentHistoriaBinding((LinearLayout) rootView, btnExportExcel, btnSearch,
          btnTypeDyzury, btnTypeDziennik, btnTypeLoty, btnTypePatrole, btnTypePozary, etDateFrom,
          etDateTo, layoutExport, layoutFilters, layoutTableHeader, progressBar, rvHistoria,
          spinnerCompany, spinnerUser, tvPrompt);
    }
    // Turns the numeric id into its full resource name, e.g. "pl.evtatro.mobile:id/tvPrompt", so the
    // exception text names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // The label block makes this line reachable only by a break, so a binding is either returned
    // complete above or this exception is thrown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
