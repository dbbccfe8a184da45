/*
 * Replaces Volley 1.0.10's com.android.volley.toolbox.NetworkImageView (target/classes comes before
 * the jar on the class path). The app was built with a changed Volley whose setImageUrl also takes a
 * spinner: it shows while the image loads and is stopped and hidden once the image has loaded or
 * failed. Loading and caching are the served ImageLoader's.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;

public class NetworkImageView extends ImageView {
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url, ImageLoader imageLoader, final ImageView spinner) {
        if (imageContainer != null) {
            if (imageContainer.getRequestUrl() != null && imageContainer.getRequestUrl().equals(url)
                    && imageContainer.getBitmap() != null) {
                stop(spinner);
                return;
            }
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        setImageBitmap(null);
        if (TextUtils.isEmpty(url)) {
            stop(spinner);
            return;
        }
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                    stop(spinner);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                stop(spinner);
            }
        });
    }

    private static void stop(ImageView spinner) {
        if (spinner != null) {
            spinner.clearAnimation();
            spinner.setVisibility(View.GONE);
        }
    }
}
