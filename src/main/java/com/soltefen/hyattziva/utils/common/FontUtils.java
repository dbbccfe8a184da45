package com.soltefen.hyattziva.utils.common;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

public class FontUtils {
	public static void setTextViewFont(final TextView txtHeader, final Context ctx) {
		txtHeader.setTypeface(Typefaces.get(ctx, Typeface.BOLD));
	}

	public static void setButtonTextFont(final Button btnTxt, final Context ctx) {
		btnTxt.setTypeface(Typefaces.get(ctx, Typeface.BOLD));
	}
}
