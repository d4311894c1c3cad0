package fr.alvatro.vibeandseek

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment

/**
 * Base of every screen that shows the map: finds the map fragment of the layout, keeps the map
 * once it is ready and wires the normal/satellite toggle.
 */
abstract class BaseMapFragment : Fragment(), OnMapReadyCallback {

    /**
     * Null until the map fragment hands its map over in onMapReady.
     */
    var googleMap: GoogleMap? = null

    val fusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(requireContext())
    }

    /**
     * Called from onViewCreated, once the layout (and the map fragment it declares) exists.
     */
    fun initMap(mapContainerId: Int, toggleButtonId: Int) {
        val mapFragment = childFragmentManager.findFragmentById(mapContainerId) as? SupportMapFragment
        mapFragment?.getMapAsync(this)
        view?.findViewById<View>(toggleButtonId)?.setOnClickListener {
            googleMap?.let { map ->
                map.mapType = if (map.mapType == GoogleMap.MAP_TYPE_SATELLITE) {
                    GoogleMap.MAP_TYPE_NORMAL
                } else {
                    GoogleMap.MAP_TYPE_SATELLITE
                }
            }
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
    }
}
