/*
 * Sends HTTP requests through one shared Volley queue and turns each JSON reply into an object of
 * the given class with Gson. newInstance must run before newGsonRequest, because queue starts out
 * null. Volley parses the reply off the main thread, and deliverResponse then hands the object to
 * the listener.
 */
package com.bratenia.utlis;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

public class VolleyUtils {
    private static RequestQueue queue;

    public static void newInstance(Context context) {
        if (queue == null) {
            // Built only once, from the application context, so the static queue does not keep an
            // activity alive.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public static <T> void newGsonRequest(int method, String url, final Response.Listener<T> listener,
                                          Response.ErrorListener errorListener, final Class<T> cls) {
        queue.add(new Request<T>(method, url, errorListener) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The charset comes from the Content-Type header and falls back to UTF-8 when
                    // the header names none.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    // The reply's cache headers become the cache entry, so Volley's cache can
                    // reuse it.
                    return Response.success(new Gson().fromJson(json, cls), HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    // Any decode or Gson failure becomes a ParseError for errorListener instead of
                    // an exception.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                listener.onResponse(response);
            }
        });
    }
}
