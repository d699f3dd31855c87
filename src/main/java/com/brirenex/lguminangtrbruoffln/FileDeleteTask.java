/*
 * Pairs a deletion loop with an optional callback. Execute the task with the paths, and the
 * Boolean from doInBackground reaches onPostExecute.
 */
package com.brirenex.lguminangtrbruoffln;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread. The callback runs on the main thread and gets
 * true only if every file was deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean>
{
	public interface Callback
	{
		void onResult(boolean result);
	}

	private final Callback callback;

	public FileDeleteTask(final Callback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(final String... paths)
	{
		boolean result = true;
		// A failed delete does not end the loop, so the remaining paths are still tried. With no
		// paths at all, the result stays true.
		for (final String path : paths) if (!new File(path).delete()) result = false;
		return result;
	}

	@Override
	protected void onPostExecute(final Boolean result)
	{
		if (callback != null) callback.onResult(result);
	}
}
