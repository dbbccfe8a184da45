package com.soltefen.hyattziva.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Test helper for the content screens: starts a main activity until its menu grid shows tiles from
 * the backend stand-in, opens a tile as a tap does, and runs the main looper until a condition holds.
 */
public final class ContentHost {

	private ContentHost() {
	}

	/** The activity, created and resumed, once its menu grid shows the first tile. */
	public static <T extends Activity> T launch(Class<T> activity) {
		final T a = Robolectric.buildActivity(activity).setup().get();
		waitUntil(() -> a.findViewById(0) != null);
		return a;
	}

	/** Taps the menu tile of the given topic, on whichever page it is. */
	public static void open(Activity a, int topic) {
		View tile = a.findViewById(topic);
		AbsListView grid = (AbsListView) tile.getParent();
		int position = grid.getFirstVisiblePosition() + grid.indexOfChild(tile);
		grid.performItemClick(tile, position, grid.getItemIdAtPosition(position));
	}

	/** Runs the main looper, in steps of 20 ms, until the condition holds (20 s at most). */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until a TextView under root shows the text, and returns it. */
	public static TextView waitForText(final View root, final String text) {
		waitUntil(() -> findText(root, text) != null);
		return findText(root, text);
	}

	/** The first view under root that is a TextView showing text, or null. */
	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Routes this JVM's connections through a closed port, as if the backend were down, or back again. */
	public static void backendDown(boolean down) {
		ProxySelector.setDefault(!down ? DIRECT : new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	private static final ProxySelector DIRECT = ProxySelector.getDefault();
}
