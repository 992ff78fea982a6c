package es.obnotix.stayWeex.appframework.mapUtility.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

object RetrofitClient
{
	//////////////////////////////////////////////////////////////////////// PRIVATE

	private const val GOOGLE_BASE_URL = "https://maps.googleapis.com/maps/api/"

	//========================================================================

	fun googleMethods(): GoogleMethods = Retrofit.Builder()
		.baseUrl(GOOGLE_BASE_URL)
		.client(OkHttpClient().newBuilder().build())
		.addConverterFactory(JacksonConverterFactory.create(ObjectMapper().apply { 
			// An empty JSON array where an object is expected becomes null instead of failing to
			// parse.
			enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT)
		}))
		.build()
		.create(GoogleMethods::class.java)
}
