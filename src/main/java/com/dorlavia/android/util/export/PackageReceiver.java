/*
 * Reacts to package-removed broadcasts. For a package name starting with "com.dorlavia", it reads
 * the whole record set, stores the current epoch milliseconds under that name, and writes the set
 * back. A package removed twice keeps only its latest time.
 */
package com.dorlavia.android.util.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Properties;

import unnamed.DebugLog;
import unnamed.ExportFiles;
import unnamed.LogUtils;

/**
 * Records the removal time of uninstalled packages in the com.dorlavia namespace in the shared
 * export records.
 */
public class PackageReceiver extends BroadcastReceiver{

	private final String logTag = LogUtils.tag("max-u ", PackageReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any failure, including a broadcast without a data URI, is printed and swallowed, so
		// onReceive never throws.
		try {
			String action = intent.getAction();
	        if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){
	        	Uri data = intent.getData(); 
	            // For a "package:" data URI, the scheme-specific part is the bare package name.
	            String pkg = data.getSchemeSpecificPart();
	            if(pkg.startsWith("com.dorlavia")){
	            	if (DebugLog.isEnabled()){
	            		new StringBuilder().append(context.getPackageName()).append(" -> register uninstalled app: ").append(pkg);
	            	}
	            	Properties p = ExportFiles.loadRecords(context);
	            	p.put(pkg, String.valueOf(System.currentTimeMillis()));
	            	ExportFiles.saveRecords(context, p);
	            }
	        }
		}catch (Throwable th){
			th.printStackTrace();
		}
	}
}
