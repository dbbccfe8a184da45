/*
 * Static holder for one Volley request queue; init must run before getRequestQueue, and calling
 * init again replaces the queue.
 */
package com.soltefen.hyattziva.ui;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestManager {
	private RequestManager() {

	}

	private static RequestQueue mRequestQueue;

	public static void init(Context context, String cacheName) {
		mRequestQueue = Volley.newRequestQueue(context, cacheName);
	}

	public static RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			// Reached when getRequestQueue is called before init.
			throw new IllegalStateException("Not initialized");
		}
	}
}
