/*
 * Runs MainActivity and MyVideo under Robolectric. A provider registered for the "media" authority
 * answers MainActivity's path query, and the pick helper drives the launch and result round trip.
 * The tests then check which activity starts next and with what extra, and that MyVideo lists only
 * the .mp3 names in its folder.
 */
package com.talravel.ouqappsconverter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListAdapter;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// stands in for Android's media store
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Builds a one-row cursor from the caller's projection, so column 0 holds a path made
			// from the URI path: .../media/7 yields "/sdcard/external/video/media/7.mp4".
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard" + uri.getPath() + ".mp4" });
			return cursor;
		}
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	ShadowActivity pick(int resultCode, Intent data) {
		// setupActivity runs onCreate, which fires the pick. getNextStartedActivity takes it off
		// the queue, and receiveResult then calls onActivityResult with it.
		ShadowActivity main = shadowOf(Robolectric.setupActivity(MainActivity.class));
		Intent pick = main.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
		main.receiveResult(pick, resultCode, data);
		return main;
	}

	@Test
	public void startPicksVideoAndOpensItInViewVideo() {
		Robolectric.setupContentProvider(Media.class, "media");
		Intent view = pick(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7"))).getNextStartedActivity();
		assertEquals(ViewVideo.class.getName(), view.getComponent().getClassName());
		assertEquals("/sdcard/external/video/media/7.mp4", view.getStringExtra("videofilename"));
	}

	@Test
	public void cancelledPickOpensNothing() {
		assertNull(pick(Activity.RESULT_CANCELED, null).getNextStartedActivity());
	}

	@Test
	public void myVideoListsConvertedMp3s() throws Exception {
		// The first launch creates the folder and finds it empty.
		assertEquals(0, Robolectric.setupActivity(MyVideo.class).getListAdapter().getCount());
		File folder = new File(Environment.getExternalStorageDirectory(), "Video Converter To MP3");
		for (String name : new String[] { "a.mp3", "b.mp3", "vk.log" })
			new File(folder, name).createNewFile();
		ListAdapter list = Robolectric.setupActivity(MyVideo.class).getListAdapter();
		assertEquals(2, list.getCount());
		// File.list gives no order, so the names are compared as sets. Set.of also throws on a
		// duplicate, so the two items must differ.
		assertEquals(Set.of("a.mp3", "b.mp3"), Set.of(list.getItem(0), list.getItem(1)));
	}
}
