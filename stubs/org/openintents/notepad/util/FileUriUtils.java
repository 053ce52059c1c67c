// Stand-in for the OI file dialog's helper: file path <-> file:// Uri.
package org.openintents.notepad.util;

import android.net.Uri;

import java.io.File;

public class FileUriUtils {
	public static Uri getUri(String path) {
		return Uri.fromFile(new File(path));
	}

	public static File getFile(Uri uri) {
		return new File(uri.getPath());
	}
}
