/*
 * Holds a text label and a numeric value read from JSON. An absent value becomes 0, and unknown
 * keys are ignored.
 */
package es.obnotix.stayWeex.appframework.mapUtility.model.google.directions

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Duration(

	@JsonProperty("text") val text: String? = null,

	@JsonProperty("value") val value: Int = 0
)
