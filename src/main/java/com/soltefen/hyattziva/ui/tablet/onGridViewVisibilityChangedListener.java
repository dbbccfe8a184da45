/*
 * Callback that receives true or false when a grid view's visibility changes.
 */
package com.soltefen.hyattziva.ui.tablet;

public interface onGridViewVisibilityChangedListener {


	void onGridViewVisibilityChanged(boolean isVisible);
}
