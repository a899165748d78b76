package com.talravel.ouqappsconverter;

/**
 * Process-wide statics, back to zero whenever the process restarts.
 */
public class Global {
	// length of the chosen slice in ms, set by the seek bar's listener in ViewVideo
	public static int difference;
	// presses of ViewVideo's buttons since the last interstitial request
	public static int totalClick;
}
