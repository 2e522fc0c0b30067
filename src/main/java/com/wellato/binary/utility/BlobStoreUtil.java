package com.wellato.binary.utility;

import android.util.Base64;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Moves blobs between files in the app's storage and Base64 text.
 */
public final class BlobStoreUtil {
	/**
	 * The file's bytes as Base64, or "" when the file is missing, empty or unreadable.
	 */
	public static String getBase64FromFile(String path) {
		try {
			// NO_WRAP gives one line with no line breaks.
			return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * Decodes the Base64 into the named file in the app's files directory and returns its path.
	 */
	public static String saveBase64File(String name, String base64) throws IOException {
		// The name is taken relative to the files directory.
		File file = new File(KonyMain.getAppContext().getFilesDir(), name);
		// An existing file of that name is overwritten.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(Base64.decode(base64, Base64.DEFAULT));
		}
		return file.getAbsolutePath();
	}
}
