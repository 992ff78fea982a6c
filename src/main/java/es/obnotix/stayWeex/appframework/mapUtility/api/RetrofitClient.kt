/*
 * Builds the Retrofit client for the Directions service and parses its JSON with Jackson. Each
 * googleMethods call makes a fresh Retrofit and OkHttp client.
 */
package es.obnotix.stayWeex.appframework.mapUtility.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

/**
 * The base URL is read from the system property each time googleMethods runs, so a change applies
 * to the next client built.
 */
object RetrofitClient
{
	//////////////////////////////////////////////////////////////////////// PRIVATE

	// The system property "maps.base.url" points the requests at another host, such as this machine.
	private val GOOGLE_BASE_URL: String get() = System.getProperty("maps.base.url", "https://maps.googleapis.com/maps/api/")

	//========================================================================

	fun googleMethods(): GoogleMethods = Retrofit.Builder()
		.baseUrl(GOOGLE_BASE_URL)
		.client(OkHttpClient().newBuilder().build())
		.addConverterFactory(JacksonConverterFactory.create(ObjectMapper().apply { 
			// Where a single object is expected, an empty JSON array is read as null instead of
			// failing.
			enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT)
		}))
		.build()
		.create(GoogleMethods::class.java)
}
