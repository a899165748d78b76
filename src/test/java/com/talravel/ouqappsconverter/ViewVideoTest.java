/*
 * Drives ViewVideo under Robolectric with a real 10 s clip made by the ffmpeg program, so ffmpeg
 * and ffprobe must be on the PATH. start launches the activity and fires the video view's prepared
 * callback with a 10000 ms duration. Tests then press buttons or move the slice bar and check
 * labels, playback, toasts, logs, Global's counters and the produced mp3.
 */
package com.talravel.ouqappsconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewVideoTest {

	ViewVideo activity;
	VideoSliceSeekBar bar;

	static String run(String... command) throws Exception {
		return new String(new ProcessBuilder(command).start().getInputStream().readAllBytes()).trim();
	}

	@Before
	public void setUp() {
		// Makes AsyncTask background work run on the calling thread; whatever it posts back still
		// needs the main looper idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	void start(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewVideo.class).putExtra("videofilename", path);
		activity = Robolectric.buildActivity(ViewVideo.class, intent).setup().get();
		bar = activity.seekVideo;
		// The listener is fired by hand with a player reporting 10000 ms; the 00:10 end label and
		// the 9000 clamp below depend on that value.
		shadowOf(activity.vvScreen).getOnPreparedListener().onPrepared(new MediaPlayer() {
			@Override
			public int getDuration() {
				return 10000;
			}
		});
	}

	String startVideo() throws Exception {
		String video = File.createTempFile("video", ".mp4").getPath();
		// Writes a 10 s MP4 with a sine tone and a 64x48, 5 fps test pattern; -y overwrites the
		// empty temp file.
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=duration=10", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5:duration=10", video);
		start(video);
		return video;
	}

	void touch(int action, int progress) {
		// Inverts the bar's toX for a 20 px inset per side and a 0..10000 range, so progress 3500
		// lands at 20 + 0.35 * (width - 40).
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20 + progress * (bar.getWidth() - 40f) / 10000, 0, 0));
	}

	@Test
	public void opensVideoAndMakesMp3Folder() throws Exception {
		String video = startVideo();
		assertEquals(video, shadowOf(activity.vvScreen).getVideoPath());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Video Converter To MP3").isDirectory());
	}

	@Test
	public void unplayableVideoToasts() throws Exception {
		startVideo();
		shadowOf(activity.vvScreen).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("Video Player Not Supproting", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void convertsSliceToMp3AndOpensMyVideo() throws Exception {
		startVideo();
		bar.setLeftProgress(2000);
		bar.setRightProgress(7000);
		activity.btnPlay.performClick();
		activity.vvScreen.seekTo(6000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.compress.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File mp3 = new File(activity.demoVideoFolder, activity.audioFileName);
		// The 2000–7000 slice should give a 5.0 s file, within 0.1 s, with a 256000 bit/s stream.
		assertEquals(5.0, Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", mp3.getPath())), 0.1);
		assertEquals("256000", run("ffprobe", "-v", "error", "-show_entries", "stream=bit_rate", "-of", "csv=p=0", mp3.getPath()));
		assertTrue(new File(activity.demoVideoFolder, "vk.log").exists());
		assertEquals("Successfully  Created " + Environment.getExternalStorageDirectory() + "/Video Converter To MP3/" + mp3.getName(), ShadowToast.getTextOfLatestToast());
		assertEquals(MyVideo.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void convertReportsUnreadableAndMissingVideo() throws Exception {
		File text = File.createTempFile("text", ".mp4");
		java.nio.file.Files.writeString(text.toPath(), "no video");
		start(text.getPath());
		activity.compress.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// ffmpeg cannot read text, so the toast points at the log instead of reporting success.
		assertEquals("Check: " + activity.vkLogPath + " for more information.", ShadowToast.getTextOfLatestToast());
		text.delete();
		activity.compress.performClick();
		// The looper is not idled before this check, so the missing file is reported before any
		// background work.
		assertEquals(text.getPath() + " not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyThirdPressAsksForAnInterstitialThatNeverLoads() throws Exception {
		startVideo();
		// totalClick is static and outlives other tests' activities, so it is reset here.
		Global.totalClick = 0;
		activity.btnBack.performClick();
		activity.btnBack.performClick();
		assertTrue(ShadowLog.getLogsForTag("").isEmpty());
		activity.btnBack.performClick();
		assertEquals(0, Global.totalClick);
		// The third press resets the count and requests an interstitial, whose load failure is
		// logged under the empty tag.
		assertEquals("Ad fail", ShadowLog.getLogsForTag("").get(0).msg);
	}

	@Test
	public void backCloses() throws Exception {
		startVideo();
		activity.btnBack.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dragMovesNearerThumbWithinMinDiffButNotWhilePlaying() throws Exception {
		startVideo();
		assertEquals("00:00", activity.tvStartVideo.getText().toString());
		assertEquals("00:10", activity.tvEndVideo.getText().toString());
		touch(MotionEvent.ACTION_DOWN, 3500);
		assertEquals("00:03", activity.tvStartVideo.getText().toString());
		// The down at 3500 picked the left thumb (3500 from 0 against 6500 from 10000), so the
		// move drags it, clamped to 10000 minus the 1000 gap; that slice length of 1000 lands in
		// Global.difference.
		touch(MotionEvent.ACTION_MOVE, 9800);
		assertEquals(9000, bar.getLeftProgress());
		assertEquals(1000, Global.difference);
		activity.btnPlay.performClick();
		// While the video plays this touch is ignored, and the left thumb stays at 9000.
		touch(MotionEvent.ACTION_DOWN, 500);
		assertEquals(9000, bar.getLeftProgress());
	}

	@Test
	public void playsSliceFromLeftThumbUntilRightThumb() throws Exception {
		startVideo();
		bar.setLeftProgress(2000);
		bar.setRightProgress(5000);
		activity.btnPlay.performClick();
		assertTrue(activity.vvScreen.isPlaying());
		assertEquals(2000, activity.vvScreen.getCurrentPosition());
		assertEquals(R.drawable.mirror_pause, shadowOf(activity.btnPlay.getBackground()).getCreatedFromResId());
		activity.btnPlay.performClick();
		assertFalse(activity.vvScreen.isPlaying());
		assertEquals(R.drawable.mirror_play, shadowOf(activity.btnPlay.getBackground()).getCreatedFromResId());
		activity.btnPlay.performClick();
		activity.vvScreen.seekTo(6000);
		// Seeking past the right thumb at 5000 and letting 100 ms pass should stop playback and
		// clear the red playing mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(activity.vvScreen.isPlaying());
		assertEquals(-1, bar.videoPlayingProgress);
	}
}
