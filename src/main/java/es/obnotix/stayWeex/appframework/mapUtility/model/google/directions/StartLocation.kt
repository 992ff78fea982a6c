package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * A leg's start_location, shaped as EndLocation. Missing coordinates default to 0.0, which looks
 * the same as a real point at 0,0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StartLocation(

	@JsonProperty("lng") val lng: Double = 0.0,

	@JsonProperty("lat") val lat: Double = 0.0
)
