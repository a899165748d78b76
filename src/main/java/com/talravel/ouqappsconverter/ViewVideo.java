/*
 * Lets the user pick a time range of a video named in the launching Intent and extract that
 * range's audio to an MP3 by running an ffmpeg command through a native loader. onCreate binds
 * views, sets up the ads and starts LoadVideoFile, whose onPostExecute loads the video, prepares
 * the folders and wires the player, the slice seek bar and the convert button. The slice thumbs
 * set Global.difference and the time labels. Playback starts at the left thumb, and StateObserver
 * polls every 50 ms to stop it at the right thumb. TranscodingBackground builds the command from
 * the thumbs, runs it under a wake lock and reads the result from the log, opening MyVideo on
 * success.
 */
package com.talravel.ouqappsconverter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;

public class ViewVideo extends Activity {
	
	VideoView vvScreen;
	LinearLayout lv_adview;
	VideoSliceSeekBar seekVideo;
	TextView tvStartVideo,tvEndVideo;
	Button btnPlay,compress,btnBack;
	AlertDialog alert;
	String audioFileName;
	
	/**
	 * Static and set in LoadVideoFile.doInBackground from the "videofilename" extra. The convert
	 * button and TranscodingBackground read it later as the ffmpeg input.
	 */
	static String path = null;
	private AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_view);
		// The inner task classes use ctx for their dialogs and toasts.
		ctx = this;
		
		lv_adview = findViewById(R.id.lv_ad_view);		
		vvScreen = findViewById(R.id.videoView1);
		btnPlay = findViewById(R.id.buttonply);
		tvStartVideo = findViewById(R.id.left_pointer);
		tvEndVideo = findViewById(R.id.right_pointer);
		seekVideo = findViewById(R.id.sbVideo);
		compress = findViewById(R.id.b_compress);
		btnBack = findViewById(R.id.btnBack);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A back press counts toward the interstitial request before the activity closes.
				loadAds();
				ViewVideo.this.finish();				
			}
		});
			
		mInterstitialAd = new InterstitialAd(ctx);
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// An interstitial is shown as soon as it loads, so each request made in loadAds
				// leads straight to display.
				Log.e("", "Ad Load");
				// Call display Interstitial Add
				displayInterstitial();
			}

			public void onAdFailedToLoad(int errorCode) {
				// Called when an ad request failed.
				Log.e("", "Ad fail");

			}
		});		

		// The banner container is made visible and an ad is requested only while a network is
		// connected.
		if (isNetworkAvailable()) {
			lv_adview.setVisibility(View.VISIBLE);
			mAdView = findViewById(R.id.ad_view);
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
			mAdView.loadAd(adRequest);
		}		
		// The play, seek and convert controls get their listeners only in this task's
		// onPostExecute, so they do nothing until it finishes.
		new LoadVideoFile().execute();		
	}
	
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns false when there is no active network at all, as well as when one exists but is
		// not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	
	Context ctx;
	private VideoPlayerState videoPlayerState = new VideoPlayerState();
	
	/**
	 * Shows a blocking progress dialog, reads the video path off the UI thread, then does all
	 * player and folder setup back on the UI thread. The Boolean result is not used.
	 */
	class LoadVideoFile extends AsyncTask<String, String, Boolean>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ctx);
			pd.setMessage("Please wait...");
			pd.setIndeterminate(false);
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {

              path = ViewVideo.this.getIntent().getExtras().getString("videofilename");
		      
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(pd.isShowing()){
				pd.dismiss();
			}
			videoPlayerState.setFilename(path);
			vvScreen.setVideoPath(videoPlayerState.getFilename());
			vvScreen.seekTo(100);

			
	         
	    //********************************** Creating folder to store Mp3 file
			
				File newFolder = new File(Environment.getExternalStorageDirectory() + "/Video Converter To MP3");
				if (!newFolder.exists())
					newFolder.mkdir();
				// demoVideoFolder, with its trailing slash, receives the copy of the log.
				// workFolder is app-private storage where the native run writes vk.log.
				demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Video Converter To MP3/";

				workFolder = getApplicationContext().getFilesDir() + "/";
				vkLogPath = workFolder + "vk.log";

				// The license is placed in workFolder before any conversion, because vk.run is
				// given that folder.
				GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(ViewVideo.this, workFolder);

            vvScreen.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {				
			    Toast.makeText(getApplicationContext(), "Video Player Not Supproting",Toast.LENGTH_LONG).show();
				// Returning true marks the error as handled, so the player's own error handling
				// does not also run.
				return true;
			}
		});
            
            vvScreen.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					
					// The slice bar is set up only once the player is prepared, because its range
					// depends on mp.getDuration().
					seekVideo.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
						
						@Override
						public void SeekBarValueChanged(int leftThumb, int rightThumb) {
								// The selection width in ms, later formatted as the ffmpeg -t
								// length. For example, thumbs at 5000 and 20000 give 15000, shown
								// as "00:15".
								Global.difference =	rightThumb-leftThumb;
								tvStartVideo.setText(getTimeForTrackFormat(leftThumb, true));
								tvEndVideo.setText(getTimeForTrackFormat(rightThumb, true));					
						}
					});
					seekVideo.setMaxValue(mp.getDuration());
					seekVideo.setLeftProgress(0);
					seekVideo.setRightProgress(mp.getDuration());
					// Keeps the thumbs at least a tenth of the duration apart. For example, a
					// 60000 ms video needs a gap of 6000 ms.
					seekVideo.setProgressMinDiff(mp.getDuration()/10);
					btnPlay.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View view) {	
							loadAds();
							performVideoViewClick();
						}
					});	
				}
			});
            
            vvScreen.setOnTouchListener(new View.OnTouchListener() {	
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {	
    				// Returning false leaves touches unconsumed, so the view's normal touch
    				// handling still runs.
    				return false;
    			}
    		});
    
            compress.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					loadAds();
					// Conversion starts only if the file at path exists and is not empty.
					// Otherwise the path is reported in a toast.
					if(GeneralUtils.checkIfFileExistAndNotEmpty(path)){
						TranscodingBackground transcodingTask =  new TranscodingBackground(ViewVideo.this);			
						transcodingTask.execute();    						
				    }
				    else {
				    	Toast.makeText(getApplicationContext(), path + " not found", Toast.LENGTH_LONG).show();
				    }					
				}
			});
           
		}
	}	

	private StateObserver videoStateObserver = new StateObserver();
	/**
	 * Refreshes the start label with the playback position and reschedules itself every 1000 ms
	 * only while the video plays, so the loop ends after a pause.
	 */
	private Runnable onEverySecond = new Runnable() {
		
		@Override
		public void run() {
			
			if(seekVideo != null) {
				tvStartVideo.setText(getTimeForTrackFormat(vvScreen.getCurrentPosition(), true));
			}
			
			if(vvScreen.isPlaying()) {
				seekVideo.postDelayed(onEverySecond, 1000);
			}
		}
	};
	

	
	/**
	 * Toggles playback. Pausing frees the thumbs and removes the progress marker. Playing seeks to
	 * the left thumb, locks the thumbs and starts StateObserver.
	 */
	private void performVideoViewClick() {
		if (vvScreen.isPlaying()) {
			seekVideo.postDelayed(onEverySecond, 1000);
			vvScreen.pause();
			seekVideo.setSliceBlocked(false);
			seekVideo.removeVideoStatusThumb();
			btnPlay.setBackgroundResource(R.drawable.mirror_play);
		} else {
			btnPlay.setBackgroundResource(R.drawable.mirror_pause);
			seekVideo.postDelayed(onEverySecond, 1000);
			vvScreen.seekTo(seekVideo.getLeftProgress());
			vvScreen.start();
			seekVideo.setSliceBlocked(true);
			seekVideo.videoPlayingProgress(seekVideo.getLeftProgress());
			videoStateObserver.startVideoProgressObserving();
		}
	}
	
	/**
	 * A Handler created with the activity on the main thread, so its callbacks can touch the views
	 * directly.
	 */
	private class StateObserver extends Handler {

		/**
		 * Set while a poll message is pending, so pressing play again cannot start a second 50 ms
		 * chain.
		 */
		private boolean alreadyStarted = false;

		private Runnable observerWork = new Runnable() {
			@Override
			public void run() {
				startVideoProgressObserving();
			}
		};

		private void startVideoProgressObserving() {
			if (!alreadyStarted) {
				alreadyStarted = true;
				sendEmptyMessage(0);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			// The flag is cleared first so that observerWork can queue the next message through
			// startVideoProgressObserving.
			alreadyStarted = false;
			seekVideo.videoPlayingProgress(vvScreen.getCurrentPosition());
			// Polling continues only while the video plays and has not yet reached the right
			// thumb. Otherwise playback pauses and the thumbs are freed.
			if (vvScreen.isPlaying() && vvScreen.getCurrentPosition() < seekVideo.getRightProgress()) {
				postDelayed(observerWork, 50);
			} else {
				if (vvScreen.isPlaying()) {
					vvScreen.pause();
				}
				seekVideo.setSliceBlocked(false);
				seekVideo.removeVideoStatusThumb();
			}				
		}
	}
	
	/**
	 * Splits milliseconds into minutes and seconds and drops any leftover ms. For example, 75500
	 * gives "01:15". Minutes are not capped, so 3725000 gives "62:05". The same text feeds both
	 * the labels and ffmpeg's -ss and -t.
	 */
	public static String getTimeForTrackFormat(int timeInMillis, boolean display2DigitsInMinsSection) {
		int min = timeInMillis / (1000 * 60);
		int sec = (timeInMillis - (60 * 1000 * min)) / (1000);
		String result = "";
		if(display2DigitsInMinsSection && min < 10) result += "0";
		result += min + ":";
		if (sec < 10)
			result += "0" + sec;
		else
			result += String.valueOf(sec);
		return result;
	}
	
	/**
	 * When true, onPostExecute reports a validation failure instead of reading the log.
	 */
	private boolean commandValidationFailedFlag = false;
	String demoVideoFolder = null, vkLogPath = null, workFolder = null;
	/**
	 * Runs one conversion off the UI thread, with a progress dialog shown from onPreExecute until
	 * onPostExecute.
	 */
	public class TranscodingBackground extends AsyncTask<String, Integer, Integer> {

		private ProgressDialog progressDialog;
		private Activity _act;
		
		public TranscodingBackground(Activity act) {
			_act = act;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(_act);
			progressDialog.setMessage("Convert Mp3 Please Wait a Moment...");
			progressDialog.show();
		}
		
		@Override
		protected Integer doInBackground(String... paths) {
			String[] complexCommand = null;
			Log.i("ffmpeg4android", "doInBackground started...");
			
			// making sure the WakeLock overcomes the sleep mode
			PowerManager powerManager = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
			// The partial wake lock keeps the CPU running while the screen may sleep. The finally
			// block releases it even if the run throws.
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
			Log.d("ffmpeg4android", "Acquire wake lock");
			wakeLock.acquire();
			
			LoadJNI vk = new LoadJNI();
			try {					
			
				String startTime = getTimeForTrackFormat(seekVideo.getLeftProgress(), true);		    
			    System.out.println("hrllo" + Global.difference);
			    String duration = getTimeForTrackFormat(Global.difference, true);
			
			    // The timestamp makes each output file name distinct, so earlier MP3s are not
			    // overwritten.
			    audioFileName ="myaudio_"+System.currentTimeMillis()+".mp3";
			    System.out.println("Audio_Path_output "+audioFileName);							
				
				String input = path;
				String output = Environment.getExternalStorageDirectory().getPath() + "/Video Converter To MP3/"+audioFileName;			
			
				// -vn drops the video stream and -ab sets a 256k audio bitrate. -ss and -t take
				// the left thumb and the selection width, and the .mp3 extension selects the
				// output format.
				complexCommand = new String[]{"ffmpeg", "-i", input, "-vn", "-ab", "256k", "-ss", startTime, "-t", duration, output};
				vk.run(complexCommand, workFolder, getApplicationContext());	
				GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);
				
			}
			catch (Throwable e) {
				// Any error, including one from native code, is only logged. The task still
				// returns 0, and onPostExecute reads the status from the log.
				Log.e("ffmpeg4android", "vk run exeption.", e);											
		    }
			finally {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				} else {
					Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
				}
			}
			Log.i("ffmpeg4android", "doInBackground finished");
			return  0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
        
		@Override
		protected void onCancelled() {
			Log.i("ffmpeg4android", "onCancelled");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("ffmpeg4android", "onPostExecute");
			progressDialog.dismiss();	
			super.onPostExecute(result);
			
			String rc = null;
			// The status text comes from the return-code line in vk.log. Only the two exact
			// strings below lead to a toast.
			if (commandValidationFailedFlag) {
				rc = "Command Vaidation Failed";
			}
			else {
				rc = GeneralUtils.getReturnCodeFromLog(vkLogPath);
			}
			final String status = rc;

			ViewVideo.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
					if (status.equals("Transcoding Status: Failed")){
						Toast.makeText(ctx, 
								"Check: " + vkLogPath + " for more information.",
								Toast.LENGTH_LONG).show();						
					} else if (status.equals("Transcoding Status: Finished OK")){
						Toast.makeText(ctx, 
								"Successfully  Created " + 
								Environment.getExternalStorageDirectory().getPath() + "/Video Converter To MP3/"+audioFileName,
								Toast.LENGTH_LONG).show();
						
						// On success the activity opens MyVideo and finishes itself, so Back does
						// not return to this screen.
						Intent i=new Intent(ctx,MyVideo.class);
						startActivity(i);
						finish();
						
					}				
				}});
		}		
	}
	
	/**
	 * Counts presses in the shared Global.totalClick. The third press resets the count to 0 and
	 * requests an interstitial, which onAdLoaded then shows.
	 */
	protected void loadAds() {
		Global.totalClick++;
		if (Global.totalClick >= 3) {
			Global.totalClick = 0;
			// request interstial add
			AdRequest adRequestInter = new AdRequest.Builder().build();
			mInterstitialAd.loadAd(adRequestInter);
		}

	}
	
	private InterstitialAd mInterstitialAd;
	ProgressDialog pd;

	public void displayInterstitial() {
		// Shows the ad only if it has finished loading. Otherwise the call does nothing.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}
}
