/*
 * Applies one shared bold typeface from Typefaces.get to a TextView or a Button, so both kinds of
 * widget render with the same font.
 */
package com.soltefen.hyattziva.utils.common;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

public class FontUtils {
	public static void setTextViewFont(final TextView textView, final Context ctx) {
		textView.setTypeface(Typefaces.get(ctx, Typeface.BOLD));
	}

	public static void setButtonTextFont(final Button button, final Context ctx) {
		button.setTypeface(Typefaces.get(ctx, Typeface.BOLD));
	}
}
