/*
 * Converts polygon vertices to and from JSON text for storage. A polygon is a JSON array of
 * objects with numeric "lat" and "lng". Exclusion zones are an array of such arrays. The readers
 * and writers must keep the same keys. The LatLng writers produce the same format as the
 * PolygonVertex ones, so their output reads back through toList or exclusionZonesToList.
 */
package fr.alvatro.vibeandseek.data

import com.google.android.gms.maps.model.LatLng
import org.json.JSONArray
import org.json.JSONObject

object PolygonVerticesConverter {

    /**
     * Throws JSONException if the text is not an array or an entry lacks a numeric lat or lng. For
     * example, "[]" gives an empty list, and [{"lat":48.8,"lng":2.3}] gives one
     * PolygonVertex(48.8, 2.3).
     */
    fun toList(vertices: String): List<PolygonVertex> {
        val jsonArray = JSONArray(vertices)
        val result: MutableList<PolygonVertex> = mutableListOf()
        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.getJSONObject(i)
            result.add(PolygonVertex(obj.getDouble("lat"), obj.getDouble("lng")))
        }
        return result
    }

    /**
     * Keeps list order, and an empty list gives "[]". JSONObject.put rejects NaN or infinite
     * coordinates with JSONException.
     */
    fun fromList(vertices: List<PolygonVertex>): String {
        val jsonArray = JSONArray()
        for (vertex in vertices) {
            val obj = JSONObject()
            obj.put("lat", vertex.latitude)
            obj.put("lng", vertex.longitude)
            jsonArray.put(obj)
        }
        return jsonArray.toString()
    }

    /**
     * Each inner array becomes one zone in order, and an empty inner array gives an empty zone
     * rather than being skipped.
     */
    fun exclusionZonesToList(exclusionZones: String): List<List<PolygonVertex>> {
        val outerArray = JSONArray(exclusionZones)
        val result: MutableList<List<PolygonVertex>> = mutableListOf()
        for (i in 0 until outerArray.length()) {
            val innerArray = outerArray.getJSONArray(i)
            val zone: MutableList<PolygonVertex> = mutableListOf()
            for (j in 0 until innerArray.length()) {
                val obj = innerArray.getJSONObject(j)
                zone.add(PolygonVertex(obj.getDouble("lat"), obj.getDouble("lng")))
            }
            result.add(zone)
        }
        return result
    }

    /**
     * Keeps both the zone order and the vertex order within each zone, so exclusionZonesToList
     * rebuilds the same nesting.
     */
    fun exclusionZonesFromList(exclusionZones: List<List<PolygonVertex>>): String {
        val outerArray = JSONArray()
        for (zone in exclusionZones) {
            val innerArray = JSONArray()
            for (vertex in zone) {
                val obj = JSONObject()
                obj.put("lat", vertex.latitude)
                obj.put("lng", vertex.longitude)
                innerArray.put(obj)
            }
            outerArray.put(innerArray)
        }
        return outerArray.toString()
    }

    /** Convenience: convert Google Maps LatLng list to JSON string */
    fun fromLatLngList(vertices: List<LatLng>): String {
        val jsonArray = JSONArray()
        for (latLng in vertices) {
            val obj = JSONObject()
            obj.put("lat", latLng.latitude)
            obj.put("lng", latLng.longitude)
            jsonArray.put(obj)
        }
        return jsonArray.toString()
    }

    /** Convenience: convert exclusion zones (list of LatLng lists) to JSON */
    fun exclusionZonesFromLatLngList(exclusionZones: List<List<LatLng>>): String {
        val outerArray = JSONArray()
        for (zone in exclusionZones) {
            val innerArray = JSONArray()
            for (latLng in zone) {
                val obj = JSONObject()
                obj.put("lat", latLng.latitude)
                obj.put("lng", latLng.longitude)
                innerArray.put(obj)
            }
            outerArray.put(innerArray)
        }
        return outerArray.toString()
    }
}
