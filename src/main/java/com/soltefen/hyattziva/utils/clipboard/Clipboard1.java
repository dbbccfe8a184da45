/*
 * Adapts the older android.text ClipboardManager to ClipboardWrapper; setContext must run first to
 * fetch the clipboard service, and setText then copies plain text, ignoring the label.
 */
package com.soltefen.hyattziva.utils.clipboard;

import android.content.Context;
import android.text.ClipboardManager;

public class Clipboard1 extends ClipboardWrapper {
	private ClipboardManager clipboardManager;

	@Override
	protected void setContext(Context context) {
		clipboardManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Override
	public void setText(String label, final String text) {
		clipboardManager.setText(text);
	}
}
