/*
 * Carries the points string of a polyline from the response.
 */
package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unrecognised keys are ignored, and a missing points key leaves the value null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Polyline(
    @field:JsonProperty("points")
    val points: String? = null)
