// Replacement for ffmpeg4android's file helpers, used with the LoadJNI replacement in stubs/.
package com.netcompss.ffmpeg4android;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GeneralUtils {

	public static boolean checkIfFileExistAndNotEmpty(String path) {
		return new File(path).length() > 0;
	}

	// The replacement reads no licence file, and none ships with the project: nothing to copy.
	public static void copyLicenseFromAssetsToSDIfNeeded(Activity activity, String workFolder) {
	}

	public static void copyFileToFolder(String filePath, String folderPath) throws IOException {
		File file = new File(filePath);
		Files.copy(file.toPath(), new File(folderPath, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	// the status line that LoadJNI.run ends the log with, or "" when there is none
	public static String getReturnCodeFromLog(String logPath) {
		String status = "";
		try {
			for (String line : Files.readAllLines(new File(logPath).toPath()))
				if (line.startsWith("Transcoding Status:"))
					status = line;
		} catch (IOException e) {
		}
		return status;
	}
}
