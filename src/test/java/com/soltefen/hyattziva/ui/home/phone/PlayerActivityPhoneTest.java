/*
 * Starts the phone player activity with a two-item "MOVIE_DATA" string list, holding the video
 * location and then the title. It checks the controls through Robolectric's video view shadow. The
 * first test drives prepare, forward and rewind, seeking, play and pause, and the auto-hiding
 * bottom panel. The second taps play twice before any prepared callback and checks that the panel
 * still hides after ten seconds.
 */
package com.soltefen.hyattziva.ui.home.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityPhoneTest {

    @Test
    public void playsTheMovieItIsGivenWithWorkingControls() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivityPhone.class)
                .putStringArrayListExtra("MOVIE_DATA",
                        new ArrayList<String>(Arrays.asList("http://take3.tv/assets/7.mp4", "Night Train")));
        PlayerActivityPhone player = Robolectric.buildActivity(PlayerActivityPhone.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.videoView);
        ShadowVideoView shadowVideo = shadowOf(video);

        // The first list item becomes the video URI and the second becomes the title text.
        assertEquals("http://take3.tv/assets/7.mp4", shadowVideo.getVideoURIString());
        assertEquals("Night Train", ((TextView) player.findViewById(R.id.movie_title)).getText().toString());

        // The shadow reports no duration until one is set. Playback here starts only when the
        // prepared listener is invoked by hand.
        shadowVideo.setDuration(60000);
        shadowVideo.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue(video.isPlaying());

        player.findViewById(R.id.mediaFwd).performClick();
        player.findViewById(R.id.mediaFwd).performClick();
        player.findViewById(R.id.mediaRew).performClick();
        // With a 60000 ms duration, two forward taps followed by one rewind must land at 5000 ms.
        assertEquals(5000, video.getCurrentPosition());

        SeekBar seek = player.findViewById(R.id.videoProgress);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
        // The change is reported as coming from the user. Progress 500 must seek to 30000 ms,
        // which is half of the 60000 ms duration.
        assertEquals(30000, video.getCurrentPosition());

        // Pausing must stop playback and also show the play circle overlay.
        player.findViewById(R.id.mediaPlayPause).performClick();
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_circle).getVisibility());

        player.findViewById(R.id.mediaPlayPause).performClick();
        assertTrue(video.isPlaying());
        // Advancing the main looper by ten seconds runs the delayed work that hides the bottom
        // panel after playback resumes.
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, player.findViewById(R.id.bottom_panel).getVisibility());
    }

    @Test
    public void playTappedWhileTheVideoBuffersHidesThePanelLater() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivityPhone.class)
                .putStringArrayListExtra("MOVIE_DATA",
                        new ArrayList<String>(Arrays.asList("http://take3.tv/assets/7.mp4", "Night Train")));
        PlayerActivityPhone player = Robolectric.buildActivity(PlayerActivityPhone.class, intent).setup().get();
        VideoView video = player.findViewById(R.id.videoView);

        // No prepared callback is fired in this test, so both taps happen while the video is
        // unprepared. After the second tap the view must still report playing, and the delayed
        // hide must still run.
        player.findViewById(R.id.mediaPlayPause).performClick();
        player.findViewById(R.id.mediaPlayPause).performClick();
        assertTrue(video.isPlaying());
        shadowOf(player.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, player.findViewById(R.id.bottom_panel).getVisibility());
    }
}
