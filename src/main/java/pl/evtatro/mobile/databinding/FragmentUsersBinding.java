/*
 * Gives typed, non-null access to the twenty-five views of the fragment_users layout: ten buttons,
 * four LinearLayout containers, one text input, a progress bar, seven RecyclerViews and two
 * spinners. Either inflate overload builds the tree and passes its root to bind. bind looks every
 * id up in a fixed order and throws a NullPointerException naming the first one missing. Otherwise
 * it casts the root to LinearLayout and calls the private constructor. Fields are final and set
 * once, and the class sets no listeners, adapters or state of its own, so setting up the views is
 * left to whoever holds the binding.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import pl.evtatro.mobile.R;

public final class FragmentUsersBinding implements ViewBinding {
  /**
   * Private; getRoot returns this same LinearLayout, which is also the view that was passed to
   * bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both add buttons are plain references; this class sets no click listeners on them.
   */
  @NonNull
  public final MaterialButton btnAddCompany;

  @NonNull
  public final MaterialButton btnAddUser;

  /**
   * Eight toggle buttons. Every suffix except Companies matches one of the seven RecyclerView
   * fields below, while btnToggleCompanies shares its name with the three companies LinearLayouts
   * rather than with a RecyclerView.
   */
  @NonNull
  public final MaterialButton btnToggleAdmins;

  @NonNull
  public final MaterialButton btnToggleCompanies;

  @NonNull
  public final MaterialButton btnToggleDyrektorzy;

  @NonNull
  public final MaterialButton btnToggleDyzurni;

  @NonNull
  public final MaterialButton btnToggleKoordynatorzy;

  @NonNull
  public final MaterialButton btnToggleNadlesniczowie;

  @NonNull
  public final MaterialButton btnTogglePatrolujacy;

  @NonNull
  public final MaterialButton btnTogglePiloci;

  /**
   * Plain LinearLayouts rather than RecyclerViews, so anything shown in them is ordinary child
   * views, with no adapter and no recycling.
   */
  @NonNull
  public final LinearLayout companiesContent;

  @NonNull
  public final LinearLayout companiesList;

  @NonNull
  public final LinearLayout companiesSection;

  @NonNull
  public final TextInputEditText etNewCompanyName;

  /**
   * Kept as a separate field from spinnerRdlpParent, so a caller can change the container and the
   * spinner inside it independently.
   */
  @NonNull
  public final LinearLayout layoutRdlpParent;

  /**
   * The screen's only ProgressBar; its visibility is whatever the layout declares until a caller
   * changes it.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * A RecyclerView draws nothing until it has both a layout manager and an adapter, and the
   * binding sets neither on any of these seven.
   */
  @NonNull
  public final RecyclerView rvAdmins;

  @NonNull
  public final RecyclerView rvDyrektorzy;

  @NonNull
  public final RecyclerView rvDyzurni;

  @NonNull
  public final RecyclerView rvKoordynatorzy;

  @NonNull
  public final RecyclerView rvNadlesniczowie;

  @NonNull
  public final RecyclerView rvPatrolujacy;

  @NonNull
  public final RecyclerView rvPiloci;

  /**
   * No adapter is set on either spinner here. Until a caller sets one, getSelectedItem returns
   * null and getSelectedItemPosition returns INVALID_POSITION.
   */
  @NonNull
  public final Spinner spinnerCompanyType;

  @NonNull
  public final Spinner spinnerRdlpParent;

  /**
   * Several neighbouring parameters share a type, such as the eight toggle buttons and the seven
   * RecyclerViews, so swapping two arguments in the call in bind would still compile and bind the
   * wrong view. Adding a view means adding a field, a parameter, an assignment and a lookup, all
   * kept in the same order.
   */
  private FragmentUsersBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddCompany, @NonNull MaterialButton btnAddUser,
      @NonNull MaterialButton btnToggleAdmins, @NonNull MaterialButton btnToggleCompanies,
      @NonNull MaterialButton btnToggleDyrektorzy, @NonNull MaterialButton btnToggleDyzurni,
      @NonNull MaterialButton btnToggleKoordynatorzy,
      @NonNull MaterialButton btnToggleNadlesniczowie,
      @NonNull MaterialButton btnTogglePatrolujacy, @NonNull MaterialButton btnTogglePiloci,
      @NonNull LinearLayout companiesContent, @NonNull LinearLayout companiesList,
      @NonNull LinearLayout companiesSection, @NonNull TextInputEditText etNewCompanyName,
      @NonNull LinearLayout layoutRdlpParent, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvAdmins, @NonNull RecyclerView rvDyrektorzy,
      @NonNull RecyclerView rvDyzurni, @NonNull RecyclerView rvKoordynatorzy,
      @NonNull RecyclerView rvNadlesniczowie, @NonNull RecyclerView rvPatrolujacy,
      @NonNull RecyclerView rvPiloci, @NonNull Spinner spinnerCompanyType,
      @NonNull Spinner spinnerRdlpParent) {
    this.rootView = rootView;
    this.btnAddCompany = btnAddCompany;
    this.btnAddUser = btnAddUser;
    this.btnToggleAdmins = btnToggleAdmins;
    this.btnToggleCompanies = btnToggleCompanies;
    this.btnToggleDyrektorzy = btnToggleDyrektorzy;
    this.btnToggleDyzurni = btnToggleDyzurni;
    this.btnToggleKoordynatorzy = btnToggleKoordynatorzy;
    this.btnToggleNadlesniczowie = btnToggleNadlesniczowie;
    this.btnTogglePatrolujacy = btnTogglePatrolujacy;
    this.btnTogglePiloci = btnTogglePiloci;
    this.companiesContent = companiesContent;
    this.companiesList = companiesList;
    this.companiesSection = companiesSection;
    this.etNewCompanyName = etNewCompanyName;
    this.layoutRdlpParent = layoutRdlpParent;
    this.progressBar = progressBar;
    this.rvAdmins = rvAdmins;
    this.rvDyrektorzy = rvDyrektorzy;
    this.rvDyzurni = rvDyzurni;
    this.rvKoordynatorzy = rvKoordynatorzy;
    this.rvNadlesniczowie = rvNadlesniczowie;
    this.rvPatrolujacy = rvPatrolujacy;
    this.rvPiloci = rvPiloci;
    this.spinnerCompanyType = spinnerCompanyType;
    this.spinnerRdlpParent = spinnerRdlpParent;
  }

  /**
   * Returns the concrete LinearLayout type, narrowing the View that ViewBinding declares, so
   * callers can use LinearLayout methods without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument overload with a null parent and no attaching, so the
   * returned root is detached and has no parent layout params.
   */
  @NonNull
  public static FragmentUsersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUsersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params. Attaching is always false here, so inflate returns
    // the layout root, and the addView below attaches it when asked. attachToParent true with a
    // null parent fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_users, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so a missing view throws only after the root is already
    // inside parent.
    return bind(root);
  }

  /**
   * Searches only under rootView and caches nothing, so each call repeats all twenty-five lookups;
   * it accepts any view whose tree came from this layout.
   */
  @NonNull
  public static FragmentUsersBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the same order as the fields, and when several ids are missing, the first
      // in this order is reported. With both btnAddUser and rvPiloci absent, the message names
      // btnAddUser.
      id = R.id.btnAddCompany;
      MaterialButton btnAddCompany = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCompany == null) {
        break missingId;
      }

      id = R.id.btnAddUser;
      MaterialButton btnAddUser = ViewBindings.findChildViewById(rootView, id);
      if (btnAddUser == null) {
        break missingId;
      }

      id = R.id.btnToggleAdmins;
      MaterialButton btnToggleAdmins = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleAdmins == null) {
        break missingId;
      }

      id = R.id.btnToggleCompanies;
      MaterialButton btnToggleCompanies = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleCompanies == null) {
        break missingId;
      }

      id = R.id.btnToggleDyrektorzy;
      MaterialButton btnToggleDyrektorzy = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleDyrektorzy == null) {
        break missingId;
      }

      id = R.id.btnToggleDyzurni;
      MaterialButton btnToggleDyzurni = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleDyzurni == null) {
        break missingId;
      }

      id = R.id.btnToggleKoordynatorzy;
      MaterialButton btnToggleKoordynatorzy = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleKoordynatorzy == null) {
        break missingId;
      }

      id = R.id.btnToggleNadlesniczowie;
      MaterialButton btnToggleNadlesniczowie = ViewBindings.findChildViewById(rootView, id);
      if (btnToggleNadlesniczowie == null) {
        break missingId;
      }

      id = R.id.btnTogglePatrolujacy;
      MaterialButton btnTogglePatrolujacy = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePatrolujacy == null) {
        break missingId;
      }

      id = R.id.btnTogglePiloci;
      MaterialButton btnTogglePiloci = ViewBindings.findChildViewById(rootView, id);
      if (btnTogglePiloci == null) {
        break missingId;
      }

      id = R.id.companiesContent;
      LinearLayout companiesContent = ViewBindings.findChildViewById(rootView, id);
      if (companiesContent == null) {
        break missingId;
      }

      id = R.id.companiesList;
      LinearLayout companiesList = ViewBindings.findChildViewById(rootView, id);
      if (companiesList == null) {
        break missingId;
      }

      id = R.id.companiesSection;
      LinearLayout companiesSection = ViewBindings.findChildViewById(rootView, id);
      if (companiesSection == null) {
        break missingId;
      }

      id = R.id.etNewCompanyName;
      TextInputEditText etNewCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (etNewCompanyName == null) {
        break missingId;
      }

      id = R.id.layoutRdlpParent;
      LinearLayout layoutRdlpParent = ViewBindings.findChildViewById(rootView, id);
      if (layoutRdlpParent == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvAdmins;
      RecyclerView rvAdmins = ViewBindings.findChildViewById(rootView, id);
      if (rvAdmins == null) {
        break missingId;
      }

      id = R.id.rvDyrektorzy;
      RecyclerView rvDyrektorzy = ViewBindings.findChildViewById(rootView, id);
      if (rvDyrektorzy == null) {
        break missingId;
      }

      id = R.id.rvDyzurni;
      RecyclerView rvDyzurni = ViewBindings.findChildViewById(rootView, id);
      if (rvDyzurni == null) {
        break missingId;
      }

      id = R.id.rvKoordynatorzy;
      RecyclerView rvKoordynatorzy = ViewBindings.findChildViewById(rootView, id);
      if (rvKoordynatorzy == null) {
        break missingId;
      }

      id = R.id.rvNadlesniczowie;
      RecyclerView rvNadlesniczowie = ViewBindings.findChildViewById(rootView, id);
      if (rvNadlesniczowie == null) {
        break missingId;
      }

      id = R.id.rvPatrolujacy;
      RecyclerView rvPatrolujacy = ViewBindings.findChildViewById(rootView, id);
      if (rvPatrolujacy == null) {
        break missingId;
      }

      id = R.id.rvPiloci;
      RecyclerView rvPiloci = ViewBindings.findChildViewById(rootView, id);
      if (rvPiloci == null) {
        break missingId;
      }

      id = R.id.spinnerCompanyType;
      Spinner spinnerCompanyType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerCompanyType == null) {
        break missingId;
      }

      id = R.id.spinnerRdlpParent;
      Spinner spinnerRdlpParent = ViewBindings.findChildViewById(rootView, id);
      if (spinnerRdlpParent == null) {
        break missingId;
      }

      // Reached only when all twenty-five lookups found a view. If the layout root is not a
      // LinearLayout, the cast then fails with a ClassCastException, not the NullPointerException
      // below.
      return new FragmentUsersBinding((LinearLayout) rootView, btnAddCompany, btnAddUser,
          btnToggleAdmins, btnToggleCompanies, btnToggleDyrektorzy, btnToggleDyzurni,
          btnToggleKoordynatorzy, btnToggleNadlesniczowie, btnTogglePatrolujacy, btnTogglePiloci,
          companiesContent, companiesList, companiesSection, etNewCompanyName, layoutRdlpParent,
          progressBar, rvAdmins, rvDyrektorzy, rvDyzurni, rvKoordynatorzy, rvNadlesniczowie,
          rvPatrolujacy, rvPiloci, spinnerCompanyType, spinnerRdlpParent);
    }
    // The failing id becomes its full resource name, such as "pl.evtatro.mobile:id/rvPiloci", so the
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
