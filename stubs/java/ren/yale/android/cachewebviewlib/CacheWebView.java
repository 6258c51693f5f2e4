// Stand-in for the unserved CacheWebView 1.x library: a plain WebView whose cache setup and preloads are recorded.
package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class CacheWebView extends WebView {
    private static final CacheConfig config = new CacheConfig();
    /** URLs asked to be preloaded, in order. */
    public static final List<String> preloaded = new ArrayList<>();

    public static class CacheConfig {
        public String cacheDir;
        public long diskCacheSize, ramCacheSize;
        public boolean debug;

        public CacheConfig init(Context context, String cacheDir, long diskCacheSize, long ramCacheSize) {
            this.cacheDir = cacheDir;
            this.diskCacheSize = diskCacheSize;
            this.ramCacheSize = ramCacheSize;
            return this;
        }

        public CacheConfig enableDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
    }

    public CacheWebView(Context context) {
        super(context);
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CacheConfig getCacheConfig() {
        return config;
    }

    /**
     * Only appends the URL to preloaded and fetches nothing, whereas the library starts a
     * background service that loads the page to fill its cache.
     */
    public static void servicePreload(Context context, String url) {
        preloaded.add(url);
    }
}
