/*
 * Serves the uninstall export file as a read-only descriptor to any client that opens a URI ending
 * in "uninstall". Every other request gets null or zero: other URIs in openFile, and each query,
 * insert, update, delete and type lookup.
 */
package com.dorlavia.android.util.export;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import unnamed.DebugLog;
import unnamed.ExportFiles;
import unnamed.LogUtils;

public class ContentProvider extends android.content.ContentProvider{
	
	public static final String logTag = LogUtils.tag("max-u ", ContentProvider.class);
	
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode)
			throws FileNotFoundException {
		String str = uri.toString();
		// The test is only a suffix check on the whole URI string, so any authority or path ending
		// in "uninstall" matches, such as ".../export/uninstall".
		if (str.endsWith("uninstall")){
			if (DebugLog.isEnabled()){
				new StringBuilder().append(getContext().getPackageName()).append(": onpenFile with instance: ").append(getClass().getSimpleName());
			}
			File file = ExportFiles.getUninstallFile(getContext());
			// Throwing instead of returning null tells the caller that the file has not been
			// written yet.
			if(!file.exists()){
				throw new FileNotFoundException();
			}
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
		// Non-matching URIs get null rather than an exception.
		return null;
	}
	
	/**
	 * windmill adds nothing and behaves exactly like the outer provider under a separate class
	 * name.
	 */
	public static class windmill extends ContentProvider{
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
