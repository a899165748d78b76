/*
 * Lets the user pick a video from the external media store as soon as it starts, looks up the
 * picked item's file path and hands it to ViewVideo under the "videofilename" extra; it finishes
 * after any result, picked or cancelled.
 */
package com.talravel.ouqappsconverter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only the DATA column is asked for, so column 0 of the first row holds the file path.
			Cursor cursor = getContentResolver().query(data.getData(), new String[] { MediaStore.Video.Media.DATA }, null, null, null);
			cursor.moveToFirst();
			Intent i = new Intent(this, ViewVideo.class);
			i.putExtra("videofilename", cursor.getString(0));
			cursor.close();
			startActivity(i);
		}
		finish();
	}
}
