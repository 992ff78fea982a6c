/*
 * Loads images into ImageViews for the Weex image loader interface, using Picasso over an OkHttp
 * client with a disk cache. The constructor builds that client and installs the resulting Picasso
 * as the process-wide singleton, so it must run before setImage, whose Picasso.get() calls rely on
 * it. setImage runs on the UI thread and screens the url. It decodes inline base64 images itself,
 * shows an optional placeholder, and tries bundled drawables through watchInResources, getImageKey
 * and getResourceId. Otherwise it asks Picasso for the cached copy, then the network, then one
 * delayed retry, reporting outcomes to the strategy's listener with the caller's original url.
 */
package es.obnotix.stayWeex.appframework.commons.adapter;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import es.obnotix.stayWeex.appframework.R;
import es.obnotix.stayWeex.appframework.sr.utils.Logger;
import es.obnotix.stayWeex.appframework.sr.utils.UtilsSr;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.weex.WXSDKManager;
import org.apache.weex.adapter.IWXImgLoaderAdapter;
import org.apache.weex.common.WXImageStrategy;
import org.apache.weex.dom.WXImageQuality;

public class ImageAdapter implements IWXImgLoaderAdapter {
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes. It is read only while the constructor builds the cache,
     * so changing it afterwards has no effect.
     */
    public int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * Supplies the cache directory, the resources and the package name, and builds both Picasso
     * instances.
     */
    public Application application;
    /**
     * A separate Picasso for placeholders, without the custom downloader. It stays null until
     * setImage first needs one and is then reused for every view.
     */
    private Picasso placeholderPicasso;
    public ImageAdapter(Application application) {
        this.application = application;

        // Timeouts are 10 s to connect and 20 s for each write and each read. The disk cache lives
        // in a "picasso-cache" folder under the app's cache directory.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .cache(new Cache(new File(application.getCacheDir(), "picasso-cache"), MAX_DISK_CACHE_SIZE))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Every response passing back through this interceptor has its
                        // Cache-Control header replaced with a max-age of 2592000 seconds, which
                        // is 30 days (2592000 / 86400).
                        return chain.proceed(chain.request()).newBuilder().header("Cache-Control", "max-age=2592000").build();
                    }
                })
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        OkHttp3Downloader downloader = new OkHttp3Downloader(httpClient);

        // This listener only logs. Per-request outcomes are handled by the Callbacks in setImage.
        Picasso picasso = new Picasso.Builder(this.application).downloader(downloader).listener(new Picasso.Listener() {
            @Override
            public void onImageLoadFailed(Picasso picasso1, Uri uri, Exception e) {
                Logger.debugSR1_Basic("IMAGEADAPTER_TEST_ERR", "onImageLoadFailed : " + e.toString() + " uri: " + uri.toString());
            }
        }).build();

        picasso.setIndicatorsEnabled(false);
        picasso.setLoggingEnabled(false);
        // Picasso.setSingletonInstance throws if a singleton already exists, so this constructor
        // can succeed only once per process, and only before anything calls Picasso.get().
        Picasso.setSingletonInstance(picasso);
    }


    @Override
    public void setImage(final String url, final ImageView view, WXImageQuality quality, final WXImageStrategy strategy) {
        // Posting with a delay of 0 moves all view access and Picasso calls onto the UI thread,
        // even when Weex calls from another thread.
        WXSDKManager.getInstance().postOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Returns silently: the listener is not called for a missing view or missing
                // layout params.
                if (view == null || view.getLayoutParams() == null) {
                    return;
                }

                Logger.debugSR1_Basic("IMAGEADAPTER_TEST ", "view.getLayoutParams().toString() 1: " + view.getLayoutParams().toString());

                // An empty url clears the current image and also skips the listener.
                if (TextUtils.isEmpty(url)) {
                    view.setImageBitmap(null);
                    return;
                }

                Logger.debugSR1_Basic("IMAGEADAPTER_TEST", "2: " + url);
                String finalUrl = url;

                if (finalUrl.startsWith("//")) {
                    finalUrl = "http:" + url;
                }

                Logger.debugSR1_Basic("IMAGEADAPTER_TEST", "2_3: " + url);
                // A height of 0 reports failure to the listener but does not return, so loading
                // carries on and the listener may later hear a second result.
                if (view.getLayoutParams().height == 0) {
                    if (strategy.getImageListener() != null) {
                        strategy.getImageListener().onImageFinish(url, view, false, null);
                    }
                    Logger.debugSR1_Basic("IMAGEADAPTER_TEST_ERR", "height 0: " + view.getLayoutParams().height);
                }

                Logger.debugSR1_Basic("IMAGEADAPTER_TEST", "2_3_\u00b7: " + url);
                // Any width of 0 or below stops here after reporting failure. That includes
                // MATCH_PARENT (-1) and WRAP_CONTENT (-2).
                if (view.getLayoutParams().width <= 0) {
                    if (strategy.getImageListener() != null) {
                        strategy.getImageListener().onImageFinish(url, view, false, null);
                    }
                    Logger.debugSR1_Basic("IMAGEADAPTER_TEST_ERR", "width 0: " + view.getLayoutParams().width
                            + " view.getLayoutParams().height: " + view.getLayoutParams().height + " url: " + url);
                    return;
                }

                Logger.debugSR1_Basic("IMAGEADAPTER_TEST", "3: " + finalUrl);
                if (!checkPaintImageWeex(finalUrl)) {
                    return;
                }

                Logger.debugSR1_Basic("IMAGEADAPTER_TEST", "4: " + finalUrl);
                // Inline data URIs are decoded directly instead of going through Picasso
                if (finalUrl.startsWith("data:image/png;base64") || finalUrl.startsWith("data:image/jpeg;base64") || finalUrl.startsWith("data:image/jpg;base64") || finalUrl.startsWith("data:image/gif;base64")) {
                    try {
                        // A data URI with no comma throws here. The exception is caught and the
                        // url falls through to the Picasso path.
                        String base64Code = finalUrl.split(",")[1];
                        // Base64.DEFAULT accepts the payload with or without line breaks.
                        final byte[] decode = Base64.decode(base64Code, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        view.setImageBitmap(bitmap);
                        if (strategy.getImageListener() != null) {
                            strategy.getImageListener().onImageFinish(url, view, true, null);
                        }
                        return;
                    } catch (Exception e) {
                        // After a decoding error the data URI continues to the placeholder and
                        // Picasso steps below.
                        e.printStackTrace();
                    }
                }

                Logger.debugSR1_Basic("IMAGEADAPTER_TEST", "5: " + finalUrl);
                if (!TextUtils.isEmpty(strategy.placeHolder)) {
                    // The placeholder uses its own Picasso instance, built once, kept on the view tag
                    // so each success callback can cancel this view's request once the real image
                    // arrives.
                    if (placeholderPicasso == null) {
                        placeholderPicasso = new Picasso.Builder(application).build();
                    }
                    // The placeholder string is parsed as a Uri, so it can use any scheme Picasso
                    // handles.
                    placeholderPicasso.load(Uri.parse(strategy.placeHolder)).into(view);
                    view.setTag(R.id.placeholder_picasso, placeholderPicasso);
                }

                Logger.debugSR1_Basic("IMAGEADAPTER_TEST", "6: " + finalUrl);
                // Exceptions from the lookup are swallowed and count as not found.
                boolean isInResources = false;
                try {
                    isInResources = watchInResources(finalUrl, view);
                } catch (Exception e) {
                }

                // On a drawable hit the image is already set on the view, and the listener is not
                // called on this path.
                if (isInResources) {
                    Logger.debugSR1_Basic("IMAGEADAPTER_R", "setImage 12 in resources " + finalUrl);
                    return;
                }

                Logger.debugSR1_Basic("IMAGEADAPTER_TEST", "7: " + finalUrl);
                // A final copy is needed because finalUrl is reassigned and so cannot be captured
                // by the anonymous callbacks. The first load uses NetworkPolicy.OFFLINE, so it
                // succeeds only from Picasso's memory or disk cache.
                final String loadUrl = finalUrl;
                // Try the cache first; on failure fall back to the network, then retry once after a delay
                Picasso.get()
                        .load(finalUrl)
                        .networkPolicy(NetworkPolicy.OFFLINE)
                        .into(view, new Callback() {
                            // On a cache hit this reports success and then cancels the placeholder
                            // request stored in the view tag.
                            @Override
                            public void onSuccess() {
                                Logger.debugSR1_Basic("IMAGEADAPTER_R", "setImage SUCESS-------6----: " + url);
                                if (strategy.getImageListener() != null) {
                                    strategy.getImageListener().onImageFinish(url, view, true, null);
                                    Logger.debugSR1_Basic("IMAGEADAPTER", "setImage 7 " + url);
                                }

                                if (!TextUtils.isEmpty(strategy.placeHolder)) {
                                    Logger.debugSR1_Basic("IMAGEADAPTER", "setImage 8 " + url);
                                    Picasso picasso = (Picasso) view.getTag(R.id.placeholder_picasso);
                                    picasso.cancelRequest(view);
                                } else {
                                    Logger.debugSR1_Basic("IMAGEADAPTER", "setImage 9 " + url);
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // Both branches only log. The listener is not told about a cache
                                // miss, because the network attempt below decides the outcome.
                                if (strategy.getImageListener() != null) {
                                    Logger.debugSR1_Basic("IMAGEADAPTER_R", "setImage ERROR-------10-------: " + url);
                                } else {
                                    Logger.debugSR1_Basic("IMAGEADAPTER_R", "setImage ERROR-------11-------: " + url);
                                }

                                Logger.debugSR1_Basic("IMAGEADAPTER_R", "setImage ERROR-------12-------: " + url);
                                // Network attempt with no cache restriction. If it fails, one
                                // retry is scheduled and the listener hears its outcome.
                                Picasso.get()
                                        .load(loadUrl)
                                        .into(view, new Callback() {
                                            // Network success is handled the same way as a cache
                                            // hit: listener success, then the placeholder request
                                            // is cancelled.
                                            @Override
                                            public void onSuccess() {
                                                Logger.debugSR1_Basic("IMAGEADAPTER_R", "setImage SUCESS-------26----: " + url);
                                                if (strategy.getImageListener() != null) {
                                                    strategy.getImageListener().onImageFinish(url, view, true, null);
                                                }

                                                if (!TextUtils.isEmpty(strategy.placeHolder)) {
                                                    Picasso picasso = (Picasso) view.getTag(R.id.placeholder_picasso);
                                                    picasso.cancelRequest(view);
                                                }
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                Logger.debugSR1_Basic("IMAGEADAPTER_R", "setImage ERR-------27----: " + e.toString());
                                                // Picasso delivers callbacks on the main thread, so
                                                // this Handler is bound to the main looper and the
                                                // retry runs there too.
                                                Handler handler = new Handler();
                                                Runnable runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Logger.debugSR1_Basic("IMAGEADAPTER_TEST_ERR", "repetimos url : " + url);

                                                        // The retry repeats the plain network load of
                                                        // loadUrl, with the same success handling as the
                                                        // attempt above.
                                                        Picasso.get()
                                                                .load(loadUrl)
                                                                .into(view, new Callback() {
                                                                    @Override
                                                                    public void onSuccess() {
                                                                        Logger.debugSR1_Basic("IMAGEADAPTER_R", "setImage SUCESS-------26----: " + url);
                                                                        if (strategy.getImageListener() != null) {
                                                                            strategy.getImageListener().onImageFinish(url, view, true, null);
                                                                        }

                                                                        if (!TextUtils.isEmpty(strategy.placeHolder)) {
                                                                            Picasso picasso = (Picasso) view.getTag(R.id.placeholder_picasso);
                                                                            picasso.cancelRequest(view);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onError(Exception e) {
                                                                        Logger.debugSR1_Basic("IMAGEADAPTER_R", "setImage ERR-------27----: " + e.toString());
                                                                        if (strategy.getImageListener() != null) {
                                                                            strategy.getImageListener().onImageFinish(url, view, false, null);
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                };
                                                // A single retry after 5000 ms (5 s). Its failure
                                                // reports false and nothing further is scheduled.
                                                handler.postDelayed(runnable, 5000);
                                            }
                                        });
                            }
                        });
            }
        }, 0);
    }

    /**
     * Returns true only when the image was set from a drawable bundled with the app. The path must
     * pass checkStr and contain ".png", ".jpg", ".jpeg" or ".svg" anywhere. Its key from
     * getImageKey is then looked up as a drawable in this app's package.
     */
    public boolean watchInResources(String imagePath, ImageView view) {
        try {
            if (!UtilsSr.checkStr(imagePath)) {
                return false;
            }

            if (!imagePath.contains(".png") && !imagePath.contains(".jpg") && !imagePath.contains(".jpeg") && !imagePath.contains(".svg")) {
                return false;
            }

            String key = getImageKey(imagePath);
            int imageResource = getResourceId(key, "drawable", application.getPackageName());
            // getIdentifier returns 0 when no such drawable exists, and getResourceId returns -1
            // for a rejected name or a failed lookup. Both mean not found.
            if (imageResource != -1 && imageResource != 0) {
                view.setImageResource(imageResource);
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            // Any runtime failure ends here as false, such as the substring error in getImageKey
            // when no dot follows "/assets/".
            Logger.debugSR1_Full("IMAGE", "watchInResources: " + e.toString(), "");
            return false;
        }
    }

    public String getImageKey(String imagePath) {
        if (imagePath.contains("/assets/")) {
            String res = imagePath.substring(imagePath.indexOf("/assets/") + 8, imagePath.length());
            return res.substring(0, res.indexOf("."));
        } else {
            return null;
        }
    }

    /**
     * Names rejected by checkStr and any exception from the lookup both give -1. Otherwise the
     * identifier from getIdentifier, 0 when absent, is returned as is.
     */
    public int getResourceId(String resName, String resType, String packageName) {
        if (!UtilsSr.checkStr(resName)) {
            return -1;
        }

        try {
            return application.getResources().getIdentifier(resName, resType, packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean checkPaintImageWeex(String uriPath) {
        if (!UtilsSr.checkStr(uriPath)) {
            return false;
        }

        if (uriPath.startsWith("file:") || uriPath.contains("undefined")) {
            return false;
        }

        if (uriPath.length() > 3 && (uriPath.substring(uriPath.length() - 2, uriPath.length()).equals("/0")
                || uriPath.substring(uriPath.length() - 2, uriPath.length()).equals("//"))) {
            return false;
        }

        return true;
    }
}
