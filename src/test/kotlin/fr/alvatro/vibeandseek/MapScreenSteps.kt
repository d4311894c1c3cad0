package fr.alvatro.vibeandseek

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertTrue

/**
 * What the zone and wizard tests share: the started app, map taps through the listeners the
 * screen set on the stand-in map, clicks, and list rows.
 */
abstract class MapScreenSteps {
    protected lateinit var h: AppHarness

    @After
    fun stopApp() {
        if (::h.isInitialized) h.stop()
    }

    /** A point x, y thousandths of a degree north and east of 48 N, 2 E. */
    protected fun p(x: Int, y: Int) = LatLng(48.0 + x / 1000.0, 2.0 + y / 1000.0)

    protected fun map(): GoogleMap = (h.currentFragment as BaseMapFragment).googleMap!!

    protected fun tap(point: LatLng) {
        map().onMapClickListener.onMapClick(point)
        AppHarness.idle()
    }

    protected fun marker(at: LatLng) = map().markers.first { it.position == at }

    protected fun markerClick(at: LatLng) {
        map().onMarkerClickListener.onMarkerClick(marker(at))
        AppHarness.idle()
    }

    protected fun click(id: Int) {
        h.view<View>(id).performClick()
        AppHarness.idle()
    }

    protected fun openZonesTab() {
        h.activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_graph_areas
        AppHarness.idle()
        assertTrue(h.currentFragment is PlayAreaListFragment)
    }

    /** Row [position] of [list], laid out as on screen (frames do not run by themselves here). */
    protected fun row(list: RecyclerView, position: Int): View {
        AppHarness.layOut(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
