package com.soltefen.hyattziva.ui;

import java.util.HashMap;

import android.app.Application;
import android.graphics.Bitmap.CompressFormat;

import com.soltefen.hyattziva.ui.ImageCacheManager.CacheType;

/**
 * The application: sets up the image cache and request queues, and keeps the avatar hash of each
 * IM contact (JID to hash) for the whole process.
 */
public class BeemApplication extends Application {

	private static HashMap<String, String> avatarHashMap = new HashMap<String, String>();

	@Override
	public void onCreate() {
		super.onCreate();
		// A memory cache of an eighth of the heap.
		int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		ImageCacheManager.getInstance().init(this, getPackageName(), memCacheSize,
				CompressFormat.PNG, 100, CacheType.MEMORY);
	}

	/** The map of avatar hashes; a fresh one after setAvatarHashMap(null) (sign-out). */
	public static synchronized HashMap<String, String> getAvatarHashMap() {
		if (avatarHashMap == null) {
			avatarHashMap = new HashMap<String, String>();
		}
		return avatarHashMap;
	}

	public static synchronized void setAvatarHashMap(HashMap<String, String> map) {
		avatarHashMap = map;
	}
}
