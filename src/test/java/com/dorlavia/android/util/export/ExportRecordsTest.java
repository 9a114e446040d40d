/*
 * Robolectric tests for recording package removals in an uninstall file and serving that file
 * through a content provider. remove sends a package-removed broadcast directly to the receiver
 * that the package manager resolves, drains the main looper and returns the time just before
 * sending; open reads a provider path as a Properties file. The tests check that a package outside
 * the app's namespace is not recorded, that each package keeps one entry with its latest time, and
 * that the provider serves only the uninstall path.
 */
package com.dorlavia.android.util.export;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ExportFiles;

@RunWith(RobolectricTestRunner.class)
public class ExportRecordsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private long remove(String pkg) throws Exception {
		// Sleeping 2 ms makes each call's start time later than any time recorded by the previous
		// call, which the second > t1 check relies on.
		Thread.sleep(2);
		long before = System.currentTimeMillis();
		Intent intent = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg));
		// Robolectric drops the manifest filter's data scheme (robolectric#4001): resolve the
		// receiver through the package manager and address it, as the system does.
		ActivityInfo receiver = context.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
		context.sendBroadcast(intent.setClassName(receiver.packageName, receiver.name));
		// Runs the queued receiver on the main looper, so the record is written before the
		// assertions run.
		shadowOf(Looper.getMainLooper()).idle();
		return before;
	}

	private Properties open(String path) throws Exception {
		try (InputStream in = context.getContentResolver().openInputStream(Uri.parse("content://com.dorlavia.windmill.export/" + path))) {
			// A null stream gives null; the "other" path is expected to end here instead of
			// throwing.
			if (in == null) return null;
			Properties p = new Properties();
			p.load(in);
			return p;
		}
	}

	@Test
	public void removalOfNamespacePackageIsRecordedAndOverwritten() throws Exception {
		remove("org.example.other");
		// A package outside the namespace writes nothing, not even an empty file.
		assertFalse(ExportFiles.getUninstallFile(context).exists());

		long first = remove("com.dorlavia.other");
		long t1 = Long.parseLong(ExportFiles.loadRecords(context).getProperty("com.dorlavia.other"));
		assertTrue(t1 >= first && t1 <= System.currentTimeMillis());

		long second = remove("com.dorlavia.other");
		Properties records = ExportFiles.loadRecords(context);
		// Removing the same package twice keeps a single key, overwritten with the later time.
		assertEquals(1, records.size());
		assertTrue(Long.parseLong(records.getProperty("com.dorlavia.other")) >= second && second > t1);
	}

	@Test
	public void providerServesOnlyTheUninstallRecords() throws Exception {
		try {
			// Before any removal the file doesn't exist, and the provider throws
			// FileNotFoundException.
			open("uninstall");
			fail();
		} catch (FileNotFoundException expected) {
		}
		remove("com.dorlavia.other");
		assertEquals(ExportFiles.loadRecords(context), open("uninstall"));
		assertNull(open("other"));
	}
}
