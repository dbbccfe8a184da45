package com.soltefen.hyattziva.utils.common;

import android.content.Context;
import android.graphics.Typeface;

public class Typefaces {

	/**
	 * The app's text face in the given style (Typeface.NORMAL, BOLD, ...).
	 */
	public static Typeface get(Context c, int style) {
		return Typeface.defaultFromStyle(style);
	}
}
