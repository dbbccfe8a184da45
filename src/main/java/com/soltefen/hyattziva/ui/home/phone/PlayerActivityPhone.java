/*
 * Plays a DRM-protected video in landscape, taking its URI and title from a string list passed to
 * the activity when it is launched. onCreate creates a DrmManagerClient whose error listener turns
 * DRM errors into alert dialogs, requests rights for the asset, and then wires up the VideoView
 * and the on-screen controls. When the player is prepared, playback starts and a SHOW_PROGRESS
 * message on mHandler reschedules itself, refreshing the seek bar and time labels about once a
 * second while the video plays. A tap on the video either shows the control panel or toggles play
 * and pause. A delayed runnable on panelHandler hides the panel again. Timer tasks compare
 * playback against a license expiry read from the DRM constraints, and the lifecycle callbacks
 * save, restore and stop playback.
 */
package com.soltefen.hyattziva.ui.home.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.soltefen.hyattziva.R;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivityPhone extends Activity {

    private LinearLayout controlPanel;
    private RelativeLayout playerLayout;
    /**
     * Position in milliseconds. onPause saves it and onResume seeks back to it.
     */
    private long pausePos;
    /**
     * Carries only the delayed hide-panel runnables. Calling removeCallbacksAndMessages(null) on
     * it therefore cancels a pending auto-hide without touching the progress messages on mHandler.
     */
    private Handler panelHandler = new Handler();

    private ToggleButton zoom_btn;

    public SharedPreferences mPref;

    public VideoView videoView; // video view(for drm content)
    private DrmManagerClient drmManager; // license management

    private String  assetUri;
    private String movieTitle;
    private final static String TAG = "PlayerFragment";
    /**
     * Key looked up in the DRM play constraints. Its value is multiplied by 1000 before it is
     * compared with player positions in milliseconds.
     */
    private String LICENSE_EXPIRY_TIME = "license_expiry_time";
    /**
     * Each start method calls stopTimer before it puts a new Timer here.
     */
    private Timer timer;

    private TextView currentTime = null;
    private TextView endTime = null;

    public static SharedPreferences.Editor edit;
    /**
     * Filled from the MOVIE_DATA extra: index 0 is the asset URI and index 1 is the title.
     */
    ArrayList<String> list;
    /**
     * Shared by stringForTime, which resets it to zero length on each call so the Formatter's
     * output holds only the latest string.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Message codes: handler handles DISPLAY_MESSAGE and mHandler handles SHOW_PROGRESS.
     */
    protected static final int DISPLAY_MESSAGE = 1;
    private static final int SHOW_PROGRESS = 2;
    protected static final int MANAGE_PANEL = 3;

    private SeekBar seekBar;
    /**
     * Set on the first touch-driven progress change and cleared when tracking stops. While it is
     * set, setProgress returns 0 without updating the views, and the progress loop does not
     * reschedule itself.
     */
    private boolean mDragging;
    /**
     * Start time in milliseconds used to log how long preparation took. onResume resets it.
     */
    private long curtime;
    private TextView mTitle;

    private ImageButton mediaPlayPauseCircle = null;
    private ImageButton mediaPlayPause = null;
    private ImageButton mediaRew = null;
    private ImageButton mediaFwd = null;
    // Manage device conditions Phone or Tablet
    boolean isTabletSure = false;
    private boolean isVedioComplete = false;


    /**
     * Buffering indicator. It is hidden when playback starts or resumes and shown again in
     * onResume.
     */
    private static ProgressBar progressDialog;

    /**
     * Bound to the main thread's looper, so timer threads can show alert dialogs by sending
     * DISPLAY_MESSAGE with the text as obj.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            // Only DISPLAY_MESSAGE is acted on; any other code is ignored.
            if (msg.what == DISPLAY_MESSAGE) {
                displayAlert(msg.obj.toString());
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        display.getHeight(); // deprecated
        // Locks the screen to landscape, allowing either landscape direction by sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        mPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        edit = mPref.edit();
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // A device that reports no telephony radio is treated as a tablet.
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            this.isTabletSure = true;
        } else {
            this.isTabletSure = false;
        }
        Bundle b = getIntent().getExtras();
        boolean tabletSize = getResources().getBoolean(R.bool.isTablet);
        Log.i(TAG, "tabletSize: " + tabletSize + ", isTabletSure: " + isTabletSure);
        // The MOVIE_DATA list must hold at least two entries; a shorter list makes the get calls
        // below throw IndexOutOfBoundsException.
        list = b.getStringArrayList("MOVIE_DATA");
        assetUri = list.get(0);
        movieTitle = list.get(1);
        if(assetUri == null){
            Log.e(TAG, "assetUri is null ---------------------->" + assetUri);
            finish();
        }
        setContentView(R.layout.player_phone);
        Log.w(TAG, "ASSET_URL: " + assetUri);
        long onCreateTime = System.currentTimeMillis();
        Log.i("onCreate before", "timeafer:" + onCreateTime);
        videoView = (VideoView) findViewById(R.id.videoView);
        mTitle = (TextView) findViewById(R.id.movie_title);
        // The DRM client and its listeners must exist before acquireLicense, which calls
        // acquireRights on drmManager.
        intialiseDrmManager();
        acquireLicense();
        Log.i(TAG, "tabletSize: " + tabletSize + ", isTabletSure: " + isTabletSure);
        curtime = System.currentTimeMillis();
        progressDialog = (ProgressBar)findViewById(R.id.buffuring);
        controlPanel = (LinearLayout) findViewById(R.id.bottom_panel);
        // Set up the video view and controls on the main thread.
        threadToOnPrepareListener();
        Log.i("onCreate time:", "timeafter:" + (System.currentTimeMillis() - onCreateTime));
    }

    /**
     * onCreate runs on the UI thread, so runOnUiThread executes this Runnable at once rather than
     * queueing it.
     */
    private void threadToOnPrepareListener() {
        runOnUiThread(new Runnable() {

            public void run() {
                try {

                    // Starts asynchronous preparation. The prepared listener below uses seekBar
                    // and mediaPlayPause, which are looked up later in this same run.
                    videoView.setVideoURI(Uri.parse(assetUri));
                    mTitle.setText(movieTitle);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        // Touch and seek listeners are attached only here, so taps on the video
                        // and seek-bar drags do nothing before the player is ready.
                        public void onPrepared(MediaPlayer mp) {
                            Log.i("onPrepared", "timeafer:" + System.currentTimeMillis());
                            videoView.start();
                            progressDialog.setVisibility(View.GONE);
                            Log.i("onPrepare end ready for play", "timetaken seconds:" + ((System.currentTimeMillis() - curtime) / 1000));
                            videoView.requestFocus();

                            videoView.setKeepScreenOn(true); // stops our screen from dimming

                            videoView.setOnTouchListener(onTouchListener);
                            seekBar.setOnSeekBarChangeListener(mSeekListener);
                            // This first SHOW_PROGRESS starts the self-rescheduling refresh in
                            // mHandler.
                            mHandler.sendEmptyMessage(SHOW_PROGRESS);
                            mediaPlayPause.setBackgroundResource(android.R.drawable.ic_media_pause);
                            controlPanel.setVisibility(View.VISIBLE);
                        }
                    });
                    getWindow().setFormat(PixelFormat.TRANSPARENT);
                    mFormatBuilder = new StringBuilder();
                    // Formats into mFormatBuilder using the device's default locale.
                    mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
                    endTime = (TextView) findViewById(R.id.endTime);
                    currentTime = (TextView) findViewById(R.id.currentTime);
                    playerLayout = (RelativeLayout) findViewById(R.id.linearLayout3);
                    seekBar = (SeekBar) findViewById(R.id.videoProgress);
                    mediaPlayPause = (ImageButton) findViewById(R.id.mediaPlayPause);
                    mediaPlayPause.setOnClickListener(onMedia);
                    zoom_btn = (ToggleButton) findViewById(R.id.btn_zoom);
                    zoom_btn.setOnClickListener(onMedia);
                    mediaPlayPauseCircle = (ImageButton) findViewById(R.id.play_circle);
                    mediaPlayPauseCircle.setOnClickListener(onMedia);
                    mediaFwd = (ImageButton) findViewById(R.id.mediaFwd);
                    mediaFwd.setOnClickListener(onMedia);
                    mediaRew = (ImageButton) findViewById(R.id.mediaRew);
                    mediaRew.setOnClickListener(onMedia);

                    // Stop playback once the video reaches the end.
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        public void onCompletion(MediaPlayer mp) {
                            Log.i("onCompletion:", "timeafer complet:" + System.currentTimeMillis());
                            if(mp!=null) {
                                Log.d(TAG, "MediaPlayer: is released");
                                videoView.stopPlayback();
                            }
                        }
                    });

                       // Returning false leaves the error unhandled, so VideoView's default error
                       // handling still runs after the log line.
                       videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                              public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                  Log.e(TAG, "what: "+ what +" & extra: "+extra);
                                  return false;
                              }
                     });

                } catch (IllegalArgumentException  e) {
                    Log.i(TAG,
                            "========== IllegalArgumentException ===========");
                    e.printStackTrace();
                }catch (IllegalStateException e) {
                    Log.i(TAG,
                            "========== IllegalStateException ===========");
                    e.printStackTrace();
                }catch (Exception e) {
                    Log.i(TAG,
                            "========== IOException ===========");
                    e.printStackTrace();
                }
            }
        });
    }
        /**
         * Builds a rights-acquisition request for the DRM MIME type, keyed by server URI, asset
         * URI, device ID and portal. acquireRights returns a status code that is not checked here;
         * failures arrive through the error listener set in intialiseDrmManager.
         */
        private void acquireLicense() {
        // This local variable shadows the curtime field, so timing the license request does not
        // disturb the prepare timing.
        long curtime = System.currentTimeMillis();
        Log.i("acquireLicense", "timebefore:" + curtime);
        DrmInfoRequest drmRequest = new DrmInfoRequest(DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, Take3DRMSettings.WIDEVINE_MIME_TYPE);

        drmRequest.put("WVDRMServerKey", Take3DRMSettings.DRM_SERVER_URI);
        drmRequest.put("WVAssetURIKey", assetUri);
        drmRequest.put("WVDeviceIDKey", Take3DRMSettings.DEVICE_ID);
        drmRequest.put("WVPortalKey", "YOUR_PORTAL_ID");
        drmManager.acquireRights(drmRequest);
        Log.i("acquireLicense", "timeafer:" + System.currentTimeMillis());
        Log.w("acquireLicense", "timetaken milli seconds:" + (System.currentTimeMillis() - curtime));

    }


    /**
     * The event and info listeners take no action for any case. Only the error listener has an
     * effect: it maps each known error type to an alert message.
     */
    private void intialiseDrmManager() {
        drmManager = new DrmManagerClient(this);

        drmManager.setOnEventListener(new DrmManagerClient.OnEventListener() {
            public void onEvent(DrmManagerClient client, DrmEvent event) {

                switch (event.getType()) {
                    case DrmEvent.TYPE_DRM_INFO_PROCESSED:

                        break;

                }
            }
        });

        drmManager.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
            public void onInfo(DrmManagerClient client, DrmInfoEvent event) {

                switch (event.getType()) {
                    case DrmInfoEvent.TYPE_ALL_RIGHTS_REMOVED:

                        break;

                    case DrmInfoEvent.TYPE_RIGHTS_INSTALLED:

                        break;

                    case DrmInfoEvent.TYPE_ACCOUNT_ALREADY_REGISTERED:
                        break;

                    case DrmInfoEvent.TYPE_REMOVE_RIGHTS:

                        break;

                    case DrmInfoEvent.TYPE_RIGHTS_REMOVED:

                        break;

                    case DrmInfoEvent.TYPE_WAIT_FOR_RIGHTS:

                        break;

                }
            }
        });


        drmManager.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
            @Override
            public void onError(DrmManagerClient client, DrmErrorEvent event) {
                switch (event.getType()) {
                    case DrmErrorEvent.TYPE_NOT_SUPPORTED: {
                        displayAlert("Not Supported");
                        break;
                    }
                    case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION: {
                        displayAlert("No Internet Connetion");
                        break;
                    }
                    case DrmErrorEvent.TYPE_OUT_OF_MEMORY: {
                        displayAlert("Out of Memory");
                        break;
                    }
                    case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED: {
                        displayAlert("DRM Failed");
                        break;
                    }
                    case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED: {
                        displayAlert("Rights Removed");
                        break;
                    }
                    case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED: {
                        displayAlert("No Rights Installed");
                        break;
                    }
                    case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED: {
                        displayAlert("Renew Rights Not Allowed");
                        break;
                    }
                    // Any unlisted error type is logged with its message and shown as a generic
                    // alert.
                    default: {
                        Log.e(TAG, "default: "+ event.getMessage());
                        displayAlert("Unknown Error");
                        break;
                    }
                }

            }
        });
    }

    /**
     * The dialog's OK button only dismisses it. This must run on a thread with a looper, which is
     * why the timer tasks route messages through handler.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Checks once a second, starting immediately, whether playback has passed the license expiry.
     * For example, a constraint value of 600 gives 600000 ms, so once the position exceeds ten
     * minutes playback stops and the "Movie has expired" alert is posted.
     */
    private void startLicenseExpiryTimer() {
        stopTimer();

        final long licenseExpiryTime = getLicenseExpiryTime(assetUri) * 1000;

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                try {
                    // get the current playing movie position
                    if (videoView.getCurrentPosition() > licenseExpiryTime) {
                        videoView.stopPlayback();
                        Message message = Message.obtain(handler, DISPLAY_MESSAGE,
                                "Movie has expired");
                        message.sendToTarget();
                        // cancel() ends only this task; the Timer object stays in the field until
                        // stopTimer runs.
                        cancel();
                    }
                } catch (Exception e) {
                    cancel();
                    e.printStackTrace();
                }
            }
        };

        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    /**
     * Returns the value of the LICENSE_EXPIRY_TIME key from the PLAY constraints, or 0 when that
     * key is absent. A result of 0 makes both timer checks treat any positive position or duration
     * as past expiry. A non-numeric value makes parseLong throw NumberFormatException.
     */
    private long getLicenseExpiryTime(String uri) {
        ContentValues values = drmManager.getConstraints(uri, DrmStore.Action.PLAY);
        Set<String> keys = values.keySet();
        long time = 0;
        for (String key : keys) {
            if (key.equals(LICENSE_EXPIRY_TIME)) {
                String value = values.get(key).toString();
                time = Long.parseLong(value);
                break;
            }
        }
        return time;
    }

    /**
     * Polls once a second until the player reports a positive duration, which happens once it is
     * prepared. It then warns if the movie is longer than the license allows and hands over to
     * startLicenseExpiryTimer. For example, a 5400000 ms movie with an expiry of 3600 gives
     * 5400000 > 3600000, so the warning is shown.
     */
    private void startDurationCheck() {
        stopTimer();

        final long licenseExpiryTime = getLicenseExpiryTime(assetUri) * 1000;

        TimerTask durationTask = new TimerTask() {

            @Override
            public void run() {
                long duration = videoView.getDuration();

                if (duration > 0) {
                    if (duration > licenseExpiryTime) {
                        // license will expire before the movies finishes playing
                        Message message = Message.obtain(handler, DISPLAY_MESSAGE,
                                "License will expire soon");
                        message.sendToTarget();
                    }
                    // Cancels this polling task before the expiry timer replaces it.
                    // startLicenseExpiryTimer's own stopTimer call then cancels this task's Timer.
                    cancel();
                    startLicenseExpiryTimer();
                }

            }
        };

        timer = new Timer();
        timer.scheduleAtFixedRate(durationTask, 0, 1000);
    }

    /**
     * Clearing the field makes repeated calls harmless.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the current position so mHandler can align its next tick to it. Returns 0 while the
     * user is dragging the seek bar or when there is no VideoView. The bar is scaled to 0–1000:
     * for example, position 30000 with duration 120000 gives 1000*30000/120000 = 250.
     */
    private int setProgress() {
        if (videoView == null || mDragging) {
            return 0;
        }

        int position = videoView.getCurrentPosition();

        int duration = videoView.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }

        }

        if (endTime != null) {
            endTime.setText(stringForTime(duration));
        }

        if (endTime != null) {
            currentTime.setText(stringForTime(position));
        }
        // The first refresh that finds the player running hides the buffering bar and sends one
        // more SHOW_PROGRESS.
        if(videoView.isPlaying() && progressDialog.getVisibility() == View.VISIBLE){
            progressDialog.setVisibility(View.GONE);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
        return position;
    }

    /**
     * Shows hours only when there is at least one hour. For example, 3725000 ms is 3725 s, giving
     * 1:02:05, while 65000 ms gives 01:05.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
                .toString() : mFormatter.format("%02d:%02d", minutes, seconds)
                .toString();
    }

    /**
     * Leaves the centre circle visible while paused; no auto-hide is scheduled here.
     */
    public void setPlayIcon() {
        mediaPlayPause.setBackgroundResource(android.R.drawable.ic_media_play);
        mediaPlayPauseCircle.setBackgroundResource(R.drawable.play_circle);
        mediaPlayPauseCircle.setVisibility(View.VISIBLE);
    }

    /**
     * Schedules the panel to hide itself now that playback is running.
     */
    public void setPauseIcon() {
        mediaPlayPause.setBackgroundResource(android.R.drawable.ic_media_pause);
        mediaPlayPauseCircle.setBackgroundResource(R.drawable.pause_circle);
        managePanels();
    }

    /**
     * Hides the panels after 10000 ms. Earlier posts are not removed here, so several pending
     * hides can exist; the touch listener clears them before showing the panel again.
     */
    private void managePanels() {
        panelHandler.postDelayed(new Runnable() {
            public void run() {
                clearPanels();
            }
        }, 10000);
    }

    private void clearPanels() {
        controlPanel.setVisibility(View.GONE);
        mediaPlayPauseCircle.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
    }

    /**
     * When checked, the player fills the full height and the display width. When unchecked, it
     * falls back to fixed layout sizes of 720 by 480 pixels.
     */
    public void zoom() {
        if (zoom_btn.isChecked()) {
            Display display = getWindowManager().getDefaultDisplay();
            playerLayout.getLayoutParams().height = LayoutParams.MATCH_PARENT;
            playerLayout.getLayoutParams().width = display.getWidth();
            playerLayout.requestLayout();
            seekBar.requestLayout();
        } else {
            playerLayout.getLayoutParams().height = 480;
            playerLayout.getLayoutParams().width = 720;
            playerLayout.requestLayout();
            controlPanel.requestLayout();
            seekBar.requestLayout();
        }
    }


    private void mPlay() {
        videoView.start();
        setPauseIcon();
    }

    private void mPause() {
        videoView.pause();
        setPlayIcon();
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }

        // A touch-driven change seeks to duration*progress/1000; for example, duration 120000 with
        // progress 250 seeks to 30000. A change made by setProgress hides the buffering bar if the
        // video is playing and sends another SHOW_PROGRESS.
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromtouch) {
            if (fromtouch) {
                mDragging = true;

                if (videoView == null) {
                    return;
                }

                long duration = videoView.getDuration();
                long newposition = (duration * progress) / 1000L;
                videoView.seekTo((int) newposition);
                if (currentTime != null) {
                    currentTime
                            .setText(stringForTime((int) newposition));
                }

            } else {
                if((videoView != null && videoView.isPlaying())){
                    progressDialog.setVisibility(View.GONE);
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }
            }

        }

        // Ends dragging and restarts the refresh loop that mDragging had halted.
        public void onStopTrackingTouch(SeekBar bar) {
            mDragging = false;
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    /**
     * Dispatches on the clicked view's ID. The play/pause button and the centre circle toggle
     * playback in the same way. Forward and rewind seek 5000 ms from the current position.
     */
    private View.OnClickListener onMedia = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.mediaPlayPause) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    setPlayIcon();
                } else {
                    videoView.start();
                    setPauseIcon();
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }

            } else if (id == R.id.mediaFwd) {
                int posFwd = videoView.getCurrentPosition();
                posFwd += 5000;
                videoView.seekTo(posFwd);
                mHandler.sendEmptyMessage(SHOW_PROGRESS);

            } else if (id == R.id.mediaRew) {
                int posRew = videoView.getCurrentPosition();
                posRew -= 5000;
                videoView.seekTo(posRew);
                mHandler.sendEmptyMessage(SHOW_PROGRESS);

            } else if (id == R.id.play_circle) {
                if (videoView.isPlaying()) {
                    videoView.pause();

                    setPlayIcon();
                } else {
                    videoView.start();
                    setPauseIcon();
                    mHandler.sendEmptyMessage(SHOW_PROGRESS);
                }

            } else if (id == R.id.btn_zoom) {
                zoom();

            }
        }
    };

    /**
     * Reschedules itself aligned to the next whole second: a position of 12345 gives a delay of
     * 1000 - 345 = 655 ms. The loop stops when dragging or not playing, and the explicit
     * SHOW_PROGRESS sends elsewhere restart it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            int pos;
            switch (msg.what) {
                case SHOW_PROGRESS:
                    pos = setProgress();
                    if (!mDragging && videoView!= null && videoView.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
            }
        }
    };

    /**
     * A tap while the panel is hidden shows the panel, title and circle, and schedules a new
     * auto-hide. A tap while the panel is visible toggles playback. Pausing cancels the pending
     * hide so the panel stays up while paused. Returning true consumes every touch event.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (controlPanel.getVisibility() == View.GONE) {
                        panelHandler.removeCallbacksAndMessages(null);
                        controlPanel.setVisibility(View.VISIBLE);
                        mediaPlayPauseCircle.setVisibility(View.VISIBLE);
                        mTitle.setVisibility(View.VISIBLE);
                        managePanels();
                    } else {
                        if (videoView.isPlaying()) {
                            panelHandler.removeCallbacksAndMessages(null);
                            mPause();
                        } else {
                            mPlay();
                            mHandler.sendEmptyMessage(SHOW_PROGRESS);
                        }
                    }

                }
            }
            return true;
        }

    };


    /**
     * Saves the position so onResume can seek back to it after the player is paused.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        if (videoView != null) {
            pausePos = videoView.getCurrentPosition();
            videoView.pause();
        }

        super.onPause();
    }

    /**
     * Shows the buffering bar until setProgress sees playback running again. On first launch
     * pausePos is 0, so this seeks to the start.
     */
    @Override
    public void onResume() {
        super.onResume();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if(progressDialog.getVisibility() == View.GONE){
            progressDialog.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
        curtime = System.currentTimeMillis();
        if (videoView != null) {
            videoView.seekTo((int) pausePos);
            videoView.start();
        }
        controlPanel.setVisibility(View.VISIBLE);
    }

    /**
     * stopVideoPlayer also runs from onDestroy when the finishing activity is destroyed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        stopVideoPlayer();
        Log.e(TAG, "onBackPressed");
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVideoPlayer();
    }

    /**
     * Pauses if the video is playing, then stopPlayback releases the media player and stopTimer
     * ends any expiry checks. Nothing is done when videoView is null.
     */
    private void stopVideoPlayer() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            videoView.stopPlayback();
            stopTimer();
        }
    }

    /**
     * Values for the rights request. The device ID is "android_" followed by Build.DEVICE.
     */
    private static class Take3DRMSettings {
        public static String WIDEVINE_MIME_TYPE = "video/wvm";

        public static String DRM_SERVER_URI = "http://license-proxy.example/cgi-bin/GetEMMs.cgi";

        public static String DEVICE_ID = "android_" + android.os.Build.DEVICE;

    }


    @Override
    public void onStart() {
        super.onStart();
    }

}
