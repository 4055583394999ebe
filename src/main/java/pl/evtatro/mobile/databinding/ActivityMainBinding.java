/*
 * Turns an inflated activity_main tree into typed references for MainActivity. inflate creates the
 * tree and hands it to bind, which looks up each required view by id in a fixed order and either
 * builds the binding through the private constructor or throws on the first id it cannot find.
 * Every field is final and set once in that constructor, so one binding never mixes views from two
 * inflations.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import pl.evtatro.mobile.R;

/**
 * Holds the views of activity_main that MainActivity reads, rooted at a LinearLayout. The nav host
 * is found through the fragment manager, so it has no field here.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The layout's own root, returned by getRoot; bind fills it by casting the view it is given to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llFireDanger;

  @NonNull
  public final LinearLayout llFireDangerWrapper;

  @NonNull
  public final TextView navCzat;

  @NonNull
  public final TextView navDyzury;

  @NonNull
  public final ImageView navLogo;

  @NonNull
  public final TextView navMapa;

  @NonNull
  public final TextView navPatrole;

  @NonNull
  public final TextView navPiloci;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final TextView tvFireDangerToggle;

  /**
   * Private, so every instance comes from bind after all ten child views have been found.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llFireDanger,
      @NonNull LinearLayout llFireDangerWrapper, @NonNull TextView navCzat,
      @NonNull TextView navDyzury, @NonNull ImageView navLogo, @NonNull TextView navMapa,
      @NonNull TextView navPatrole, @NonNull TextView navPiloci, @NonNull MaterialToolbar toolbar,
      @NonNull TextView tvFireDangerToggle) {
    this.rootView = rootView;
    this.llFireDanger = llFireDanger;
    this.llFireDangerWrapper = llFireDangerWrapper;
    this.navCzat = navCzat;
    this.navDyzury = navDyzury;
    this.navLogo = navLogo;
    this.navMapa = navMapa;
    this.navPatrole = navPatrole;
    this.navPiloci = navPiloci;
    this.toolbar = toolbar;
    this.tvFireDangerToggle = tvFireDangerToggle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes have no container to be resolved
    // against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's root itself; passing parent still
    // lets the root's layout attributes be read for that container.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // attachToParent true needs a non-null parent; with null, this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first id in this order that is not found among
   * rootView's descendants. Throws ClassCastException if rootView is not a LinearLayout.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is assigned before each lookup so that, after a break, it still holds the id whose lookup
    // came back null.
    missingId: {
      id = R.id.llFireDanger;
      // Searches below rootView; if rootView is not a ViewGroup nothing is found and this first id
      // is reported missing.
      LinearLayout llFireDanger = ViewBindings.findChildViewById(rootView, id);
      if (llFireDanger == null) {
        break missingId;
      }

      id = R.id.llFireDangerWrapper;
      LinearLayout llFireDangerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (llFireDangerWrapper == null) {
        break missingId;
      }

      id = R.id.navCzat;
      TextView navCzat = ViewBindings.findChildViewById(rootView, id);
      if (navCzat == null) {
        break missingId;
      }

      id = R.id.navDyzury;
      TextView navDyzury = ViewBindings.findChildViewById(rootView, id);
      if (navDyzury == null) {
        break missingId;
      }

      id = R.id.navLogo;
      ImageView navLogo = ViewBindings.findChildViewById(rootView, id);
      if (navLogo == null) {
        break missingId;
      }

      id = R.id.navMapa;
      TextView navMapa = ViewBindings.findChildViewById(rootView, id);
      if (navMapa == null) {
        break missingId;
      }

      id = R.id.navPatrole;
      TextView navPatrole = ViewBindings.findChildViewById(rootView, id);
      if (navPatrole == null) {
        break missingId;
      }

      id = R.id.navPiloci;
      TextView navPiloci = ViewBindings.findChildViewById(rootView, id);
      if (navPiloci == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvFireDangerToggle;
      TextView tvFireDangerToggle = ViewBindings.findChildViewById(rootView, id);
      if (tvFireDangerToggle == null) {
        break missingId;
      }

      return new ActivityMainBinding((LinearLayout) rootView, llFireDanger, llFireDangerWrapper,
          navCzat, navDyzury, navLogo, navMapa, navPatrole, navPiloci, toolbar,
          tvFireDangerToggle);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
