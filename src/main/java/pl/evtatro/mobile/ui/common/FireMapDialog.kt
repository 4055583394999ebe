/*
 * Shows one coordinate pair on an OpenStreetMap map inside an AlertDialog and returns the dialog
 * already showing.
 */
package pl.evtatro.mobile.ui.common

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import java.util.Locale

/**
 * A dialog with a map centred on one WGS84 point and a marker there.
 */
object FireMapDialog {

    fun show(context: Context, lat: Double, lon: Double): AlertDialog {
        val point = GeoPoint(lat, lon)
        val map = MapView(context).apply {
            setTileSource(TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
            // 320 dp converted to pixels: at a density of 2.0 the map is 640 px high.
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (320 * resources.displayMetrics.density).toInt())
            controller.setZoom(14.0)
            controller.setCenter(point)
        }
        map.overlays.add(Marker(map).apply {
            position = point
            // Locale.US keeps a dot as decimal separator; 52.1234567 shows as 52.123457.
            title = "%.6f, %.6f".format(Locale.US, lat, lon)
            // Puts the bottom centre of the marker icon on the point.
            setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
        })
        // Detaching on dismiss releases the map view's resources once the dialog closes.
        return AlertDialog.Builder(context)
            .setTitle("%.6f, %.6f".format(Locale.US, lat, lon))
            .setView(map)
            .setPositiveButton("Zamknij", null)
            .setOnDismissListener { map.onDetach() }
            .show()
    }
}
