/*
 * Drives the tablet MainActivityTab on an xlarge landscape configuration into its movie catalogue
 * as served by the backend. openTile polls the menu grid for a tile by title. openActionGrid logs
 * in, sets the connection to WIFI, opens Movies, waits for seven genre buttons, taps the second
 * one (Action), waits for the genre grid's adapter to hold two movies and lays that grid out at
 * 1000 by 600 so its rows exist. Both tests then tap Watch now on the first movie: one expects
 * PlayerActivity to start with that movie's title, and the other expects the wait dialog to close
 * when the activity is destroyed.
 */
package com.soltefen.hyattziva.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.soltefen.hyattziva.utils.common.CustomBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Needs the backend stand-in: bash stubs/servers.sh start */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class Take3FragmentTest {

    /** Waits for the menu grid from the CMS stand-in and taps the tile with that title. */
    static void openTile(MainActivityTab host, String title) throws Exception {
        // Up to 200 passes with 50 ms sleeps gives roughly ten seconds for the tiles to arrive.
        for (int i = 0; i < 200; i++) {
            // Running posted main-thread work each pass lets results from background loading reach
            // the views.
            shadowOf(host.getMainLooper()).idle();
            GridView grid = host.findViewById(R.id.gridview);
            // The grid may not be inflated yet, so a null grid just skips to the next pass.
            for (int j = 0; grid != null && j < grid.getChildCount(); j++) {
                TextView tile = grid.getChildAt(j).findViewById(R.id.title);
                if (tile != null && title.equals(tile.getText().toString())) {
                    grid.performItemClick(grid.getChildAt(j), j, 0);
                    // Runs the fragment change the tap queued, so callers see the new screen at
                    // once.
                    host.getSupportFragmentManager().executePendingTransactions();
                    return;
                }
            }
            Thread.sleep(50);
        }
        // Reached only when no tile with that title showed up in any pass.
        throw new AssertionError("no tile " + title);
    }

    /** Logs in, opens the Movies tile and its Action genre, and lays the genre's grid out. */
    static GridView openActionGrid(MainActivityTab host) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean(host.getString(R.string.pref_login_flag_key), true).commit();
        // The current connection is set to WIFI before any tile is opened.
        CustomBroadcastReceiver.setCurrentConnection("WIFI");
        openTile(host, "Movies");
        LinearLayout genres = host.findViewById(R.id.movieType);
        // Same bounded polling as openTile, waiting for the genre buttons to be added.
        for (int i = 0; i < 200 && genres.getChildCount() == 0; i++) {
            shadowOf(host.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(7, genres.getChildCount());
        // Child 1 must be Action; child 0 is some other genre.
        Button action = (Button) genres.getChildAt(1);
        assertEquals("Action", action.getText().toString());
        action.performClick();
        shadowOf(host.getMainLooper()).idle();
        GridView grid = null;
        // Up to 50 idles with no sleep, until the grid exists and has an adapter.
        for (int i = 0; i < 50 && (grid == null || grid.getAdapter() == null); i++) {
            shadowOf(host.getMainLooper()).idle();
            grid = host.findViewById(R.id.gridviewMovie);
        }
        assertEquals(2, grid.getAdapter().getCount());
        // Robolectric does not lay views out by itself, and a GridView creates its child rows only
        // during layout, so without this getChildAt(0) would be null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 600);
        return grid;
    }

    @Test
    public void genreGridWatchNowOpensTheTabletPlayer() throws Exception {
        MainActivityTab host = Robolectric.setupActivity(MainActivityTab.class);
        GridView grid = openActionGrid(host);
        grid.getChildAt(0).findViewById(R.id.watchNow).performClick();
        Intent player = null;
        // Polls because the player intent is started only after the movie's data has come back.
        for (int i = 0; i < 200 && player == null; i++) {
            shadowOf(host.getMainLooper()).idle();
            player = shadowOf(host).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // Index 1 of MOVIE_DATA is the title that PlayerActivity shows.
        assertEquals("Night Run", player.getStringArrayListExtra("MOVIE_DATA").get(1));
    }

    @Test
    public void closingTheScreenWhileAMovieIsAskedForClosesItsWaitDialog() throws Exception {
        ActivityController<MainActivityTab> controller = Robolectric.buildActivity(MainActivityTab.class).setup();
        GridView grid = openActionGrid(controller.get());
        List<Runnable> asked = new ArrayList<>();
        // Queued tasks are collected but never run, so the play request stays pending and its wait
        // dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(asked::add); // the movie's play request waits
        grid.getChildAt(0).findViewById(R.id.watchNow).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // Destroying the activity while the request is pending must dismiss the dialog.
        controller.pause().stop().destroy();
        assertFalse(wait.isShowing());
    }
}
