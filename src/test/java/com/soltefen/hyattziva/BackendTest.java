/*
 * Robolectric tests that reach the app's HTTPS backends over the real network. The first test
 * queues a Volley JSON GET on the app's main-menu queue. It waits for the success or error
 * callback while idling the main looper, then checks the shape of the menu. The second test posts
 * form-encoded credentials with HttpURLConnection and compares the status codes for a wrong and a
 * right password.
 */
package com.soltefen.hyattziva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.soltefen.hyattziva.ui.ImageCacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

/** Needs the stand-in servers running: bash stubs/servers.sh start. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Test
    public void mainMenuComesFromTheBackendOverHttps() throws Exception {
        // The callbacks store into AtomicReferences because the lambdas can only capture
        // effectively final locals.
        final AtomicReference<JSONObject> menu = new AtomicReference<JSONObject>();
        final AtomicReference<VolleyError> error = new AtomicReference<VolleyError>();
        RequestQueue queue = ImageCacheManager.getInstance().getQueueForMainmenu();
        queue.add(new JsonObjectRequest(Request.Method.GET,
                "https://rest.backend.example/cms/v1.0/mainMenu?propertyId=101&lang=en", null,
                menu::set, error::set));
        // Volley delivers results by posting to the main looper, which Robolectric runs only when
        // idled, so the idle call is needed. The loop stops after 400 rounds of 50 ms, about 20
        // seconds.
        for (int i = 0; i < 400 && menu.get() == null && error.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After a timeout both references are null, so the test fails at the getJSONArray call
        // with a NullPointerException.
        assertNull(error.get());
        JSONArray tiles = menu.get().getJSONArray("MAINMENU");
        assertEquals(9, tiles.length());
        assertEquals("CATALOG", tiles.getJSONObject(0).getString("viewType"));
        assertEquals("2", menu.get().getString("VERSION"));
    }

    @Test
    public void planLookupChecksThePassword() throws Exception {
        assertEquals(401, postPlan("alice@guest.example", "wrong"));
        assertEquals(200, postPlan("alice@guest.example", "Alice#2024"));
    }

    /**
     * Returns only the HTTP status code; getResponseCode sends the request and returns 401 without
     * throwing.
     */
    private static int postPlan(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://rest.service.example/uconnect/user/plan").openConnection();
        // Enabling output turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // Only '#' is percent-encoded, so "a#b" is sent as "a%23b"; every other character is
            // written as is.
            out.write(("user=" + user + "&password=" + password.replace("#", "%23")).getBytes("UTF-8"));
        }
        return c.getResponseCode();
    }
}
