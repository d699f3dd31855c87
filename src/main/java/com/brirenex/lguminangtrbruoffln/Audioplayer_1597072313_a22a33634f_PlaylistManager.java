/*
 * IntentService that loads, expands, saves and cancels playlists, handling one queued intent at a
 * time on its worker thread. Each step goes through setStatus, which keeps the status both in a
 * volatile field and in SharedPreferences under "STATUS", so other components can poll progress
 * through the static readStatus helpers. Results leave as local broadcasts carrying filename,
 * playlist id or status extras. The static currentPlaylist is shared state: expand and save read
 * it, and a successful load or expand replaces it. A cancel request is acted on in onStartCommand
 * on the main thread, so it can flag the loader or expander while they are running.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1597072313_a22a33634f_PlaylistManager extends IntentService
{
	private static final String PREFIX, ACTION_PREFIX, BROADCAST_PREFIX, EXTRA_PREFIX;
	private static final String ACTION_LOAD, ACTION_EXPAND, ACTION_SAVE, ACTION_CANCEL, BROADCAST_PLAYLIST_LOADED, BROADCAST_PLAYLIST_NOT_LOADED;
	/**
	 * Volatile because onStartCommand and onDestroy read it on the main thread while the worker
	 * thread replaces it; the same field holds the reader during a load and the writer during a
	 * save.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander expander;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so it outlives a single service instance; it is set by broadcastLoaded,
	 * broadcastExpanded and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStatus status;
	private volatile boolean cancelled;

static
{
	// PREFIX also names the SharedPreferences file that holds the status.
	PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072313_a22a33634f.PlaylistManager.";
	ACTION_PREFIX = PREFIX + "action.";
	BROADCAST_PREFIX = PREFIX + "broadcast.";
	// Extras use a different prefix than actions and broadcasts, so senders and receivers must
	// build keys from EXTRA_PREFIX.
	EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.";
	ACTION_LOAD = ACTION_PREFIX + "LOAD";
	ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	ACTION_SAVE = ACTION_PREFIX + "SAVE";
	ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	}

	public Audioplayer_1597072313_a22a33634f_PlaylistManager()
	{
		super("Audioplayer_1597072313_a22a33634f_PlaylistManager");
		// Only the field is set here; nothing is written to preferences until the first setStatus.
		status = PlaylistStatus.UNKNOWN;
		}

	static Intent newLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597072313_a22a33634f_PlaylistManager.class);
		intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		// A maximum age of 0 disables the age check in loadPlaylist, so this intent loads a file
		// of any age and overrides the one-day default.
		intent.putExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", 0L);
		return intent;
		}

	/**
	 * Returns the playlist, or null when the load was cancelled, failed, was stale or the file was
	 * missing. Each null case except cancellation sets a status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		playlistFile = new Playlist.PlaylistLoader();
		if(playlistFile == null)
			return null;
		Playlist playlist = null;
		try
		{
			// The time is taken before the read, so the time spent reading does not add to the
			// computed age.
			long now = System.currentTimeMillis();
			playlistFile.read(this, filename);
			// On cancel this returns null without setting a status, so the status stays as the
			// caller left it (LOADING). On failure it sets ERROR_LOADING first.
			if(playlistFile.hasFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
			if(playlistFile.isCancelled() || playlistFile.hasFailed())
				return playlist;
			// Example: with maxAge 86,400,000 and a timestamp two hours old, age is 7,200,000 and
			// the playlist is accepted. A timestamp in the future gives a negative age and STALE.
			long age = now - playlistFile.timestamp;
			// A non-positive maximum age accepts a playlist of any age
			if(maxAge > 0 && (age < 0 || age > maxAge))
			{
				setStatus(PlaylistStatus.STALE);
				return playlist;
				}
			playlist = playlistFile.createPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before currentPlaylist changes; broadcastLoaded sets
			// currentPlaylist later in onHandleIntent.
			AudioService.onPlaylistLoaded(playlist);
			}
		catch(FileNotFoundException notFound)
		{
			setStatus(PlaylistStatus.NOT_FOUND);
			}
		catch(IOException ioException)
		{
			ioException.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
		}

	/**
	 * Reads the persisted value, so it shows the last status written by any instance, or UNKNOWN
	 * if none has been written yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper)
	{
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = wrapper.getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
		if(preferences != null && preferences.contains("STATUS"))
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", result.name()));
		return result;
		}

	public static String getActionPrefix()
	{
		// Returns the full PREFIX ending in a dot, from which the action and broadcast prefixes
		// are built.
		return PREFIX;
		}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
		}

	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist or a null or empty filename skips straight to the ERROR_SAVING tail
		// below.
		if(playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if(playlistFile == null)
				return;
			try
			{
				playlistFile.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				// Returning here keeps the error status and broadcast from following a successful
				// write; an IOException falls through to them.
				return;
				}
			catch(IOException ioException)
			{
				ioException.printStackTrace();
				}
			}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
		}

	private void setStatus(PlaylistStatus newStatus)
	{
		// The field must be set before any broadcast, because broadcastError and
		// broadcastNotLoaded read the status from it.
		status = newStatus;
		writeStatus("STATUS", newStatus);
		}

	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PREFIX + "PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
		}

	private void writeStatus(String key, PlaylistStatus value)
	{
		SharedPreferences preferences = getSharedPreferences(PREFIX, Context.MODE_PRIVATE);
		if(preferences == null)
			return;
		SharedPreferences.Editor editor = preferences.edit();
		if(editor != null)
		{
			editor.putString(key, value.name());
			// commit writes synchronously, so a readStatus that follows sees the new value.
			editor.commit();
			}
		}

	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PREFIX + "ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
		if(filename != null)
			intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		if(playlistId != null)
			intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlistId);
		broadcastManager.sendBroadcast(intent);
		}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
		}

	static boolean isExpanding(ContextWrapper wrapper)
	{
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
		}

	static boolean isLoadingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus current = readStatus(wrapper);
		return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
		}

	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
		PlaylistStatus current = readStatus(wrapper);
		return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
		}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Created here, so every broadcast method depends on onCreate having run.
		broadcastManager = LocalBroadcastManager.getInstance(this);
		}

	@Override
	public void onDestroy()
	{
		// A loader is not flagged as cancelled while a save is in progress, so an ongoing write is
		// left to finish.
		if(status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isStarted() || playlistFile.isRunning()))
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if(expander != null && (expander.isStarted() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
		}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if(intent == null)
			return;
		String action = intent.getAction();
		if(ACTION_LOAD.equals(action))
		{
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
			// Default maximum age: one day
			int hours = 24, minutes = 60, seconds = 60, millis = 1000;
			long maxAge = hours * minutes * seconds * millis;
			// A MAX_AGE_MILLISECS extra replaces the default; a value of zero or less means no
			// limit.
			maxAge = intent.getLongExtra(EXTRA_PREFIX + "MAX_AGE_MILLISECS", maxAge);
			if(filename == null || "".equals(filename))
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
				}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// This check runs after loadPlaylist, so a cancel replaces whatever status the load
			// left (for example LOADING) with CANCELLED_LOADING.
			if(cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled()))
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
				}
			// A null result is reported as NOT_LOADED, with the STATUS extra giving the reason:
			// STALE, NOT_FOUND, ERROR_LOADING, or LOADING after a silent cancel.
			if(playlist != null)
				broadcastLoaded(playlist, filename);
			else
				broadcastNotLoaded(filename);
			}
		else if(ACTION_EXPAND.equals(action))
		{
			setStatus(PlaylistStatus.EXPANDING);
			// Expanding needs a playlist that was loaded or set earlier; without one it ends with
			// ERROR_EXPANDING.
			Playlist source = currentPlaylist;
			if(source == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
				}
			Playlist expanded = null;
			// The id is kept so the error broadcasts below can name the playlist.
			String playlistId = source.id;
			boolean saveAfterExpanding = false;
			// Each resource id defaults to 0, so callers must supply all four string-array ids.
			int filesResId = intent.getIntExtra(EXTRA_PREFIX + "FILES_RES_ID", 0);
			int titlesResId = intent.getIntExtra(EXTRA_PREFIX + "TITLES_RES_ID", 0);
			int descriptionsResId = intent.getIntExtra(EXTRA_PREFIX + "DESCRIPTIONS_RES_ID", 0);
			int trackTypesResId = intent.getIntExtra(EXTRA_PREFIX + "TRACK_TYPES_RES_ID", 0);
			String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
			saveAfterExpanding = intent.getBooleanExtra(EXTRA_PREFIX + "SAVE_AFTER_EXPANDING", saveAfterExpanding);
			// An empty filename turns saving off; a null filename leaves it on, and savePlaylist
			// then reports ERROR_SAVING.
			if("".equals(filename))
			{
				saveAfterExpanding = false;
				}
			if(cancelled)
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, source.id);
				return;
				}
			else
			{
				Resources resources = getResources();
				if(resources != null)
				{
					// Stored in the field so that a cancel on the main thread can reach it during
					// expand.
					expander = new Playlist.PlaylistExpander(source.id, source.title);
					if(expander != null)
					{
						String[] files = resources.getStringArray(filesResId);
						String[] titles = resources.getStringArray(titlesResId);
						String[] descriptions = resources.getStringArray(descriptionsResId);
						String[] trackTypes = resources.getStringArray(trackTypesResId);
						Playlist.PlaylistExpander builder = expander;
						// Metadata is copied from the source so the expanded playlist keeps it;
						// only the tracks come from the resource arrays.
						builder.description = source.description;
						builder.artwork = source.artwork;
						builder.author = source.author;
						builder.genre = source.genre;
						expanded = builder.expand(files, titles, descriptions, trackTypes).build();
						}
					}
				}
			// Checked after expand returns, so a cancel during expansion wins over a non-null
			// result.
			if((expander != null) && expander.isCancelled())
			{
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
				}
			if(expanded == null)
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
				return;
				}
			setStatus(PlaylistStatus.EXPANDED);
			// AudioService receives the expanded playlist. broadcastExpanded also makes it the
			// current playlist.
			AudioService.onPlaylistExpanded(expanded);
			if(expanded != null)
				broadcastExpanded(expanded);
			// Saving comes after the EXPANDED broadcast, so the status moves on to SAVING and then
			// SAVED or ERROR_SAVING.
			if(saveAfterExpanding)
				savePlaylist(expanded, filename);
			}
		else if(ACTION_SAVE.equals(action))
		{
			// Status is set before the filename and playlist are checked; a null currentPlaylist
			// ends in ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			Playlist playlist = currentPlaylist;
			String filename = intent.getStringExtra(EXTRA_PREFIX + "FILENAME");
			savePlaylist(playlist, filename);
			}
		else if(ACTION_CANCEL.equals(action))
		{
			// Cancellation is handled in onStartCommand
			}
		}

	private void broadcastExpanded(Playlist playlist)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PREFIX + "PLAYLIST_EXPANDED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so receivers that call getCurrentPlaylist get the expanded playlist.
		currentPlaylist = playlist;
		if(playlist != null)
			intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
		broadcastManager.sendBroadcast(intent);
		}

	private void broadcastLoaded(Playlist playlist, String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending, so receivers see the loaded playlist through getCurrentPlaylist.
		currentPlaylist = playlist;
		intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		if(playlist != null)
		{
			intent.putExtra(EXTRA_PREFIX + "PLAYLIST_ID", playlist.id);
			}
		broadcastManager.sendBroadcast(intent);
		}

	private void broadcastNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// STATUS tells receivers why no playlist was delivered.
		intent.putExtra(EXTRA_PREFIX + "STATUS", status.name());
		intent.putExtra(EXTRA_PREFIX + "FILENAME", filename);
		broadcastManager.sendBroadcast(intent);
		}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if(intent != null)
		{
			String action = intent.getAction();
			if(ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if(playlistFile != null)
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if(expander != null)
					expander.cancel();
				stopSelf();
				}
			}
		return super.onStartCommand(intent, flags, startId);
		}
	}
