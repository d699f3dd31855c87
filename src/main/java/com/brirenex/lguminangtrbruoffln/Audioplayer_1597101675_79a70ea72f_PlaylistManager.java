/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, recording each
 * stage as a PlaylistStatus both in a volatile field and in private SharedPreferences so that
 * other components can poll it through the static isLoading, isSaving and isExpanding helpers. A
 * loaded or expanded playlist becomes the process-wide static currentPlaylist and is announced by
 * a local broadcast carrying the filename or playlist id, while failures go out as an error
 * broadcast carrying the status name. A cancel intent is acted on in onStartCommand, on the main
 * thread, so it can flag the running loader or expander while another intent is still being
 * handled. Expand and save both read currentPlaylist, so they end in an error status unless a
 * playlist was loaded or set beforehand.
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

public class Audioplayer_1597101675_79a70ea72f_PlaylistManager extends IntentService
{	
	/**
	 * NAME doubles as the SharedPreferences file name and as the prefix of every action and
	 * broadcast string.
	 */
	private final static String NAME = "com.sampleapps.lguminangtrbruoffln.Audioplayer_1597101675_79a70ea72f.PlaylistManager";
	private static Playlist currentPlaylist;

	private final static String EXTRA_PREFIX = "com.sampleapps.lguminangtrbruoffln.PlaylistManager.extra.";
	private final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private final static String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

	private final static String ACTION_PREFIX = NAME + ".action.";
	private final static String ACTION_LOAD = ACTION_PREFIX + "LOAD";
	private final static String ACTION_SAVE = ACTION_PREFIX + "SAVE";
	private final static String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
	private final static String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";
	private final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private final static String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private final static String BROADCAST_PREFIX = NAME + ".broadcast.";
	private final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private final static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
	/**
	 * These fields are volatile because onStartCommand reads and changes them on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a cancel intent and never reset, so it makes every later load or expand on this
	 * instance report a cancelled status.
	 */
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;
	
	public static String getPrefix()
	{
		return NAME + ".";
	}
	
