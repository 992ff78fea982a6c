/*
 * Tests ImageAdapter.setImage across kinds of url: a network image served through Picasso by a
 * MockWebServer, a data url, an assets path mapped to an app drawable, an empty url, and a
 * zero-width view. It also tests the static checkPaintImageWeex and getImageKey. Each test uses a
 * fresh 100x100 ImageView and a strategy whose listener records results in heard. load() calls
 * setImage and then runs whatever the main looper has queued.
 */
package es.obnotix.stayWeex.appframework.commons.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import es.obnotix.stayWeex.appframework.R;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterTest {
    /** Picasso takes one singleton per process, so one adapter serves every test. */
    private static ImageAdapter adapter;

    /**
     * Each listener result, in the order it was heard; the assertions compare the whole list.
     */
    private final List<Boolean> heard = new ArrayList<>();
    private final WXImageStrategy strategy = new WXImageStrategy();
    private ImageView view;

    @Before
    public void setUp() {
        if (adapter == null) {
            adapter = new ImageAdapter(RuntimeEnvironment.getApplication());
        }
        strategy.setImageListener((url, imageView, result, extra) -> heard.add(result));
        view = new ImageView(RuntimeEnvironment.getApplication());
        view.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as a PNG, so each test can tell by width which
     * image landed, for example 7 from the network and 3 from the data url.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private void load(String url) {
        adapter.setImage(url, view, WXImageQuality.NORMAL, strategy);
        // idle runs only tasks already due; work still on Picasso's threads needs the polling loop
        // below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null when the view holds no drawable, or a drawable that is not a BitmapDrawable.
     */
    private Bitmap shown() {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void networkImageIsLoadedThroughPicasso() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png(7, 5))));
            server.start();
            load(server.url("/img/seven.png").toString());
            // Picasso's threads wait on the clock, which only moves when the main looper idles for a while.
            for (int i = 0; i < 250 && !heard.contains(true); i++) {
                // At most 250 rounds of 50 ms on the clock and 20 ms of real sleep, about five
                // seconds, stopping once true is heard.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // A miss in the cache is not heard; the network's image is.
            assertEquals(List.of(true), heard);
            // Width 7 shows that the served 7x5 PNG is the one displayed.
            assertEquals(7, shown().getWidth());
        }
    }

    /**
     * Counts live threads named Picasso-Dispatcher; growth in the count reveals that another
     * Picasso was built.
     */
    private static long picassoDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void placeholdersOfAnyTextShareOnePicasso() throws Exception {
        long before = picassoDispatchers();
        strategy.placeHolder = "ph";
        // Both loads point at port 9 on the local host, which the test never serves; only the
        // thread count matters here.
        load("http://127.0.0.1:9/a.png");
        strategy.placeHolder = "http://127.0.0.1:9/placeholder.png";
        load("http://127.0.0.1:9/b.png");
        // Allows one new dispatcher, for the case where the shared Picasso is first created during
        // this test.
        assertTrue(picassoDispatchers() - before <= 1);
    }

    @Test
    public void dataUrlIsDecodedIntoTheView() throws Exception {
        // NO_WRAP keeps the base64 on one line; width 3 shows the 3x2 PNG was decoded into the
        // view.
        load("data:image/png;base64," + Base64.encodeToString(png(3, 2), Base64.NO_WRAP));
        assertEquals(3, shown().getWidth());
    }

    @Test
    public void assetsPathShowsTheAppDrawable() throws Exception {
        // Any host works: the path after assets/ names the drawable, so staff_black_amenities.png
        // shows R.drawable.staff_black_amenities.
        load("https://cdn.example/app/assets/staff_black_amenities.png");
        assertEquals(R.drawable.staff_black_amenities, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyUrlClearsTheViewAndZeroWidthIsReportedAsFailed() throws Exception {
        // A drawable is set first so that clearing it can be observed.
        view.setImageResource(R.drawable.notification);
        load("");
        assertNull(shown());

        view.setImageResource(R.drawable.notification);
        Drawable before = view.getDrawable();
        // With zero width the listener hears false once and the earlier drawable stays. Since
        // heard holds only that false, the empty url before it reported nothing.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, 100));
        load("http://127.0.0.1:9/img.png");
        assertEquals(List.of(false), heard);
        assertSame(before, view.getDrawable());
    }

    @Test
    public void checkPaintImageWeexTurnsAwayUnpaintableUrls() {
        // Rejected cases: null, a file: url, and paths ending in undefined, /0 or //. A bare "/0"
        // is accepted.
        assertTrue(ImageAdapter.checkPaintImageWeex("http://host/a.png"));
        assertFalse(ImageAdapter.checkPaintImageWeex(null));
        assertFalse(ImageAdapter.checkPaintImageWeex("file:///sdcard/a.png"));
        assertFalse(ImageAdapter.checkPaintImageWeex("http://host/undefined"));
        assertFalse(ImageAdapter.checkPaintImageWeex("http://host/0"));
        assertFalse(ImageAdapter.checkPaintImageWeex("http://host//"));
        assertTrue(ImageAdapter.checkPaintImageWeex("/0"));
    }

    @Test
    public void imageKeyIsThePathAfterAssetsUpToItsFirstDot() {
        // The key is the path after assets/ up to its first dot, so logo.v2.png gives icons/logo;
        // a url without assets/ gives null.
        assertEquals("icons/logo", adapter.getImageKey("http://host/assets/icons/logo.v2.png"));
        assertNull(adapter.getImageKey("http://host/img/logo.png"));
    }
}
