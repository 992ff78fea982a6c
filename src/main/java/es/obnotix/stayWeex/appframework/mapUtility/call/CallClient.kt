/*
 * Asks the Directions service for a route between two places and writes the outcome to the log.
 * The request runs asynchronously, and nothing is returned to the caller.
 */
package es.obnotix.stayWeex.appframework.mapUtility.call

import es.obnotix.stayWeex.appframework.mapUtility.api.RetrofitClient
import es.obnotix.stayWeex.appframework.mapUtility.model.google.directions.Directions
import es.obnotix.stayWeex.appframework.mapUtility.model.others.Route
import es.obnotix.stayWeex.appframework.sr.utils.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CallClient
{
	fun getRoute(start: String, destination: String, mode: String)
	{
		RetrofitClient.googleMethods().getDirections(start, destination, mode, "YOUR_GOOGLE_MAPS_API_KEY").enqueue(object : Callback<Directions>
		{
			override fun onResponse(call: Call<Directions>, response: Response<Directions>)
			{
				// A null body, such as on an HTTP error, or a status other than OK is dropped
				// without logging.
				response.body()?.let { directions ->
					if (directions.status == "OK")
					{
						// Only the first route and its first leg are read, and missing leg fields
						// pass on as null coordinates. The route stays null if the overview
						// polyline has no points.
						val leg = directions.routes!![0]?.legs?.get(0)
						//origin, destination, startLatitude, startLongitude, endLatitude, endLongitude, encodedPolyLine
						val route = directions.routes[0].overviewPolyline?.points?.let { encodedPolyLine -> 
							Route(start, destination, leg?.startLocation?.lat, leg?.startLocation?.lng, leg?.endLocation?.lat, leg?.endLocation?.lng, encodedPolyLine)
						}

						Logger.debugSR1_Full("ROUTE", "route: $route", "")
					}
				}
			}

			// Called on network or parsing errors, not on HTTP error codes.
			override fun onFailure(call: Call<Directions>, t: Throwable)
			{
				Logger.debugSR1_Full("ROUTE", "route error: $t", "")
			}
		})
	}
}
