/*
 * Carries the route-wide polyline points string from the response.
 */
package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The points string is kept raw and nothing here decodes it; a missing key gives null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class OverviewPolyline(
    @field:JsonProperty("points")
    val points: String? = null
)
