/*
 * Tests the map utilities. CallClient.getRoute runs against the DirectionsStandIn and against a
 * MockWebServer that answers 500, with results read from the ROUTE log. MapsFactory.autoZoomLevel
 * is tested with mocked markers and a statically mocked CameraUpdateFactory, alongside the marker
 * and route styles and Jackson parsing of Directions with unknown and missing fields. Each test
 * that sets maps.base.url clears it in finally, so the property does not leak between tests.
 */
package es.obnotix.stayWeex.appframework.mapUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import directionsservice.DirectionsStandIn;
import es.obnotix.stayWeex.appframework.mapUtility.call.CallClient;
import es.obnotix.stayWeex.appframework.mapUtility.model.google.directions.Directions;
import es.obnotix.stayWeex.appframework.mapUtility.model.google.directions.LegsItem;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * A Mockito marker that answers only getPosition, which is what autoZoomLevel's expected
     * camera updates are built from.
     */
    private static Marker marker(double lat, double lng) {
        Marker marker = mock(Marker.class);
        when(marker.getPosition()).thenReturn(new LatLng(lat, lng));
        return marker;
    }

    private static List<String> routeLines(String origin) throws Exception {
        DirectionsStandIn service = new DirectionsStandIn();
        try {
            System.setProperty("maps.base.url", service.baseUrl());
            new CallClient().getRoute(origin, "40.4168,-3.7038", "driving");
            List<String> lines = new ArrayList<>();
            // Up to 250 rounds of 20 ms on the clock and 20 ms of sleep, ending on the first round
            // that finds ROUTE entries. A request that logs nothing runs all rounds and returns an
            // empty list.
            for (int i = 0; i < 250 && lines.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
                ShadowLog.getLogsForTag("ROUTE").forEach(item -> lines.add(item.msg));
            }
            return lines;
        } finally {
            service.stop();
            System.clearProperty("maps.base.url");
        }
    }

    @Test
    public void getRouteLogsTheRouteOfTheFirstLeg() throws Exception {
        // The logged line is Route's toString: origin and destination as passed, the first leg's
        // start and end coordinates, and its encoded polyline.
        assertEquals(List.of("route: Route(origin=41.3874,2.1686, destination=40.4168,-3.7038, startLatitude=41.3874, "
                + "startLongitude=2.1686, endLatitude=40.4168, endLongitude=-3.7038, encodedPolyLine=gnr{FwpfLfq|Dn}yb@)"),
                routeLines("41.3874,2.1686"));
    }

    @Test
    public void getRouteLogsNothingWhenTheServiceFindsNoRouteOrAnswersAnError() throws Exception {
        assertEquals(List.of(), routeLines("Barcelona"));

        // Off a device, Retrofit calls back on OkHttp's thread and prints what the callback throws.
        PrintStream err = System.err;
        // Captures standard error until finally restores the original stream.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(500));
            System.setProperty("maps.base.url", server.url("/").toString());
            System.setErr(new PrintStream(printed, true));
            new CallClient().getRoute("41.3874,2.1686", "40.4168,-3.7038", "driving");
            // Waits up to five seconds for the request to arrive, then half a second more for the
            // callback to run.
            server.takeRequest(5, TimeUnit.SECONDS);
            Thread.sleep(500);
        } finally {
            System.setErr(err);
            System.clearProperty("maps.base.url");
        }
        // The captured text is the failure message, so a failing run shows what was printed.
        assertFalse(printed.toString(), printed.toString().contains("NullPointerException"));
        assertEquals(List.of(), ShadowLog.getLogsForTag("ROUTE"));
    }

    @Test
    public void autoZoomLevelZoomsOnOneMarkerAndFitsSeveral() {
        CameraUpdate zoom = mock(CameraUpdate.class);
        CameraUpdate bounds = mock(CameraUpdate.class);
        try (MockedStatic<CameraUpdateFactory> factory = Mockito.mockStatic(CameraUpdateFactory.class)) {
            // Answers only the exact arguments: one marker zooms to its position at level 13, and
            // two markers fit bounds from south-west 40,-3 to north-east 41,2 with padding 200.
            // Any other argument gets null, which makes assertSame fail.
            factory.when(() -> CameraUpdateFactory.newLatLngZoom(new LatLng(41.0, 2.0), 13f)).thenReturn(zoom);
            LatLngBounds expected = new LatLngBounds(new LatLng(40.0, -3.0), new LatLng(41.0, 2.0));
            factory.when(() -> CameraUpdateFactory.newLatLngBounds(eq(expected), eq(200))).thenReturn(bounds);

            assertSame(zoom, MapsFactory.INSTANCE.autoZoomLevel(new ArrayList<>(List.of(marker(41.0, 2.0)))));
            assertSame(bounds, MapsFactory.INSTANCE.autoZoomLevel(new ArrayList<>(List.of(marker(41.0, 2.0), marker(40.0, -3.0)))));
        }
    }

    @Test
    public void markerAndRouteStyles() {
        Bitmap bitmap = MapsFactory.INSTANCE.drawMarker(RuntimeEnvironment.getApplication(), "12");
        // The marker drawn for the text "12" must be 160x96.
        assertEquals(160, bitmap.getWidth());
        assertEquals(96, bitmap.getHeight());
        PolylineOptions route = MapsFactory.drawRoute(RuntimeEnvironment.getApplication());
        assertTrue(route.isGeodesic());
        assertEquals(Color.RED, route.getColor());
    }

    @Test
    public void directionsParseWithUnknownAndMissingFields() throws Exception {
        // This feature makes "distance":[] read as a null object rather than failing.
        ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT);
        // The JSON carries unknown keys (extra, html), a start_location without lng, a step
        // holding only a polyline, no end_location and no overview_polyline; each must still
        // parse.
        Directions directions = mapper.readValue("{\"status\":\"OK\",\"extra\":1,\"routes\":[{\"legs\":[{\"start_location\":"
                + "{\"lat\":1.5},\"steps\":[{\"polyline\":{\"points\":\"abc\"},\"html\":\"x\"}],\"distance\":[]}]}]}", Directions.class);
        LegsItem leg = directions.getRoutes().get(0).getLegs().get(0);
        assertEquals(1.5, leg.getStartLocation().getLat(), 0);
        // The missing lng falls back to StartLocation's default of 0.0.
        assertEquals(0.0, leg.getStartLocation().getLng(), 0);
        assertEquals("abc", leg.getSteps().get(0).getPolyline().getPoints());
        assertNull(leg.getDistance());
        assertNull(leg.getEndLocation());
        assertNull(directions.getRoutes().get(0).getOverviewPolyline());
    }
}
