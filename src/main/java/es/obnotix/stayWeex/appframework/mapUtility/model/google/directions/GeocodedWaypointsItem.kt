/*
 * Holds one geocoded waypoint entry from a directions JSON response, with its types list, geocoder
 * status and place id.
 */
package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are skipped instead of failing, and absent keys leave the field null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class GeocodedWaypointsItem(
    @field:JsonProperty("types")
    val types: List<String>? = null,
    @field:JsonProperty("geocoder_status")
    val geocoderStatus: String? = null,
    @field:JsonProperty("place_id")
    val placeId: String? = null)
