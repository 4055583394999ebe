/*
 * Binds the fragment_mapa layout to one object that holds a typed reference to each of its 27
 * named child views, plus the ConstraintLayout root. Both inflate overloads create the view tree
 * and hand it to bind. bind looks up every id below the root in a fixed order. It then either
 * builds the object through the private constructor or throws on the first id it cannot find. Only
 * bind calls the constructor, so a returned binding never holds a null view, and every field is
 * final, so the references never change afterwards.
 */
package pl.evtatro.mobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.osmdroid.views.MapView;

import pl.evtatro.mobile.R;

public final class FragmentMapaBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as ConstraintLayout
   * because bind casts the root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields, the constructor parameters and the lookups in bind all follow one order.
   * Keep them in step: several fields share a type, so a swapped pair would still compile and
   * silently bind the wrong view.
   */
  @NonNull
  public final ImageButton btnFitBounds;

  @NonNull
  public final ImageButton btnLayers;

  @NonNull
  public final ImageButton btnMyLocation;

  @NonNull
  public final ImageButton btnSearchClear;

  @NonNull
  public final CheckBox cbDojazdy;

  @NonNull
  public final CheckBox cbNadlesnictwa;

  @NonNull
  public final CheckBox cbOrto;

  @NonNull
  public final CheckBox cbTurystyczna;

  @NonNull
  public final CheckBox cbWydzielenia;

  @NonNull
  public final CheckBox cbZagrozenie;

  @NonNull
  public final LinearLayout colConfirmed;

  @NonNull
  public final LinearLayout colPatrols;

  @NonNull
  public final LinearLayout colPilots;

  @NonNull
  public final LinearLayout colShared;

  @NonNull
  public final LinearLayout colSuspicion;

  @NonNull
  public final EditText etPlaceSearch;

  @NonNull
  public final LinearLayout layerPanel;

  @NonNull
  public final ListView lvSearchResults;

  @NonNull
  public final FrameLayout mapContainer;

  /**
   * An osmdroid MapView found by id like every other view here; the binding does not configure it,
   * so callers get the widget exactly as inflation created it.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final ScrollView panelInfo;

  @NonNull
  public final LinearLayout searchContainer;

  @NonNull
  public final TextView tvConfirmedHeader;

  @NonNull
  public final TextView tvPatrolsHeader;

  @NonNull
  public final TextView tvPilotsHeader;

  @NonNull
  public final TextView tvSharedHeader;

  @NonNull
  public final TextView tvSuspicionHeader;

  private FragmentMapaBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnFitBounds,
      @NonNull ImageButton btnLayers, @NonNull ImageButton btnMyLocation,
      @NonNull ImageButton btnSearchClear, @NonNull CheckBox cbDojazdy,
      @NonNull CheckBox cbNadlesnictwa, @NonNull CheckBox cbOrto, @NonNull CheckBox cbTurystyczna,
      @NonNull CheckBox cbWydzielenia, @NonNull CheckBox cbZagrozenie,
      @NonNull LinearLayout colConfirmed, @NonNull LinearLayout colPatrols,
      @NonNull LinearLayout colPilots, @NonNull LinearLayout colShared,
      @NonNull LinearLayout colSuspicion, @NonNull EditText etPlaceSearch,
      @NonNull LinearLayout layerPanel, @NonNull ListView lvSearchResults,
      @NonNull FrameLayout mapContainer, @NonNull MapView mapView, @NonNull ScrollView panelInfo,
      @NonNull LinearLayout searchContainer, @NonNull TextView tvConfirmedHeader,
      @NonNull TextView tvPatrolsHeader, @NonNull TextView tvPilotsHeader,
      @NonNull TextView tvSharedHeader, @NonNull TextView tvSuspicionHeader) {
    this.rootView = rootView;
    this.btnFitBounds = btnFitBounds;
    this.btnLayers = btnLayers;
    this.btnMyLocation = btnMyLocation;
    this.btnSearchClear = btnSearchClear;
    this.cbDojazdy = cbDojazdy;
    this.cbNadlesnictwa = cbNadlesnictwa;
    this.cbOrto = cbOrto;
    this.cbTurystyczna = cbTurystyczna;
    this.cbWydzielenia = cbWydzielenia;
    this.cbZagrozenie = cbZagrozenie;
    this.colConfirmed = colConfirmed;
    this.colPatrols = colPatrols;
    this.colPilots = colPilots;
    this.colShared = colShared;
    this.colSuspicion = colSuspicion;
    this.etPlaceSearch = etPlaceSearch;
    this.layerPanel = layerPanel;
    this.lvSearchResults = lvSearchResults;
    this.mapContainer = mapContainer;
    this.mapView = mapView;
    this.panelInfo = panelInfo;
    this.searchContainer = searchContainer;
    this.tvConfirmedHeader = tvConfirmedHeader;
    this.tvPatrolsHeader = tvPatrolsHeader;
    this.tvPilotsHeader = tvPilotsHeader;
    this.tvSharedHeader = tvSharedHeader;
    this.tvSuspicionHeader = tvSuspicionHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the very view passed to bind, so repeated calls give the same object.
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add getRoot to a container
   * itself. With no parent, the layout parameters on the layout's root element are not resolved by
   * the inflater.
   */
  @NonNull
  public static FragmentMapaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater never attaches the tree; a given parent only supplies layout
    // parameters here, and attaching happens through the addView below.
    View root = inflater.inflate(R.layout.fragment_mapa, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if it throws for a missing view, the root has already been added
    // to parent.
    return bind(root);
  }

  /**
   * Accepts a tree inflated elsewhere as well as one from inflate. rootView must be a
   * ConstraintLayout that contains all 27 ids, and the lookups search only below it, never
   * rootView itself.
   */
  @NonNull
  public static FragmentMapaBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is reported below.
    int id;
    // A break from any check skips the return and lands on the throw below. id is assigned before
    // each lookup and the lookups stop at the first null, so id then holds the first missing
    // view's id. For example, with btnLayers and mapView both absent, the report names btnLayers.
    missingId: {
      id = R.id.btnFitBounds;
      // findChildViewById returns null when no descendant has the id. A view that exists but has
      // another type is not caught by the null check; it fails with ClassCastException at this
      // assignment instead.
      ImageButton btnFitBounds = ViewBindings.findChildViewById(rootView, id);
      if (btnFitBounds == null) {
        break missingId;
      }

      id = R.id.btnLayers;
      ImageButton btnLayers = ViewBindings.findChildViewById(rootView, id);
      if (btnLayers == null) {
        break missingId;
      }

      id = R.id.btnMyLocation;
      ImageButton btnMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnMyLocation == null) {
        break missingId;
      }

      id = R.id.btnSearchClear;
      ImageButton btnSearchClear = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchClear == null) {
        break missingId;
      }

      id = R.id.cbDojazdy;
      CheckBox cbDojazdy = ViewBindings.findChildViewById(rootView, id);
      if (cbDojazdy == null) {
        break missingId;
      }

      id = R.id.cbNadlesnictwa;
      CheckBox cbNadlesnictwa = ViewBindings.findChildViewById(rootView, id);
      if (cbNadlesnictwa == null) {
        break missingId;
      }

      id = R.id.cbOrto;
      CheckBox cbOrto = ViewBindings.findChildViewById(rootView, id);
      if (cbOrto == null) {
        break missingId;
      }

      id = R.id.cbTurystyczna;
      CheckBox cbTurystyczna = ViewBindings.findChildViewById(rootView, id);
      if (cbTurystyczna == null) {
        break missingId;
      }

      id = R.id.cbWydzielenia;
      CheckBox cbWydzielenia = ViewBindings.findChildViewById(rootView, id);
      if (cbWydzielenia == null) {
        break missingId;
      }

      id = R.id.cbZagrozenie;
      CheckBox cbZagrozenie = ViewBindings.findChildViewById(rootView, id);
      if (cbZagrozenie == null) {
        break missingId;
      }

      id = R.id.colConfirmed;
      LinearLayout colConfirmed = ViewBindings.findChildViewById(rootView, id);
      if (colConfirmed == null) {
        break missingId;
      }

      id = R.id.colPatrols;
      LinearLayout colPatrols = ViewBindings.findChildViewById(rootView, id);
      if (colPatrols == null) {
        break missingId;
      }

      id = R.id.colPilots;
      LinearLayout colPilots = ViewBindings.findChildViewById(rootView, id);
      if (colPilots == null) {
        break missingId;
      }

      id = R.id.colShared;
      LinearLayout colShared = ViewBindings.findChildViewById(rootView, id);
      if (colShared == null) {
        break missingId;
      }

      id = R.id.colSuspicion;
      LinearLayout colSuspicion = ViewBindings.findChildViewById(rootView, id);
      if (colSuspicion == null) {
        break missingId;
      }

      id = R.id.etPlaceSearch;
      EditText etPlaceSearch = ViewBindings.findChildViewById(rootView, id);
      if (etPlaceSearch == null) {
        break missingId;
      }

      id = R.id.layerPanel;
      LinearLayout layerPanel = ViewBindings.findChildViewById(rootView, id);
      if (layerPanel == null) {
        break missingId;
      }

      id = R.id.lvSearchResults;
      ListView lvSearchResults = ViewBindings.findChildViewById(rootView, id);
      if (lvSearchResults == null) {
        break missingId;
      }

      id = R.id.mapContainer;
      FrameLayout mapContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapContainer == null) {
        break missingId;
      }

      // mapContainer is checked just before this, so with both absent the report names
      // mapContainer rather than mapView.
      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.panelInfo;
      ScrollView panelInfo = ViewBindings.findChildViewById(rootView, id);
      if (panelInfo == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      LinearLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.tvConfirmedHeader;
      TextView tvConfirmedHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmedHeader == null) {
        break missingId;
      }

      id = R.id.tvPatrolsHeader;
      TextView tvPatrolsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPatrolsHeader == null) {
        break missingId;
      }

      id = R.id.tvPilotsHeader;
      TextView tvPilotsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvPilotsHeader == null) {
        break missingId;
      }

      id = R.id.tvSharedHeader;
      TextView tvSharedHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSharedHeader == null) {
        break missingId;
      }

      id = R.id.tvSuspicionHeader;
      TextView tvSuspicionHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSuspicionHeader == null) {
        break missingId;
      }

      // Reached only when all 27 lookups succeeded. The cast is the only type check on the root: a
      // root of any other type throws ClassCastException here rather than the NullPointerException
      // below.
      return new FragmentMapaBinding((ConstraintLayout) rootView, btnFitBounds, btnLayers,
          btnMyLocation, btnSearchClear, cbDojazdy, cbNadlesnictwa, cbOrto, cbTurystyczna,
          cbWydzielenia, cbZagrozenie, colConfirmed, colPatrols, colPilots, colShared, colSuspicion,
          etPlaceSearch, layerPanel, lvSearchResults, mapContainer, mapView, panelInfo,
          searchContainer, tvConfirmedHeader, tvPatrolsHeader, tvPilotsHeader, tvSharedHeader,
          tvSuspicionHeader);
    }
    // The id always comes from R.id, so getResourceName can resolve it. For example, a missing
    // mapView gives "Missing required view with ID: pl.evtatro.mobile:id/mapView".
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned on this path, so a caller either gets a complete binding or this
    // exception naming the absent id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
