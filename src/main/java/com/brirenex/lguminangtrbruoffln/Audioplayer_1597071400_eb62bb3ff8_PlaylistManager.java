/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome to in-process receivers through LocalBroadcastManager. Every step
 * records a PlaylistStatus in a volatile field and also in private SharedPreferences, so the
 * static readStatus helpers can answer from any ContextWrapper, even with no service running.
 * Loaded and expanded playlists go into a static currentPlaylist that outlives the service
 * instance. ACTION_EXPAND and ACTION_SAVE both act on that playlist, so a load or
 * setCurrentPlaylist must come first. A cancel intent is caught in onStartCommand on the main
 * thread and sets flags that the worker checks.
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

public class Audioplayer_1597071400_eb62bb3ff8_PlaylistManager extends IntentService
{
	private static final String ACTION_PREFIX = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597071400_eb62bb3ff8.PlaylistManager.";
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	private static final String EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	private static final String PREFS_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	private static final String PREFS_KEY_STATUS = "STATUS";
	
	/**
	 * Static, so it survives between service instances and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist. In this class it is written only after a
	 * successful load or expand.
	 */
	private static Playlist currentPlaylist = null;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Set on the main thread by onStartCommand and read by the worker in onHandleIntent, hence
	 * volatile. The code only ever sets it to true, so one cancel covers every later intent this
	 * instance handles.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Used for both reading and writing. loadPlaylist and savePlaylist each replace it with a new
	 * loader, so after a save it holds the writer, not the last reader.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	public Audioplayer_1597071400_eb62bb3ff8_PlaylistManager()
	{
		super("Audioplayer_1597071400_eb62bb3ff8_PlaylistManager");
	}
	
	public static String getActionprefix()
	{
		return ACTION_PREFIX;
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, because only a positive value
	 * is compared with the file timestamp. If the extra is absent, the worker defaults to one day.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597071400_eb62bb3ff8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
	}
	
