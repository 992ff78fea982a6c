package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Every field is nullable with a null default, so a partial route still parses; legs keeps the
 * JSON array order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class RoutesItem(
    @field:JsonProperty("summary")
    val summary: String? = null,
    @field:JsonProperty("copyrights")
    val copyrights: String? = null,
    @field:JsonProperty("legs")
    val legs: List<LegsItem>? = null,
    @field:JsonProperty("bounds")
    val bounds: Bounds? = null,
    @field:JsonProperty("overview_polyline")
    val overviewPolyline: OverviewPolyline? = null)
