/*
 * Holds a latitude and longitude pair read from JSON as doubles.
 */
package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A missing lat or lng becomes 0.0, which looks the same as a real zero coordinate.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Northeast(
    @field:JsonProperty("lng")
    val lng: Double = 0.0,
    @field:JsonProperty("lat")
    val lat: Double = 0.0
)