    /**
     * Returns UNKNOWN when no STATUS key has been written yet; a stored string that is not an enum
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper cw)
    {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains("STATUS")) 
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
    }
    
    /**
     * Keeps the field and the stored copy in step; commit writes synchronously, so a readStatus
     * call made right afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
		this.status = status;
		writeStatus("STATUS", status);
    }

	private void writeStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences(NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	/**
	 * EXPANDING counts as both loading and saving in these helpers.
	 */
	static boolean isLoading(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper cw)
	{
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper cw)
	{
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist; an intent without this extra
	 * would instead get the one-day default (24*60*60*1000 = 86,400,000 ms).
	 */
	static Intent createLoadIntent(Context context, String playlistFileName)
	{
		Intent in = new Intent(ACTION_LOAD, null, context, Audioplayer_1597101675_79a70ea72f_PlaylistManager.class);
		in.putExtra(EXTRA_FILENAME, playlistFileName);
		in.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return in;
	}
  
	public Audioplayer_1597101675_79a70ea72f_PlaylistManager()
	{
		super(Audioplayer_1597101675_79a70ea72f_PlaylistManager.class.getSimpleName());
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60 * 60 * 1000);
				
				Playlist playlist = null;
				
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Any cancel signal discards the playlist and reports CANCELLED_LOADING, even
					// when the read itself completed.
					if (cancelled || (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null)
				{
					if (playlist != null)
					{
						final Intent in = new Intent();
						in.setAction(BROADCAST_PLAYLIST_LOADED);
						in.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced before the broadcast goes out, so a receiver
						// calling getCurrentPlaylist gets the new playlist.
						currentPlaylist = playlist;
						in.putExtra(EXTRA_FILENAME, filename);
						in.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						localBroadcastManager.sendBroadcast(in);
					}
	
					return;
				}
				
				// Reaching here means loadPlaylist returned null without a cancel, so status holds
				// NOT_FOUND, STALE or ERROR_LOADING and is passed along to tell these cases apart.
				final Intent in = new Intent();
				in.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				in.addCategory(Intent.CATEGORY_DEFAULT);
				in.putExtra(EXTRA_STATUS, status.name());
				in.putExtra(EXTRA_FILENAME, filename);
				
				localBroadcastManager.sendBroadcast(in);
			}
			else if (ACTION_EXPAND.equals(action))
			{
				boolean saveAfterExpanding = false;
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = currentPlaylist;
				
				Playlist expandedPlaylist = null;
				if (playlist != null)
				{
					final String playlistId = playlist.id;
					
					// Each id defaults to 0, which getStringArray rejects with
					// Resources.NotFoundException, so an expand intent needs all four ids.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist != null)
					{
						final Resources res = getResources();
						if (res != null)
						{
							// The expander is kept in the field so a cancel arriving during
							// expand() can reach it; metadata is copied over from the current
							// playlist.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null)
							{
								final String[] files = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackType = res.getStringArray(trackTypesResId);
								
								expander.author = playlist.author;
								expander.album = playlist.album;
								expander.genre = playlist.genre;
								expander.artwork = playlist.artwork;
								
								expandedPlaylist = expander.expand(files, titles, descriptions, trackType).build();
							}
						}
					}

					// Checked after expand() so that a cancelled expansion throws away its result.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					}
					
					if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(expandedPlaylist);
						
						if (expandedPlaylist != null)
						{
							final Intent in = new Intent();
							in.setAction(BROADCAST_PLAYLIST_EXPANDED);
							in.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							in.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							localBroadcastManager.sendBroadcast(in);
						}
						
						// savePlaylist moves status through SAVING to SAVED or ERROR_SAVING and
						// sends its own broadcast.
						if (saveAfterExpanding)
							savePlaylist(expandedPlaylist, filename);
					
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				
			}
		}
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId)
	{ 
		if (intent != null)
		{
			String action = intent.getAction();
			// The cancel intent still reaches super and is queued, but all its work happens here,
			// ahead of the queue.
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (loader != null)
				{
					// The loader is cancelled by setting its state directly, the expander through
					// cancel().
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if (expander != null)
				{
					expander.cancel();
				}
				
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId); 
	}
	
	@Override
	public void onCreate()
	{
	   super.onCreate();
	   localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		// A loader that is writing a save is left alone, so teardown cancels only load work and
		// running expansion.
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null)
			{
				if (loader.isStarted() || loader.isRunning())
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (expander != null && (expander.isStarted() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}

	// A non-positive max age disables the staleness check.
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// The time is taken before the read, so time spent reading does not add to the
				// age.
				final long now = System.currentTimeMillis();
				loader.read(this, filename);
				if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				// A cancelled read returns null with status still LOADING; onHandleIntent then
				// sees loader.isCancelled() and reports CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed())
					return null;
				
				// Example: with a max age of 86,400,000 ms, a file stamped 90,000,000 ms ago gives
				// an age above the limit and is STALE; a timestamp in the future gives a negative
				// age and is STALE too.
				long age = now - loader.timestamp;
				if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis))
				{
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				
				playlist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
		
				AudioService.onPlaylistLoaded(playlist);

			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is a subclass of IOException, so this catch must come
				// first to report NOT_FOUND instead of ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null playlist, a null or empty filename, or an IOException all fall through to
		// ERROR_SAVING and an error broadcast.
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing the loader field means a later onDestroy sees this write loader and, while
			// status is SAVING, does not cancel it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;

			try
			{
				loader.write(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		final Intent in = new Intent();
		in.setAction(BROADCAST_PLAYLIST_SAVED);
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra(EXTRA_FILENAME, filename);
		localBroadcastManager.sendBroadcast(in);
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		final Intent in = new Intent();
		in.setAction(BROADCAST_ERROR);
		in.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra comes from the field, so each caller sets the status before
		// broadcasting; filename and id are added only when non-null.
		in.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			in.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			in.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		localBroadcastManager.sendBroadcast(in);
	}
}
