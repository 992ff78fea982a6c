package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * One step of a leg. Every field is nullable with a null default, so a step missing any key still
 * parses.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class StepsItem(
    @field:JsonProperty("duration")
    val duration: Duration? = null,
    @field:JsonProperty("start_location")
    val startLocation: StartLocation? = null,
    @field:JsonProperty("distance")
    val distance: Distance? = null,
    @field:JsonProperty("end_location")
    val endLocation: EndLocation? = null,
    @field:JsonProperty("polyline")
    val polyline: Polyline? = null)
