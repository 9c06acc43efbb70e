/*
 * Sends GET requests for article pages, menus and ads on the shared Volley queue and turns every
 * outcome into one of two callbacks. ResponseGsonRequest parses each body first and reports a null
 * object or a non-positive status as a parse error. A parsed body then reaches onResponse, which
 * calls onSuccess only for status 200. Any Volley error becomes a Responses.Base carrying the HTTP
 * status and a localized message, which is passed to onFailure. Each load call also records an
 * analytics event when it queues its request.
 */
package org.pelritra.news.api;

import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.Map;

import org.pelritra.news.R;
import org.pelritra.news.api.model.Responses;
import org.pelritra.news.tools.Analytics;
import org.pelritra.news.tools.ShuiApp;

public class ApiLoader {

    /**
     * One object acts as both the success listener and the error listener, so a subclass
     * implements only onSuccess and onFailure.
     */
    public static abstract class ResponseCallback<T extends Responses.Base>
            implements Response.ErrorListener, Response.Listener<T> {

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Stays 0 when no HTTP response arrived, as with a connection failure or a timeout.
            int statusCode = 0;
            if (volleyError.networkResponse != null) {
                statusCode = volleyError.networkResponse.statusCode;
            }

            String message = null;
            if (volleyError instanceof NetworkError) {
                message = ShuiApp.getContext().getString(R.string.error_network_unavailable);
            } else if (volleyError instanceof ServerError) {
                message = ShuiApp.getContext().getString(R.string.error_server_unavailable);
            } else if (volleyError instanceof TimeoutError) {
                message = ShuiApp.getContext().getString(R.string.error_timeout);
            } else if (volleyError instanceof ParseError) {
                // A body that fails to parse, or whose status is not positive, is shown to the
                // user with the same text as a server error.
                message = ShuiApp.getContext().getString(R.string.error_server_unavailable);
            } else if (volleyError != null) {
                if (volleyError.getMessage() != null) {
                    message = volleyError.getMessage();
                } else {
                    message = volleyError.toString();
                }
            }

            // Makes sure onFailure always gets a message, using the network-unavailable text as
            // the fallback.
            if (message == null) {
                message = ShuiApp.getContext().getString(R.string.error_network_unavailable);
            }

            Responses.Base response = new Responses.Base(statusCode, message);
            Log.e("Loader", "onErrorResponse(" + volleyError + "): [" + statusCode + "] " + message);
            onFailure(response);
        }

        @Override
        public void onResponse(T response) {
            // This status comes from the JSON body and is already known to be positive. Any other
            // value, such as 404, goes to onFailure unchanged.
            if (response.getStatus() == 200) {
                onSuccess(response);
            } else {
                onFailure(response);
            }
        }

        public abstract void onSuccess(T response);

        public abstract void onFailure(Responses.Base response);
    }

    /**
     * The same callback is passed to the parent as both the success listener and the error
     * listener.
     */
    public static class ResponseGsonRequest<T extends Responses.Base> extends GsonRequest {
        public ResponseGsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                                   ResponseCallback<T> listener) {
            super(method, url, clazz, headers, listener, listener);
        }

        protected boolean isSuccess(T response) {
            return super.isResponseValid(response) && response.getStatus() > 0;
        }

        /**
         * Overrides the parent's check through its erased parameter type. The parent's null check
         * runs first, so getStatus is never called on null.
         */
        @Override
        protected boolean isResponseValid(Object response) {
            return isSuccess((T) response);
        }
    }

    public void loadArticles(int categoryId, final int pageSize, int page,
                             ResponseCallback<Responses.Articles> responseListener) {
        Log.i("Loader", "getArticles(id => " + categoryId + ", page => " + page
                + "[size => " + pageSize + "] )");
        ShuiApp.getApiClient().getRequestQueue().add(new ResponseGsonRequest<Responses.Articles>(
                Request.Method.GET, ApiClient.getArticlesUrl(categoryId, pageSize, page),
                Responses.Articles.class, null, responseListener
        ));
        // The event is sent as soon as the request is queued, whether or not the request later
        // succeeds.
        Analytics.sendEvent("api_action", "load_article_list", "column_" + categoryId, null);
    }

    public void loadMenus(ResponseCallback<Responses.Menus> responseListener) {

        Log.i("Loader", "getMenus()");
        ShuiApp.getApiClient().getRequestQueue().add(new ResponseGsonRequest<Responses.Menus>(
                Request.Method.GET, ApiClient.getMenusUrl(),
                Responses.Menus.class, null, responseListener)
        );
        Analytics.sendEvent("api_action", "load_menu_list", null, null);
    }
    public void loadAdInfos(ResponseCallback<Responses.ADInfos> responseListener) {

        Log.i("Loader", "ADInfos()");
        ShuiApp.getApiClient().getRequestQueue().add(new ResponseGsonRequest<Responses.ADInfos>(
                Request.Method.GET, ApiClient.getAdsUrl(),
                Responses.ADInfos.class, null, responseListener)
        );
        Analytics.sendEvent("api_action", "load_ADInfo_list", null, null);
    }
}
