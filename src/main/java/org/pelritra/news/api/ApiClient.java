package org.pelritra.news.api;

import android.graphics.Bitmap;
import android.support.v4.e.f;
import android.util.Log;

import com.a.a.a.h;
import com.a.a.m;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.pelritra.news.api.model.Article;

public class ApiClient {

    private static final SimpleDateFormat dateTimeFormat
            = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private static final SimpleDateFormat dateFormat
            = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    private final m requestQueue;
    private final h imageLoader;
    private final f<String, Bitmap> bitmapCache
            = new f<String, Bitmap>(20);

    public ApiClient(m requestQueue) {
        this.requestQueue = requestQueue;
        h.b cache = new h.b() {

            @Override
            public Bitmap a(String url) {
                return bitmapCache.a(url);
            }

            @Override
            public void a(String url, Bitmap bitmap) {
                bitmapCache.a(url, bitmap);
            }
        };
        imageLoader = new h(requestQueue, cache);
    }

    public static String getArticlesUrl(int categoryId, int pageSize, int page) {
        return buildUrl(String.format(
                "/client/articles?cateid=%d&nums=%d&page=%d",
                categoryId, pageSize, page));
    }

    public static String formatDate(long time, boolean date_only) {
        if (date_only) {
            return dateFormat.format(time);
        } else {
            return dateTimeFormat.format(time);
        }
    }

    public static String buildUrl(String relativeUrl) {
        return "http://www.newsapp.example" + relativeUrl;
    }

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

    public m getRequestQueue() {
        return requestQueue;
    }

    public h getImageLoader() {
        return imageLoader;
    }

    public f<String, Bitmap> getBitmapCache() {
        return bitmapCache;
    }
}
