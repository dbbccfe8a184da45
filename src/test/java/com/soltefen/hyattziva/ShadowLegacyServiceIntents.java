package com.soltefen.hyattziva;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android took implicit service intents from apps that target SDK 20 or lower, as this app does;
 * Robolectric refuses them whatever the target. Registered for every test in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowLegacyServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
