/*
 * Opens the movie list in the phone main activity and checks the details dialog, genre filtering,
 * starting playback, and pending requests when the screen goes away. Setup and several tests wait
 * through await, which idles the main looper and polls a condition. The list is measured and laid
 * out by hand so that its rows exist as children that can be clicked. Watching needs the login
 * flag in default preferences and a connection set on CustomBroadcastReceiver; before these are
 * set, the tap opens the login activity instead.
 */
package com.soltefen.hyattziva.ui.home.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.soltefen.hyattziva.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.soltefen.hyattziva.model.phone.Movie;
import com.soltefen.hyattziva.ui.ImageCacheManager;
import com.soltefen.hyattziva.ui.phone.MainActivityPhone;
import com.soltefen.hyattziva.utils.common.CustomBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** Needs the backend stand-in: bash stubs/servers.sh start */
@RunWith(RobolectricTestRunner.class)
public class Take3FragmentPhoneTest {

    private ActivityController<MainActivityPhone> controller;
    private MainActivityPhone host;
    private ListView list;

    /**
     * Makes up to 200 attempts with a 50 ms sleep between them. Each attempt idles the main looper
     * first so that posted work runs before the check. Returns the first non-null result, or null
     * once the attempts run out.
     */
    static <T> T await(Activity host, Callable<T> what) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(host.getMainLooper()).idle();
            T t = what.call();
            if (t != null) return t;
            Thread.sleep(50);
        }
        return null;
    }

    @Before
    public void openMovies() throws Exception {
        controller = Robolectric.buildActivity(MainActivityPhone.class).setup();
        host = controller.get();
        host.onFragmentTransactionPhone(null, "TAKE3", "Movies", ""); // the TAKE3 tile
        // The fragment transaction is committed asynchronously, so pending transactions are run
        // before the list view is looked up.
        host.getSupportFragmentManager().executePendingTransactions();
        list = host.findViewById(R.id.movie_listview);
        // The adapter appears only after the movies load, so setup waits for it. If the wait times
        // out, later getAdapter calls would fail.
        await(host, () -> list.getAdapter());
        // Robolectric does not lay views out by itself, and a ListView creates child rows only
        // during layout. Without this 480 by 800 pass, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /**
     * Reads the bound Movie model rather than the row view, so assertions compare against the data
     * the adapter holds.
     */
    private Movie row(int i) {
        return (Movie) list.getAdapter().getItem(i);
    }

    @Test
    public void watchNowPlaysTheMovieAfterItsDetails() throws Exception {
        View first = list.getChildAt(0);
        first.findViewById(R.id.imageViewPhone).performClick();
        // Tapping the poster opens a dialog; the most recent dialog is taken as the movie's
        // details.
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(row(0).getmTitle(), ((TextView) details.findViewById(R.id.movie_title)).getText().toString());
        details.dismiss();

        first.findViewById(R.id.watchNow).performClick();
        // Before the login flag is set, watching starts the login activity rather than the player.
        assertEquals("com.soltefen.hyattziva.ui.phone.LoginActivityPhone",
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean(host.getString(R.string.pref_login_flag_key), true).commit();
        CustomBroadcastReceiver.setCurrentConnection("WIFI");
        first.findViewById(R.id.watchNow).performClick();
        // The play request finishes asynchronously, so the started activity is polled for. The
        // player receives the video location built from the movie id, followed by the title.
        Intent player = await(host, () -> shadowOf(host).getNextStartedActivity());
        assertEquals(PlayerActivityPhone.class.getName(), player.getComponent().getClassName());
        assertEquals(Arrays.asList("http://video.example/media/" + row(0).getmId() + ".mp4", row(0).getmTitle()),
                player.getStringArrayListExtra("MOVIE_DATA"));
    }

    @Test
    public void genresGroupTheMoviesAndMoreListsTheRest() throws Exception {
        // There are five genre buttons, and the last one opens a menu of further genres.
        assertEquals(Arrays.asList("ALL", "Action", "Comedy", "Documentary", "More..."),
                Arrays.asList(text(R.id.btn1), text(R.id.btn2), text(R.id.btn3), text(R.id.btn4), text(R.id.btn5)));
        // The ALL selection lists all seven movies.
        assertEquals(7, list.getAdapter().getCount());

        host.findViewById(R.id.btn2).performClick();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(row(i).getmGenres().contains("Action"));
        }

        host.findViewById(R.id.btn5).performClick();
        // The overflow popup starts with Drama and has Romance third, and its fourth item must be
        // hidden.
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Drama", more.getMenu().getItem(0).getTitle().toString());
        assertEquals("Romance", more.getMenu().getItem(2).getTitle().toString());
        assertFalse(more.getMenu().getItem(3).isVisible());
        // Choosing a menu item is simulated through its listener, and the list must narrow to the
        // two Romance movies.
        shadowOf(more).getOnMenuItemClickListener().onMenuItemClick(more.getMenu().getItem(2));
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(row(0).getmGenres().contains("Romance") && row(1).getmGenres().contains("Romance"));
    }

    @Test
    public void aFailedPlayRequestOpensNoPlayer() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean(host.getString(R.string.pref_login_flag_key), true).commit();
        CustomBroadcastReceiver.setCurrentConnection("WIFI");
        // Setting the first movie's id to 999 makes its play request fail. The wait dialog must
        // then close, and no player may start.
        row(0).mId = 999;
        list.getChildAt(0).findViewById(R.id.watchNow).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // The lambda returns null while the dialog is showing, so await keeps polling until the
        // dialog closes.
        await(host, () -> wait.isShowing() ? null : wait);
        assertFalse(wait.isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void genresStillAnswerOnceTheScreenComesBack() throws Exception {
        // Takes the activity through pause, stop, restart and resume, then checks that the genre
        // buttons still filter the list.
        controller.pause().stop().restart().resume();
        host.findViewById(R.id.btn2).performClick();
        assertTrue(list.getAdapter().getCount() < 7);
        assertTrue(row(0).getmGenres().contains("Action"));
    }

    @Test
    public void backBeforeTheMoviesArriveDropsTheirAnswer() throws Exception {
        host.onFragmentTransactionPhone(null, "TAKE3", "Movies", "");
        host.getSupportFragmentManager().executePendingTransactions();
        host.onBackPressed();
        // Inspects the Volley queue used for these requests to see whether the movie list request
        // is still queued.
        RequestQueue queue = ImageCacheManager.getInstance().getQueueForTake3();
        final boolean[] pending = new boolean[1];
        // The filter records whether any queued request ends with the movies path but always
        // returns false. As a result cancelAll cancels nothing and only scans the queue.
        RequestQueue.RequestFilter movies = new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                pending[0] |= request.getUrl().endsWith("/rest/movies");
                return false;
            }
        };
        // Each poll resets the flag and scans the queue again. The check passes once no request
        // for the movie list remains queued after the back press.
        assertNotNull(await(host, () -> {
            pending[0] = false;
            queue.cancelAll(movies);
            return pending[0] ? null : Boolean.TRUE;
        }));
    }

    @Test
    public void closingTheScreenWhileAMovieIsAskedForClosesItsWaitDialog() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(host).edit()
                .putBoolean(host.getString(R.string.pref_login_flag_key), true).commit();
        CustomBroadcastReceiver.setCurrentConnection("WIFI");
        List<Runnable> asked = new ArrayList<>();
        // Queued AsyncTask work is collected into the list and never run. This keeps the play
        // request open and its wait dialog showing.
        ShadowPausedAsyncTask.overrideExecutor(asked::add); // the movie's play request waits
        list.getChildAt(0).findViewById(R.id.watchNow).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        // Destroying the activity while the request is still pending must dismiss the dialog.
        controller.pause().stop().destroy();
        assertFalse(wait.isShowing());
    }
}
