// Replacement for ffmpeg4android's loader: runs Debian's ffmpeg program instead of the native library.
package com.netcompss.loader;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;

public class LoadJNI {

	// runs the command (its first word is "ffmpeg"), logging to workFolder/vk.log with its status last
	public void run(String[] command, String workFolder, Context context) throws Exception {
		File log = new File(workFolder, "vk.log");
		Process process = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(log).start();
		boolean ok = process.waitFor() == 0;
		try (FileWriter writer = new FileWriter(log, true)) {
			writer.write("\nTranscoding Status: " + (ok ? "Finished OK" : "Failed") + "\n");
		}
	}
}
