/*
 * Checks how ApiLoader sorts outcomes. ResponseCallback must send a body with status 200 to
 * onSuccess, and any other status or Volley error to onFailure with a readable message.
 * ResponseGsonRequest must reject bodies that are not JSON or that carry no status. Recorder keeps
 * the last argument of each callback, so a test can see which side was called.
 */
package org.pelritra.news.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelritra.news.R;
import org.pelritra.news.api.model.Responses;
import org.pelritra.news.tools.ShuiApp;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApiLoaderTest {

    private static class Recorder extends ApiLoader.ResponseCallback<Responses.Menus> {
        Responses.Menus success;
        Responses.Base failure;

        @Override
        public void onSuccess(Responses.Menus response) {
            success = response;
        }

        @Override
        public void onFailure(Responses.Base response) {
            failure = response;
        }
    }

    /**
     * Asserts that the error never reaches onSuccess, and returns what onFailure received.
     */
    private static Responses.Base failureFor(VolleyError error) {
        Recorder recorder = new Recorder();
        recorder.onErrorResponse(error);
        assertNull(recorder.success);
        return recorder.failure;
    }

    /**
     * Resolves the text through the app context, so the expected string matches the resources the
     * loader uses.
     */
    private static String text(int id) {
        return ShuiApp.getContext().getString(id);
    }

    @Test
    public void onlyStatus200CountsAsSuccess() {
        Recorder recorder = new Recorder();
        // Status 200 with an empty data array still counts as success, and the same object must
        // come through.
        Responses.Menus ok = new com.google.gson.Gson().fromJson("{\"status\":200,\"data\":[]}", Responses.Menus.class);
        recorder.onResponse(ok);
        assertEquals(ok, recorder.success);
        assertNull(recorder.failure);

        recorder = new Recorder();
        Responses.Menus refused = new com.google.gson.Gson().fromJson(
                "{\"status\":500,\"message\":\"down\"}", Responses.Menus.class);
        // Status 500 goes to onFailure, carrying the server's own message "down".
        recorder.onResponse(refused);
        assertNull(recorder.success);
        assertEquals("down", recorder.failure.getMessage());
    }

    @Test
    public void eachVolleyErrorBecomesAFailureWithItsMessage() {
        assertEquals(text(R.string.error_network_unavailable), failureFor(new NetworkError()).getMessage());
        assertEquals(text(R.string.error_timeout), failureFor(new TimeoutError()).getMessage());
        // A ParseError is reported with the same server-unavailable text as a server error.
        assertEquals(text(R.string.error_server_unavailable), failureFor(new ParseError()).getMessage());

        NetworkResponse notFound = new NetworkResponse(404, new byte[0],
                Collections.<String, String>emptyMap(), false);
        // A ServerError keeps the response's status (404 here) while showing the generic server
        // message.
        Responses.Base server = failureFor(new ServerError(notFound));
        assertEquals(text(R.string.error_server_unavailable), server.getMessage());
        assertEquals(404, server.getStatus());

        // A plain VolleyError keeps its own message.
        assertEquals("refused", failureFor(new VolleyError("refused")).getMessage());
    }

    private static Response<?> parse(String body) {
        // Method 0 is Volley's Request.Method.GET.
        ApiLoader.ResponseGsonRequest<Responses.Menus> request = new ApiLoader.ResponseGsonRequest<>(
                0, "http://api/client/menus", Responses.Menus.class, null, new Recorder());
        return request.parseNetworkResponse(new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8),
                Collections.<String, String>emptyMap(), false));
    }

    @Test
    public void gsonRequestRejectsUnparsableOrStatuslessBodies() {
        assertTrue(parse("{\"status\":200,\"data\":[{\"id\":1,\"name\":\"首页\"}]}").isSuccess());
        // An HTML body fails Gson parsing and comes back as a ParseError.
        Response<?> garbled = parse("<html>");
        assertFalse(garbled.isSuccess());
        assertTrue(garbled.error instanceof ParseError);
        // Valid JSON without a status field is refused as well.
        assertFalse(parse("{}").isSuccess());
    }
}
