package fr.alvatro.vibeandseek.data

/** One polygon corner in WGS84 degrees, stored by PolygonVerticesConverter as {"lat":..,"lng":..}. */
data class PolygonVertex(val latitude: Double, val longitude: Double)
