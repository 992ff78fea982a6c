package es.obnotix.stayWeex.appframework.mapUtility.model.others

/**
 * A route as CallClient reads it from a directions answer; a coordinate is null where the leg
 * lacks it.
 */
data class Route(
    val origin: String,
    val destination: String,
    val startLatitude: Double?,
    val startLongitude: Double?,
    val endLatitude: Double?,
    val endLongitude: Double?,
    val encodedPolyLine: String)
