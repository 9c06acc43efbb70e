/*
 * Builds API URLs against a base host that a system property can override, formats and parses
 * timestamps with two shared English-locale patterns, and holds the app's Volley request queue. It
 * also holds an image loader that reads and writes decoded bitmaps through a small in-memory LRU
 * cache, so a repeated image URL needs no second download.
 */
package org.pelritra.news.api;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.pelritra.news.api.model.Article;

public class ApiClient {

    private static final SimpleDateFormat dateTimeFormat
            = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private static final SimpleDateFormat dateFormat
            = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;
    /**
     * LruCache counts each entry as one by default, so this holds at most 20 bitmaps and evicts
     * the least recently used; the adapter below shares it with the image loader.
     */
    private final LruCache<String, Bitmap> bitmapCache
            = new LruCache<String, Bitmap>(20);

    public ApiClient(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        ImageLoader.ImageCache cache = new ImageLoader.ImageCache() {

            @Override
            public Bitmap getBitmap(String url) {
                return bitmapCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmapCache.put(url, bitmap);
            }
        };
        imageLoader = new ImageLoader(requestQueue, cache);
    }

    /**
     * Example: category 3, page size 20 and page 1 give the base followed by
     * /client/articles?cateid=3&nums=20&page=1.
     */
    public static String getArticlesUrl(int categoryId, int pageSize, int page) {
        return buildUrl(String.format(
                "/client/articles?cateid=%d&nums=%d&page=%d",
                categoryId, pageSize, page));
    }

    public static String formatDate(long time, boolean dateOnly) {
        if (dateOnly) {
            return dateFormat.format(time);
        } else {
            return dateTimeFormat.format(time);
        }
    }

    /**
     * The base comes from the news.api system property when it is set, otherwise from the built-in
     * host. Nothing is inserted between the two, so relativeUrl must begin with a slash.
     */
    public static String buildUrl(String relativeUrl) {
        return System.getProperty("news.api", "http://www.newsapp.example") + relativeUrl;
    }

    /**
     * Only the date-and-time pattern is tried, so a date-only string fails too. Any input that
     * does not parse is logged and yields 0 instead of throwing.
     */
    public static long parseDate(String date) {
        long time = 0;
        try {
            time = dateTimeFormat.parse(date).getTime();
        } catch (ParseException e) {
            Log.v(Article.class.getSimpleName(), "'" + date + "' : " + e.getMessage());
        }
        return time;
    }

    public static String getMenusUrl() {
        return buildUrl("/client/menus");
    }

    public static String getAdsUrl() {
        return buildUrl("/client/ads");
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public LruCache<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }
}
