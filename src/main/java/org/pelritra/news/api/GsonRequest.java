package org.pelritra.news.api;

import android.util.Log;

import com.a.a.i;
import com.a.a.k;
import com.a.a.l;
import com.a.a.n;
import com.b.c.e;
import com.b.c.r;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonRequest<T> extends l<T> {
    private final e gson = new e();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final n.b<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers,
                       n.b<T> listener, n.a errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    public Map<String, String> h() {
        return headers != null ? headers : super.h();
    }

    @Override
    protected void a(T response) {
        listener.a(response);
    }

    protected boolean isResponseValid(T response) {
        return response != null;
    }

    @Override
    protected n<T> a(i response) {
        try {
            String json = new String(
                    response.b,
                    com.a.a.a.e.a(response.c)
            );
            T obj = gson.a(json, clazz);
            if (isResponseValid(obj)) {
                return n.a(obj, com.a.a.a.e.a(response));
            } else {
                Log.e("GsonRequest", "Cannot parse json from '" + json + "'");
                return n.a(new k(response));
            }
        } catch (UnsupportedEncodingException e) {
            return n.a(new k(e));
        } catch (r e) {
            return n.a(new k(e));
        }
    }
}
