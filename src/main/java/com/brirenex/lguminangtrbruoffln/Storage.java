/*
 * Reduces the external storage state to a single yes-or-no answer on whether files there can be
 * written.
 */
package com.brirenex.lguminangtrbruoffln;

import android.os.Environment;

/**
 * The shared external storage that holds the downloaded files.
 */
public class Storage
{
	/**
	 * True when the storage is mounted for reading and writing.
	 */
	public static boolean isAvailable()
	{
		// A read-only mount, or any other state, yields false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
