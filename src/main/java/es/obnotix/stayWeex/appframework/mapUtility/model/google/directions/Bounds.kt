/*
 * Holds a box's southwest and northeast corners read from JSON. An absent corner stays null, and
 * unknown keys are skipped.
 */
package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Bounds(

	@JsonProperty("southwest") val southwest: Southwest? = null,

	@JsonProperty("northeast") val northeast: Northeast? = null
)
