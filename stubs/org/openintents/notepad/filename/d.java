// Stand-in for the OI file dialog's helper: file path <-> file:// Uri.
package org.openintents.notepad.filename;

import android.net.Uri;

import java.io.File;

public class d {
	public static Uri a(String path) {
		return Uri.fromFile(new File(path));
	}

	public static File a(Uri uri) {
		return new File(uri.getPath());
	}
}
