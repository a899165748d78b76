/*
 * Holds one video filename behind a getter and setter.
 */
package com.talravel.ouqappsconverter;

public class VideoPlayerState {

	private String filename;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
