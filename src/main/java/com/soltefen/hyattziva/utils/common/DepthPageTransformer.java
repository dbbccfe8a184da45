package com.soltefen.hyattziva.utils.common;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change effect: the page leaving to the left slides out, the one coming from the right
 * fades in from behind while growing to full size.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.75f;

	@Override
	public void transformPage(View view, float position) {
		int pageWidth = view.getWidth();

		if (position < -1 || position > 1) {
			// Off screen.
			view.setAlpha(0);
		} else if (position <= 0) {
			// Moving to the left: the default slide.
			view.setAlpha(1);
			view.setTranslationX(0);
			view.setScaleX(1);
			view.setScaleY(1);
		} else {
			// Coming in from the right: fade, stay in place, and grow.
			view.setAlpha(1 - position);
			view.setTranslationX(pageWidth * -position);
			float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
		}
	}
}
