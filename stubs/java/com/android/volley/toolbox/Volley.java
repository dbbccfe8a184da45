/*
 * Replaces Volley 1.0.10's com.android.volley.toolbox.Volley (target/classes comes before the jar on
 * the class path). The app was built with a changed Volley whose newRequestQueue takes a name: each
 * queue caches on disk in getCacheDir()/name, so one cache can be deleted alone. The queue, its disk
 * cache and its network are the served Volley's own; this class only puts them together.
 */
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.io.File;

public class Volley {
    public static RequestQueue newRequestQueue(Context context, String name) {
        File cacheDir = new File(context.getCacheDir(), name);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
