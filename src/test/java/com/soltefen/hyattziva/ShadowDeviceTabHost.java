package com.soltefen.hyattziva;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and puts their indicators on the TabHost
 * itself, outside the TabWidget, so the tab bar takes no room and its tabs can't be tapped. This
 * shadow and its TabSpec one implement nothing: it takes that one's place, and the platform's TabHost runs as on a
 * device. Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowDeviceTabHost extends ShadowViewGroup {

    /** Likewise for the tab specs, whose indicators and contents Robolectric's shadow keeps to itself. */
    @Implements(TabHost.TabSpec.class)
    public static class ShadowDeviceTabSpec {
    }
}