	/**
	 * Reads the stored status rather than the instance field, and returns UNKNOWN when nothing has
	 * been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus sv = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREFS_KEY_STATUS))
		{
			String sStatus = prefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			sv = PlaylistStatus.valueOf(sStatus);
		}
		
		return sv;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so during an expand both helpers
	 * return true.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus ps = readStatus(context);
		return ps == PlaylistStatus.LOADING || ps == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus ps = readStatus(context);
		return ps == PlaylistStatus.SAVING || ps == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()                                    
	{
		if (status != PlaylistStatus.SAVING)
		{
			if (playlistFile != null && (playlistFile.isStarted() || playlistFile.isRunning()))
			{
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if (playlistExpander != null && (playlistExpander.isStarted() || playlistExpander.isRunning()))
		{
			playlistExpander.cancel();
		}
		super.onDestroy();
	}	

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String actionName = intent.getAction();
			if (ACTION_LOAD.equals(actionName))
			{
				// LOADING is set before any check, so even an empty filename passes through
				// LOADING on its way to ERROR_LOADING.
				updateStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename == null || "".equals(filename))
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist p = loadPlaylist(filename, maxAgeMillis);
					// A cancel, whether from the flag, the loader or the expander, overrides the
					// status that loadPlaylist set. It is reported as CANCELLED_LOADING through
					// the error broadcast, not the not-loaded one.
					if (cancelled || (playlistFile != null && playlistFile.isCancelled()) ||
										 (playlistExpander != null && playlistExpander.isCancelled()))
					{
						updateStatus(PlaylistStatus.CANCELLED_LOADING);					
						broadcastError(filename, null);
						return;
					}
					
					if (p == null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing loaded, for example STALE,
						// NOT_FOUND, or ERROR_LOADING after a failed load.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					else
					{
						if (p != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced only when a playlist was actually
							// returned, so a stale or missing file leaves the previous one in
							// place.
							currentPlaylist = p;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, p.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(actionName))
			{
				updateStatus(PlaylistStatus.EXPANDING);
				// Expansion works on this snapshot, so a setCurrentPlaylist call made meanwhile
				// doesn't change which playlist is expanded.
				Playlist playlist = currentPlaylist;
				Playlist expanded = null;
				String playlistId = null;
				if (playlist == null)
				{
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					playlistId = playlist.id;
					// Each of the four ids defaults to 0 when absent and is passed to
					// getStringArray, so the caller must supply all four.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save follows only when the flag is set and the filename isn't empty. A
					// null filename still passes this test, and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					
					// The flag is checked before any resources are read, so a cancel that arrives
					// earlier skips the expansion entirely.
					if (cancelled)
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						if (playlist != null)
						{
							Resources resources = getResources();
							if (resources != null)
							{
								playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
								
								if (playlistExpander != null)
								{
									String[] files = resources.getStringArray(filesResId), titles = resources.getStringArray(titlesResId),
										descriptions = resources.getStringArray(descriptionsResId), trackTypes = resources.getStringArray(trackTypesResId);
									// The expander is built from only the id and title, so these
									// four settings are copied across from the source playlist.
									playlistExpander.baseUrl = playlist.baseUrl;
									playlistExpander.fileExtension = playlist.fileExtension;
									playlistExpander.source = playlist.source;
									playlistExpander.format = playlist.format;
									
									expanded = playlistExpander.expand(files, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					
					// onStartCommand or onDestroy may cancel the expander while expand runs, and
					// that outcome takes precedence over a non-null result.
					if (playlistExpander != null && playlistExpander.isCancelled())
					{
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);					
						broadcastError(null, playlistId);
					}
					else
					{
						if (expanded != null)
						{
							updateStatus(PlaylistStatus.EXPANDED);
							// AudioService is told first. currentPlaylist is swapped just before
							// the broadcast, so a receiver calling getCurrentPlaylist sees the
							// expanded playlist.
							AudioService.onPlaylistExpanded(expanded);
							if (expanded != null)
							{
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expanded;
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
							if (saveAfter)
							{
								// savePlaylist moves the status on to SAVING and then to SAVED or
								// ERROR_SAVING, so the stored status no longer reads EXPANDED.
								savePlaylist(expanded, filename);
							}
						}
						else
						{
							updateStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
			}
			else if (ACTION_SAVE.equals(actionName))
			{
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(actionName))
			{
				// cancelling is handled in onStartCommand
			}
		}
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (playlistFile != null)
				{
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (playlistExpander != null)
				{
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(key, value.name());
				// commit writes synchronously, so the new status is stored before the worker moves
				// on.
				editor.commit();
			}
		}
	}
	
	private void updateStatus(PlaylistStatus newStatus)
	{
		// Every status change in this class goes through here, which keeps the field and the
		// stored value in step.
		status = newStatus; 
		saveStatus(PREFS_KEY_STATUS, newStatus);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		playlistFile = new Playlist.PlaylistLoader();
		Playlist p = null;
		
		if (playlistFile != null)
		{
			try
			{
				// The time is taken before reading, so the duration of the read doesn't count
				// towards the file's age.
				long now = System.currentTimeMillis();
				playlistFile.read(this, filename);
				// On a cancelled or failed load, p stays null. A cancel leaves the status at
				// LOADING; a failure sets ERROR_LOADING.
				if (!playlistFile.isCancelled() && !playlistFile.hasFailed())
				{
					if (maxAgeMillis > 0)
					{
						// Example: with the one-day default of 86400000 and a file stamped
						// 90000000 ms before now, delta exceeds the limit and the result is STALE.
						// A timestamp later than now gives a negative delta and also counts as
						// stale.
						long delta = now - playlistFile.timestamp;
						if (delta < 0 || delta > maxAgeMillis)
						{
							updateStatus(PlaylistStatus.STALE);
							return null;
						}
					}
					
					// Only an uncancelled, unfailed read that is young enough gets here. The
					// playlist is built, the status becomes FRESH, and AudioService hears of it
					// before onHandleIntent broadcasts.
					p = playlistFile.createPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
					AudioService.onPlaylistLoaded(p);
				}
				else if (playlistFile.hasFailed())
				{
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException ex)
			{
				updateStatus(PlaylistStatus.NOT_FOUND); 
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
			
		}
		
		return p;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		// Null or empty input is rejected before any loader is created, and the filename, possibly
		// null or empty, is passed to the error broadcast.
		if (playlist == null || filename == null || "".equals(filename)) 
		{
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			updateStatus(PlaylistStatus.SAVING);
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if (playlistFile == null) return;
			
			try
			{
				playlistFile.write(this, filename);
				updateStatus(PlaylistStatus.SAVED);		
				broadcastPlaylistSaved(filename);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	private void broadcastPlaylistSaved(String filename)
	{
		Intent playlistSaved = new Intent();
		// The saved and error action strings are built here rather than held in constants, so
		// receivers must match these exact strings.
		playlistSaved.setAction(ACTION_PREFIX + "broadcast.PLAYLIST_SAVED");
		playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
		playlistSaved.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(playlistSaved);		
	}
	
	private void broadcastError(String filename, String playlistId)
	{
		Intent errorBroadcast = new Intent();
		errorBroadcast.setAction(ACTION_PREFIX + "broadcast.ERROR");
		errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		errorBroadcast.putExtra(EXTRA_STATUS, status.name());
		
		// Each extra is added only when known: load and save errors carry the filename, and expand
		// errors carry the playlist id.
		if (filename != null)
		{
			errorBroadcast.putExtra(EXTRA_FILENAME, filename);
		}
		
		if (playlistId != null)
		{
			errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(errorBroadcast);		
	}
}
