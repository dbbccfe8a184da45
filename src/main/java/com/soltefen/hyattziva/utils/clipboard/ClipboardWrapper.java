package com.soltefen.hyattziva.utils.clipboard;

import android.content.Context;

/**
 * Puts text on the system clipboard; Clipboard1 does it through the platform ClipboardManager.
 */
public abstract class ClipboardWrapper {

	protected abstract void setContext(Context context);

	public abstract void setText(String label, String text);
}
