/*
 * Reads and writes a Properties file in the app's private files directory. Loading an absent file
 * gives an empty set, and saving replaces the whole file.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The export records (package name to removal time) in the "uninstall" file of the app's own files.
 */
public final class ExportFiles {

	public static File getUninstallFile(Context context) {
		return new File(context.getFilesDir(), "uninstall");
	}

	public static Properties loadRecords(Context context) throws IOException {
		Properties p = new Properties();
		File file = getUninstallFile(context);
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				// Properties.load reads ISO 8859-1 with escapes, the format that store writes.
				p.load(in);
			}
		}
		return p;
	}

	public static void saveRecords(Context context, Properties p) throws IOException {
		// FileOutputStream truncates, so afterwards the file holds exactly the entries of p.
		try (OutputStream out = new FileOutputStream(getUninstallFile(context))) {
			// A null comment writes only the date line before the entries.
			p.store(out, null);
		}
	}
}
