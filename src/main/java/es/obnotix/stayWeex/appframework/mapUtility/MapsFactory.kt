/*
 * Builds map visuals: a camera update framing a list of markers, a marker bitmap made from a
 * drawable with text painted on it, and red geodesic polyline settings. The methods share no state
 * and can be called in any order.
 */
package es.obnotix.stayWeex.appframework.mapUtility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.PolylineOptions
import es.obnotix.stayWeex.appframework.R

object MapsFactory
{
	fun autoZoomLevel(markerList: MutableList<Marker>): CameraUpdate
	{
		// One marker gets a fixed zoom of 13 on its own position, while any other count is framed
		// by bounds with 200 px padding. The list must not be empty, because building bounds with
		// no points throws.
		return when (markerList.size)
		{
			1 -> CameraUpdateFactory.newLatLngZoom(LatLng(markerList[0].position.latitude, markerList[0].position.longitude), 13f)

			else -> LatLngBounds.Builder().let { builder ->
				markerList.forEach { marker -> builder.include(marker.position) }
				with(builder) { CameraUpdateFactory.newLatLngBounds(build(), 200) }
			}
		}
	}

	fun drawMarker(context: Context, text: String): Bitmap
	{
		val drawable = context.resources.getDrawable(R.drawable.staff_black_amenities, context.theme)
		val bm = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
		val canvas = Canvas(bm)
		drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
		drawable.draw(canvas)
		val paint = Paint()
		val scale = context.resources.displayMetrics.density
		// Text size scales with screen density: at density 2.0 it is 50 * 2 / 2 = 50 px.
		paint.textSize = 50 * scale / 2
		paint.style = Paint.Style.FILL
		// Text starts at 35% of the width with its baseline at half the height, so a 100 by 80
		// bitmap puts it at x 35, y 40.
		canvas.drawText(text, (bm.width * 7 / 20).toFloat(), (bm.height / 2).toFloat(), paint)
		return bm
	}

	@JvmStatic fun drawRoute(context: Context): PolylineOptions
	{
		val polylineOptions = PolylineOptions()
		polylineOptions.geodesic(true)
		polylineOptions.color(Color.RED)
		return polylineOptions
	}
}
