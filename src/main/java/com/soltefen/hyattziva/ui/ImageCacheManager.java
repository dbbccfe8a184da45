/*
 * Singleton that owns one shared bitmap cache, seven Volley request queues each built with its own
 * name, and image loaders on five of those queues. Callers get the instance, call init once with a
 * Context, and then use the getters. Before init every queue and loader getter returns null. All
 * five loaders are handed the same mImageCache, so a bitmap loaded through one can be served from
 * memory to another.
 */
package com.soltefen.hyattziva.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageCacheManager {

	public enum CacheType {
	    DISK, MEMORY
	}

	private ImageLoader mImageLoaderForMainmenu;
	private ImageLoader mImageLoaderForContent;
	private ImageLoader mImageLoaderForCallTheStaff;
	private ImageLoader mImageLoaderForMaps;
	private ImageLoader mImageLoaderForTake3;
	
	
	private static ImageCacheManager mInstance;
	private ImageLoader.ImageCache mImageCache;
	
	public RequestQueue queueForMainmenu;
	public RequestQueue queueForContent;
	public RequestQueue queueForCallTheStaff;
	public RequestQueue queueForMaps;
	public RequestQueue queueForHelp;
	public RequestQueue queueForTake3;
	public RequestQueue queueForWebUrl;

	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static ImageCacheManager getInstance() {
	    if (mInstance == null) {
	    	mInstance = new ImageCacheManager();
	    } return mInstance;
	}
	
	public void init(Context context, String uniqueName, 
	        int cacheSize, Bitmap.CompressFormat compressFormat, int quality, 
	        CacheType type) {
	    // Only the MEMORY case builds a cache, sized by cacheSize through BitmapLruImageCache.
	    switch (type) {
	        case MEMORY:
	            mImageCache = new BitmapLruImageCache(cacheSize);
	            break;
	    }
	    // The queues must exist before the loaders below, because each ImageLoader is constructed
	    // around one queue; the help and weburl queues get no loader and are reached only through
	    // their getters.
	    queueForMainmenu = Volley.newRequestQueue(context, 
											"mainmenu");
	    queueForContent = Volley.newRequestQueue(context, 
				"content");
	    queueForCallTheStaff = Volley.newRequestQueue(context, 
				"callthestaff");
	    
	    queueForMaps = Volley.newRequestQueue(context, 
	    		"maps");
	    
	    queueForHelp = Volley.newRequestQueue(context, 
	    		"help");
	    
	    queueForTake3 = Volley.newRequestQueue(context, 
				"take3");
	    
	    queueForWebUrl = Volley.newRequestQueue(context, 
				"weburl");
	    
	    // Each loader pairs its own queue with the shared cache.
	    mImageLoaderForMainmenu = new ImageLoader( queueForMainmenu, mImageCache);
	    mImageLoaderForContent = new ImageLoader( queueForContent, mImageCache);
	    mImageLoaderForCallTheStaff = new ImageLoader( queueForCallTheStaff, mImageCache);
	    mImageLoaderForMaps = new ImageLoader( queueForMaps, mImageCache);
	    mImageLoaderForTake3 = new ImageLoader( queueForTake3, mImageCache);
		
		
	}

	public void getImage(String key, ImageLoader.ImageListener listener) {
	}

	public ImageLoader getImageLoaderForContent(){
		return mImageLoaderForContent;
	}
	public ImageLoader getImageLoaderForMainmenu(){
		return mImageLoaderForMainmenu;
	}
	
	public ImageLoader getImageLoaderForCallTheStaff(){
		return mImageLoaderForCallTheStaff;
	}
	


	/**
	 * Turns a URL into the decimal text of its String.hashCode(); for example "a" hashes to 97 and
	 * gives key "97", and two different URLs can map to the same key.
	 */
	private String createKey(String url) {
	    return String.valueOf(url.hashCode());
	}

	public RequestQueue getQueueForCallTheStaff() {
		return queueForCallTheStaff;
	}

	public RequestQueue getQueueForContent() {
		return queueForContent;
	}

	public RequestQueue getQueueForHelp() {
		return queueForHelp;
	}

	public RequestQueue getQueueForMainmenu() {
		return queueForMainmenu;
	}

	public RequestQueue getQueueForMaps() {
		return queueForMaps;
	}
	

	public RequestQueue getQueueForTake3() {
		return queueForTake3;
	}

	public RequestQueue getQueueForWebUrl() {
		return queueForWebUrl;
	}

	public ImageLoader getImageLoaderForMaps() {
		return mImageLoaderForMaps;
	}
	
	public ImageLoader getImageLoaderForTake3() {
		return mImageLoaderForTake3;
	}

	}
