/*
 * Holds a latitude and longitude pair read from JSON as doubles.
 */
package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Both coordinates default to 0.0, so a missing key yields a point at latitude or longitude zero.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Southwest(
    @field:JsonProperty("lng")
    val lng: Double = 0.0,
    @field:JsonProperty("lat")
    val lat: Double = 0.0)
