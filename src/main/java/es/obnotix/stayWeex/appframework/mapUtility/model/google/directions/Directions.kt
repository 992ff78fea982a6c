/*
 * Holds the Directions reply: routes, geocoded waypoints and status, each null when absent.
 * Unknown JSON keys are skipped, and null fields are left out when the object is written back.
 */
package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
data class Directions (

	@JsonProperty("routes") val routes: List<RoutesItem>? = null,

	@JsonProperty("geocoded_waypoints") val geocodedWaypoints: List<GeocodedWaypointsItem>? = null,

	@JsonProperty("status") val status: String? = null
)
