/*
 * Runs PlayerActivity with a plain Application on a large landscape configuration, passing the
 * movie as the string list extra MOVIE_DATA, with the video URI at index 0 and the title at index
 * 1. The first test checks that the VideoView gets the URI and the title is shown, that playback
 * starts once the prepared callback fires, that linearLayout3 is 90% of the screen width, and that
 * home finishes the activity. The second test taps play twice before any prepared callback and
 * checks that the bottom panel is gone after ten seconds of main-looper time.
 */
package com.soltefen.hyattziva.ui.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.soltefen.hyattziva.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "large-land")
public class PlayerActivityTest {

    @Test
    public void showsTheMovieOnTheTabletAndHomeClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putStringArrayListExtra("MOVIE_DATA",
                        new ArrayList<String>(Arrays.asList("http://take3.tv/assets/7.mp4", "Night Train")));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.videoView);

        assertEquals("http://take3.tv/assets/7.mp4", shadowOf(video).getVideoURIString());
        assertEquals("Night Train", ((TextView) player.findViewById(R.id.contentTitle)).getText().toString());
        // Robolectric's VideoView never prepares on its own, so the test fires the captured
        // listener itself.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());
        int screenWidth = player.getWindowManager().getDefaultDisplay().getWidth();
        // The cast truncates, so a 1000 px display would give 900, and a 1001 px display would
        // give 900 from 900.9.
        assertEquals((int) (screenWidth * 0.9f), player.findViewById(R.id.linearLayout3).getLayoutParams().width);

        player.findViewById(R.id.home_container).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void playTappedWhileTheVideoBuffersHidesThePanelLater() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putStringArrayListExtra("MOVIE_DATA",
                        new ArrayList<String>(Arrays.asList("http://take3.tv/assets/7.mp4", "Night Train")));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.videoView);

        player.findViewById(R.id.play_circle).performClick();
        // Two taps arrive while the video is unprepared; playing must still be true afterwards.
        player.findViewById(R.id.play_circle).performClick();
        assertTrue(video.isPlaying());
        // Advancing the main looper by ten seconds runs any delayed posts, such as one that hides
        // the panel.
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, player.findViewById(R.id.bottom_panel).getVisibility());
    }
}
