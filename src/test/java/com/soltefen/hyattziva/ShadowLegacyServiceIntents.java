package com.soltefen.hyattziva;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android took implicit service intents from apps that target SDK 20 or lower, as this app does;
 * Robolectric refuses them whatever the target. Registered for every test in robolectric.properties.
 * stopService also answers true, as Android does, when the service it names is running (by its class,
 * whatever intent started it); Robolectric only matches an equal intent that was started.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowLegacyServiceIntents extends ShadowContextImpl {
    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }

    @Implementation
    @Override
    protected boolean stopService(Intent name) {
        Context app = RuntimeEnvironment.getApplication();
        ResolveInfo resolved = name.getComponent() == null ? app.getPackageManager().resolveService(name, 0) : null;
        String cls = name.getComponent() != null ? name.getComponent().getClassName()
                : resolved != null ? resolved.serviceInfo.name : null;
        boolean running = false;
        for (ActivityManager.RunningServiceInfo service
                : ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            running |= service.service.getClassName().equals(cls);
        }
        return super.stopService(name) | running;
    }
}
