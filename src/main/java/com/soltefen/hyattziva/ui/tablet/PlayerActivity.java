/*
 * Plays one DRM-protected video from a URI passed in the intent, with on-screen transport
 * controls, a seek bar and a zoom toggle. onCreate reads the URI and title from the "MOVIE_DATA"
 * list, builds a DrmManagerClient, requests rights for the asset, then wires the VideoView and
 * buttons. onPrepared starts playback and the SHOW_PROGRESS loop in mHandler, which refreshes the
 * seek bar and time labels about once a second. Touches and button clicks share the play state,
 * the control panel's visibility and panelHandler, whose delayed runnable hides the panels after
 * ten seconds. DRM errors and timer messages are shown through displayAlert as dialogs on the UI
 * thread.
 */
package com.soltefen.hyattziva.ui.tablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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

public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	
	/**
	 * Key searched for in the play constraints; its value is read as seconds, since both callers
	 * multiply it by 1000.
	 */
	private String LICENSE_EXPIRY_TIME = "license_expiry_time";

	/**
	 * Fixed values placed into the rights-acquisition request built by acquireLicense.
	 */
	private static class Take3DRMSettings {

        public static String WIDEVINE_MIME_TYPE = "video/wvm";

        public static String DRM_SERVER_URI = "http://wvproxy.example/cgi-bin/GetEMMs.cgi";

        /**
         * The device id is the build's device name with a fixed prefix.
         */
        public static String DEVICE_ID = "android_" + Build.DEVICE;
    }
	
	private static final String TAG = "PlayerActivity";
	protected static final int DISPLAY_MESSAGE = 1;
	protected static final int MANAGE_PANEL = 3;
	private DrmManagerClient drmManager;
	private VideoView videoView;
	private String assetUri;
	private String movieTitle;
	/**
	 * Position in milliseconds saved by onPause and passed to seekTo by onResume.
	 */
	private long pausePos;
	private TextView currentTime = null;
	private TextView endTime = null;
	private ImageButton mediaPlayPauseCircle = null;
	private ImageButton mediaPlayPause = null;
	private ImageButton mediaRew = null;
	private ImageButton mediaFwd = null;
	private ToggleButton zoom_btn;
	private LinearLayout controlPanel, homeContainer;
	private TextView mTitle,contentTitle;
	private boolean isZoomChecked = false;
	private RelativeLayout.LayoutParams params;
	private RelativeLayout playerLayout,hdrTop;
	private Window window ;
	private Display display;
	private int width,height;
	/**
	 * True when the telephony service reports no phone radio; zoom() uses it to choose tabletZoom
	 * or smartDeviceZoom, independently of the isTablet resource that picks the layout.
	 */
	boolean isTabletSure = false;
	/**
	 * Carries only the delayed panel-hiding runnable, so removeCallbacksAndMessages(null) on it
	 * cancels a pending hide without affecting mHandler.
	 */
	private Handler panelHandler = new Handler();
	ArrayList<String> list ;
	/**
	 * Shared by both license checks; stopTimer cancels whichever one is running before a new one
	 * is scheduled.
	 */
	private Timer timer;
	private static ProgressBar progressDialog;
	/**
	 * Start time in milliseconds for the load-time log in onPrepared; onResume resets it.
	 */
	private long curtime;
	private static final int SHOW_PROGRESS = 2;
	/**
	 * One reused buffer for stringForTime; mFormatter appends into this builder.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;
	private SeekBar seekBar;
	/**
	 * True while the user drags the seek bar; setProgress and the progress loop stand still
	 * meanwhile.
	 */
	private boolean mDragging;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		display = getWindowManager().getDefaultDisplay();
		height = display.getHeight();
		width = display.getWidth();
		TelephonyManager telMan = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Devices without a voice radio report PHONE_TYPE_NONE and are treated as tablets.
		int deviceType = telMan.getPhoneType(); 
		if(deviceType == TelephonyManager.PHONE_TYPE_NONE){
			isTabletSure=true;
		}else{
			isTabletSure=false;
		}
		Bundle b = (getIntent().getExtras());
		boolean tabletSize = getResources().getBoolean(R.bool.isTablet); 
		// The list must hold at least two entries: index 0 is the asset URI and index 1 the title.
		list=b.getStringArrayList("MOVIE_DATA");
		assetUri=list.get(0);
		movieTitle=list.get(1);
		if(tabletSize){
			setContentView(R.layout.player_tablet);
		}else{
			setContentView(R.layout.player_phone);
		}
		// Reused by minimumPlayerSize each time the tablet layout leaves zoom.
		params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		
		if(tabletSize){
			playerLayout = (RelativeLayout)findViewById(R.id.linearLayout3);
			hdrTop=(RelativeLayout)findViewById(R.id.hdrTop);
			mTitle = (TextView)findViewById(R.id.movie_title);
			contentTitle = (TextView)findViewById(R.id.contentTitle);
			homeContainer = (LinearLayout)findViewById(R.id.home_container);
			homeContainer.setOnClickListener(onMedia);
			// The tablet layout starts at the reduced, non-zoomed size.
			minimumPlayerSize(params);
		}
		
		Log.w(TAG, "ASSET_URL: " + assetUri);
		videoView = (VideoView)findViewById(R.id.videoView);
		// The client and its listeners are set up before acquireLicense, which calls acquireRights
		// on it, so errors from that request reach displayAlert.
		intialiseDrmManager();
		acquireLicense();
		 curtime = System.currentTimeMillis(); 
			progressDialog = (ProgressBar) findViewById(R.id.buffuring);
			controlPanel = (LinearLayout) findViewById(R.id.bottom_panel);
			threadToOnPrepareListener();
	}//End of onCreate()
	
	
	private void threadToOnPrepareListener() {
		
		// onCreate already runs on the UI thread, so runOnUiThread executes this body at once
		// rather than posting it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try 
				{
					
					// Setting the URI starts preparing the video; the listeners registered in this
					// same pass receive the later callbacks.
					videoView.setVideoURI(Uri.parse(assetUri));
					videoView.setOnPreparedListener(PlayerActivity.this);
					mTitle.setText(movieTitle);
					contentTitle.setText(movieTitle);
					
					getWindow().setFormat(PixelFormat.TRANSPARENT);

					// Created here, before onPrepared starts the progress loop that calls
					// stringForTime.
					mFormatBuilder = new StringBuilder();
					mFormatter = new Formatter( mFormatBuilder, Locale.getDefault());

					endTime = (TextView)findViewById(R.id.endTime);
					currentTime = (TextView)findViewById(R.id.currentTime);
					seekBar = (SeekBar)findViewById(R.id.videoProgress);
					mediaPlayPause = (ImageButton)findViewById(R.id.mediaPlayPause);
					mediaPlayPause.setOnClickListener(onMedia);
					
					zoom_btn=(ToggleButton)findViewById(R.id.btn_zoom);
					zoom_btn.setOnClickListener(onMedia);
					
					mediaPlayPauseCircle = (ImageButton)findViewById(R.id.play_circle);
					mediaPlayPauseCircle.setOnClickListener(onMedia);
					
					mediaFwd = (ImageButton)findViewById(R.id.mediaFwd);
					mediaFwd.setOnClickListener(onMedia);
					
					mediaRew = (ImageButton)findViewById(R.id.mediaRew);
					mediaRew.setOnClickListener(onMedia);
					
					videoView.setOnCompletionListener(PlayerActivity.this);
					
					videoView.setOnErrorListener(PlayerActivity.this);
					
				}
				catch (IllegalArgumentException e1) 
				{
					Log.i("PlayerActivity", "========== IllegalArgumentException ===========");
					e1.printStackTrace();
				}
				catch (IllegalStateException e1)
				{
					Log.i("PlayerActivity", "========== IllegalStateException ===========");
					e1.printStackTrace();
				}
				catch (Exception e)
				{
					Log.i("PlayerActivity", "========== IOException ===========");
					e.printStackTrace();
				}
			  }

		});

	}

	// Starts playback once the video is prepared
		@Override
		public void onPrepared(MediaPlayer mp)
			{
				Log.i("PlayerActivity", " onPrepared timeafer:"+System.currentTimeMillis());
				videoView.start();
				// Hides the buffering indicator shown while the video loaded.
				progressDialog.setVisibility(View.GONE);
				Log.i("onPrepare end ready for play", "timetaken seconds:" + ((System.currentTimeMillis()-curtime)/1000));
				videoView.requestFocus();
				videoView.setKeepScreenOn(true);
				videoView.setOnTouchListener(onTouchListener);
				seekBar.setOnSeekBarChangeListener(mSeekListener);

				// Starts the progress loop; mHandler keeps rescheduling it only while the video is
				// playing.
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				
				// setPauseIcon also schedules the ten-second panel hide.
				setPauseIcon();
			}

	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		Log.i("onCompletion:", "timeafer complet:"+System.currentTimeMillis());
		if(mp != null)
		{
			Log.d(TAG, "MediaPlayer: is released");
			// Stops the VideoView, releases the player it handed in, then closes the activity.
			videoView.stopPlayback();
			mp.release();
		}
		finish();
	}

	private void acquireLicense() {
		long curtime = System.currentTimeMillis();
			// Rights-acquisition request for the fixed MIME type, carrying the server, asset URI,
			// device id and portal values under their keys.
			DrmInfoRequest drmRequest = new DrmInfoRequest(
					DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO, Take3DRMSettings.WIDEVINE_MIME_TYPE);
			
			drmRequest.put("WVDRMServerKey", Take3DRMSettings.DRM_SERVER_URI);
			drmRequest.put("WVAssetURIKey", assetUri);
			drmRequest.put("WVDeviceIDKey", Take3DRMSettings.DEVICE_ID);
			drmRequest.put("WVPortalKey", "YOUR_PORTAL_NAME");
			
			// The int returned here is ignored; failures arrive through the error listener set in
			// intialiseDrmManager.
			drmManager.acquireRights(drmRequest);
			
			Log.w("acquireLicense", "timetaken milli seconds:" + (System.currentTimeMillis()-curtime) );
	}

	private void intialiseDrmManager() {
		
		drmManager = new DrmManagerClient(this);
		
		// Event and info callbacks are accepted but take no action for any type.
		drmManager.setOnEventListener(new DrmManagerClient.OnEventListener()
		{
			
			@Override
			public void onEvent(DrmManagerClient client, DrmEvent event)
			{
				switch (event.getType()) 
				{
				case DrmEvent.TYPE_DRM_INFO_PROCESSED:	
					break;				
				default:
				}
			}
		});

		
		drmManager.setOnInfoListener(new DrmManagerClient.OnInfoListener() 
		{
			@Override
			public void onInfo(DrmManagerClient client, DrmInfoEvent event) 	 
			{
				switch (event.getType()) 
				{
				case DrmInfoEvent.TYPE_RIGHTS_REMOVED:
					
					break;
				default:
				}
			}
		});

		
		drmManager.setOnErrorListener(new DrmManagerClient.OnErrorListener()
		{
			@Override
			public void onError(DrmManagerClient client, DrmErrorEvent event) 
			{
				switch (event.getType()) 
				{
			// Each listed error type maps to a fixed message shown in a dialog; any other type
			// logs the event's message and shows a generic one.
			case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
					{
					displayAlert("No Internet Connetion");
					break;
					}
			case DrmErrorEvent.TYPE_NOT_SUPPORTED:
					{
					displayAlert("Not Supported");
					break;
					}
			case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
					{
					displayAlert("Out of Memory");
					break;
					}
			case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
					{
					displayAlert("No Rights Installed");
					break;
					}
			case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
					{
					displayAlert("Rights Removed");
					break;
					}
			case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
					{
					displayAlert("Renew Rights Not Allowed");
					break;
					}
			case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
					{
					displayAlert("DRM Failed");
					break;
					}
			default:
				Log.e(TAG, "default: " + event.getMessage());
				displayAlert("Unknown Error");
				}
			}
		});
	}
	
	private void displayAlert(final String message)
	{
		// Posting through runOnUiThread lets callers on any thread, such as the timer-driven
		// handler path and the DRM listeners, show the dialog.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				
				AlertDialog.Builder builder = new AlertDialog.Builder(PlayerActivity.this);
				builder.setMessage(message).setPositiveButton("OK",null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	private void startLicenseExpiryTimer() {
		stopTimer();
		// Seconds become milliseconds, e.g. 3600 becomes 3,600,000, compared against the playback
		// position.
		final long licenseExpiryTime = getLicenseExpiryTime(assetUri)*1000;
		TimerTask task = new TimerTask() {		
			@Override
			public void run() {
				try{
					// Checked every 1000 ms starting at once; once the position passes the limit,
					// playback stops and the task cancels itself.
					if(videoView.getCurrentPosition() > licenseExpiryTime){
						videoView.stopPlayback();
						// The task runs on the Timer's own thread, so the alert text goes through
						// handler to displayAlert.
						Message msg = Message.obtain(handler, DISPLAY_MESSAGE, "Movie has expired");
						msg.sendToTarget();
						this.cancel();
					}
				 }catch (Exception e) {
					 // Any exception during the check cancels the task as well.
					 this.cancel();
					e.printStackTrace();
				}
			}
		};
		timer = new Timer();
		timer.scheduleAtFixedRate(task
				, 0
				,1000
				);
	}
	
	
	private long getLicenseExpiryTime(String assetUri)
	{
		// Reads the constraints for playing this asset; the loop takes the first key equal to
		// LICENSE_EXPIRY_TIME and returns 0 when none matches.
		ContentValues values = drmManager.getConstraints(assetUri, DrmStore.Action.PLAY);
		Set<String> keys = values.keySet();
		long expiryTime = 0;
		for (String key : keys)
		{
			if(key.equals(LICENSE_EXPIRY_TIME))
			{
				// Long.parseLong throws NumberFormatException if the stored value is not a whole
				// number.
				expiryTime = Long.parseLong(values.get(key).toString());
				break;
			}
		}
		return expiryTime;
	}	
	
	private void startDurationCheck() {
		stopTimer();
		final long licenseExpiryTime = getLicenseExpiryTime(assetUri)*1000;
		TimerTask task = new TimerTask() {		
			@Override
			public void run() {
				// Before the video is prepared the duration is not positive, so the task keeps
				// polling each second until a real duration is known.
				long duration = videoView.getDuration();
				if(duration > 0){
					// e.g. a 7,200,000 ms film with a 3600-second limit (3,600,000 ms) triggers
					// the warning.
					if(duration > licenseExpiryTime)	{
						Message msg = Message.obtain(handler, DISPLAY_MESSAGE, "License will expire soon");
						msg.sendToTarget();					
					}
					// Cancels itself, then hands over to startLicenseExpiryTimer, which calls
					// stopTimer and replaces timer with its own.
					this.cancel();
					startLicenseExpiryTimer();
				}
			}
		};
		timer = new Timer();
		timer.scheduleAtFixedRate(task
				, 0
				,1000
				);
	}
	
	private void stopTimer() {
		// Nulling the field makes repeated calls no-ops.
		if(timer != null){
			timer.cancel();
			timer=null;
		}
	}

	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only DISPLAY_MESSAGE is handled; msg.obj carries the dialog text.
			if(msg.what == DISPLAY_MESSAGE){
				displayAlert(msg.obj.toString());
			}
		}
	};

	private void managePanels() {
		// Each call posts another hide; the touch handler clears pending ones before posting again
		// so an earlier hide cannot cut the new ten seconds short.
		panelHandler.postDelayed(new Runnable() {
			public void run() {
				clearPanels();
			}
		}, 10000);
	}

	private void clearPanels() {
		// The touch handler's ACTION_DOWN branch shows these again.
		controlPanel.setVisibility(View.GONE);
		mediaPlayPauseCircle.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);
	}

	public void zoom() {
			   // Chooses by the telephony-based isTabletSure, not by the resource that chose the
			   // layout.
			   if(isTabletSure){
				   tabletZoom();
			   }else{
				   smartDeviceZoom();   
			   }
	}

	private  void tabletZoom(){
		// Checked means full size with the header hidden; isZoomChecked records it so a later tap
		// knows whether to reshow the title.
		if(zoom_btn.isChecked()){
			isZoomChecked = true;
			mTitle.setVisibility(View.VISIBLE);
			hdrTop.setVisibility(View.GONE);
			playerLayout.getLayoutParams().height=LayoutParams.FILL_PARENT;
			playerLayout.getLayoutParams().width=LayoutParams.FILL_PARENT;
			playerLayout.requestLayout();
		}else{
			isZoomChecked = false;
			hdrTop.setVisibility(View.VISIBLE);
			minimumPlayerSize(params);
		}
	}
	private void minimumPlayerSize(RelativeLayout.LayoutParams wlp) {
		mTitle.setVisibility(View.GONE);
		// Uses the display size captured in onCreate, e.g. 1280x800 gives 1152 wide by 576 high.
		wlp.height = (int) (height * 0.72f);
        wlp.width = (int) (width * 0.9f);
        Log.e(TAG, playerLayout +" , "+wlp);
        playerLayout.setLayoutParams(wlp);
	}
	
	private void smartDeviceZoom(){
		if(zoom_btn.isChecked()){
			getWindowManager().getDefaultDisplay();
			playerLayout.getLayoutParams().height=LayoutParams.FILL_PARENT;
			playerLayout.getLayoutParams().width=LayoutParams.FILL_PARENT;
			playerLayout.requestLayout();
			seekBar.requestLayout();
		}else{
			// Unzoomed size is a fixed 720x480 pixels whatever the screen.
			playerLayout.getLayoutParams().height=480;
			playerLayout.getLayoutParams().width=720;
			playerLayout.requestLayout();
			controlPanel.requestLayout();
			seekBar.requestLayout();
		}
	}

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN acts, and returning true consumes every touch event on the video.
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:{
				// A tap with the panel hidden only reveals the controls; a tap with it visible
				// toggles playback.
				if (controlPanel.getVisibility() == View.GONE) {
					// Cancels a pending hide before managePanels posts a fresh ten-second one.
					panelHandler.removeCallbacksAndMessages(null);
					controlPanel.setVisibility(View.VISIBLE);
					mediaPlayPauseCircle.setVisibility(View.VISIBLE);
					if(isZoomChecked)
					mTitle.setVisibility(View.VISIBLE);
		    		managePanels();
				
				}else {
					if (videoView.isPlaying()) {
						// Pending hide is cancelled so the controls stay visible while paused.
						panelHandler.removeCallbacksAndMessages(null);
						mPause();
					}else {
						mPlay();
						// The progress loop stops rescheduling when playback pauses, so resuming
						// must restart it.
						mHandler.sendEmptyMessage(SHOW_PROGRESS);
					}
				}

				break;
			}
			}
			return true;
		}

	};

	private View.OnClickListener onMedia = new View.OnClickListener() {

		@Override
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
				// Jumps 5000 ms ahead; sending SHOW_PROGRESS refreshes the labels immediately.
				int posFwd = videoView.getCurrentPosition();
				posFwd += 5000; // milliseconds
				videoView.seekTo(posFwd);
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				
			} else if (id == R.id.mediaRew) {
				int posRew = videoView.getCurrentPosition();
				posRew -= 5000; // milliseconds
				videoView.seekTo(posRew);
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				
			} else if (id == R.id.play_circle) {
				// The circle button toggles play and pause exactly like mediaPlayPause.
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
					
			} else if (id == R.id.home_container) {
					finish();
			}
		}

	};
	
	private void setPlayIcon()
	{
		mediaPlayPause.setBackgroundResource(android.R.drawable.ic_media_play);
		mediaPlayPauseCircle.setBackgroundResource(R.drawable.play_circle);
		// While paused the circle button is forced visible.
		mediaPlayPauseCircle.setVisibility(View.VISIBLE);
	}
	
	private void setPauseIcon()
	{
		mediaPlayPause.setBackgroundResource(android.R.drawable.ic_media_pause);
		mediaPlayPauseCircle.setBackgroundResource(R.drawable.pause_circle);
		// Schedules the panel hide once playback runs.
		managePanels();
	}

	private void mPlay() {
		videoView.start();
		setPauseIcon();
	}

	private void mPause() {
		videoView.pause();
		setPlayIcon();
	}
	
	/**
	 * Handle message sent to handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		
		public void handleMessage(Message msg) {
			int pos;
			
			switch (msg.what) {
			case SHOW_PROGRESS:
				// setProgress returns the current position, used to align the next update to a
				// whole second.
				pos = setProgress();
				if (!mDragging && videoView != null && videoView.isPlaying()) {
					msg = obtainMessage(SHOW_PROGRESS);
					// e.g. at 12,350 ms the next update comes 650 ms later, at 13,000 ms.
					sendMessageDelayed(msg, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};
	
	/**
	 * Handle seek bar movement
	 */
	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {

		
		public void onStartTrackingTouch(SeekBar bar) {
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}

		
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			// Programmatic changes come from setProgress; while playing they hide the buffering
			// indicator and send another SHOW_PROGRESS.
			if (!fromuser) {
				if (videoView != null) {
					if(videoView.isPlaying()){
						progressDialog.setVisibility(View.GONE);
						mHandler.sendEmptyMessage(SHOW_PROGRESS);
					}
				}
				return;
			} else {
				// Set first so the progress loop does not move the thumb under the user's finger.
				mDragging = true;
				if (videoView != null) {
					long duration = videoView.getDuration();
					// Progress is treated as per-mille of the duration, matching setProgress, e.g.
					// 250 of a 600,000 ms video seeks to 150,000 ms.
					long newposition = (duration * progress) / 1000L;
					videoView.seekTo((int) newposition);
					if (currentTime != null) {
						currentTime.setText(stringForTime((int) newposition));
					}
				}
			}
		}

	
		
		public void onStopTrackingTouch(SeekBar bar) {
			// Dragging ends, so updates resume from the new position.
			mDragging = false;
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}

	};

	private String stringForTime(int timeMs)
	{
		// e.g. 3,725,000 ms gives 1:02:05 and 125,000 ms gives 02:05; hours are not wrapped.
		int totalSeconds = timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// Clear the shared builder before formatting
		mFormatBuilder.setLength(0);
		// format appends into the shared builder and toString returns all of it, which is why the
		// builder is cleared first.
		if (hours > 0){
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		}
		else{
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
	
	/**
	 * Update progress bar
	 */
	private int setProgress()
	{
		int position =0;
		int duration =0;
		
		// Returns 0 while dragging so the thumb is left where the user put it.
		if (videoView == null || mDragging) {
			return position;
		}
		position = videoView.getCurrentPosition();
		duration = videoView.getDuration();
		long pos;
		// The duration check avoids dividing by zero before the video is prepared.
		if (seekBar != null && duration > 0)
		{
			// Long arithmetic keeps 1000 times the position from overflowing, e.g. 150,000 of
			// 600,000 ms gives 250.
			pos = (1000L * position) / duration;
			seekBar.setProgress((int) pos);
		}

		if (endTime != null){
			endTime.setText(stringForTime(duration));
		}
		if (currentTime != null){
			currentTime.setText(stringForTime(position));
		}
		return position;
	}

	@Override
	protected void onPause()
	{
		Log.i(TAG, "onPause");
		if(videoView != null)
		{
			// Saved for onResume, which seeks back to it.
			pausePos = videoView.getCurrentPosition();
			videoView.pause();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Shows the buffering indicator again; onProgressChanged hides it once playback is
		// running.
		if(progressDialog.getVisibility() == View.GONE){
			progressDialog.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			}
		 curtime = System.currentTimeMillis();
		if(videoView != null)
		{
		// On the first resume pausePos is still 0, so this starts from the beginning.
		videoView.seekTo((int)pausePos);
		videoView.start();
		}
		controlPanel.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; this also stops playback and the
        // license timer.
        stopVideoPlayer();
        Log.e(TAG, "onBackPressed");
        finish();
    }

	private void stopVideoPlayer() {
		if(videoView != null)
		{
			// Pauses only if playing, then stops playback and cancels any license timer.
			if(videoView.isPlaying())
			{
				videoView.pause();
			}
			videoView.stopPlayback();
			stopTimer();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops playback and the timer as the activity is destroyed.
		stopVideoPlayer();
		Log.i(TAG, "onPause");
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.e(TAG, "what: " + what + " & extra: " + extra);
		// Returning false leaves the error unhandled here, so VideoView falls back to its default
		// error handling.
		return false;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
