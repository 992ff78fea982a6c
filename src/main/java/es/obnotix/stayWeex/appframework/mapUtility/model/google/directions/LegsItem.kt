/*
 * Models one leg of a route: start and end coordinates and addresses, distance, duration and the
 * ordered steps.
 */
package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Snake_case JSON keys map onto camelCase properties through the field-level annotations; every
 * field defaults to null, so an absent steps array gives null rather than an empty list, and
 * callers must null-check each value.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class LegsItem(
    @field:JsonProperty("duration")
    val duration: Duration? = null,
    @field:JsonProperty("start_location")
    val startLocation: StartLocation? = null,
    @field:JsonProperty("distance")
    val distance: Distance? = null,
    @field:JsonProperty("start_address")
    val startAddress: String? = null,
    @field:JsonProperty("end_location")
    val endLocation: EndLocation? = null,
    @field:JsonProperty("end_address")
    val endAddress: String? = null,
    @field:JsonProperty("steps")
    val steps: List<StepsItem>? = null)
