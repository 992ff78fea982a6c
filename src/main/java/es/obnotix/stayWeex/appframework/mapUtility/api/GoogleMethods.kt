/*
 * Declares the Directions request for Retrofit: a GET to directions/json whose four arguments
 * become query parameters, returning a Call that has not been started.
 */
package es.obnotix.stayWeex.appframework.mapUtility.api

import es.obnotix.stayWeex.appframework.mapUtility.model.google.directions.Directions
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface GoogleMethods
{
	@GET("directions/json")
	fun getDirections(@Query("origin") origin: String,
					  @Query("destination") destination: String,
					  @Query("mode") mode: String,
					  @Query("key") key: String): Call<Directions>
}
