/*
 * Lists the names of the .mp3 files in the "Video Converter To MP3" folder on external storage,
 * creating the folder first so there is a folder to read.
 */
package com.talravel.ouqappsconverter;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

import java.io.File;

public class MyVideo extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File folder = new File(Environment.getExternalStorageDirectory() + "/Video Converter To MP3");
		folder.mkdir();
		String[] names = folder.list((dir, name) -> name.endsWith(".mp3"));
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
