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

/**
 * Operations relating to audio playlists.
 */
public class Audioplayer_1597101542_5fef1d3c46_PlaylistManager extends IntentService
{
	/**
	 * Create the intent for loading a playlist
	 *  
	 * @param context
	 * @param filename 
	 * @return
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		// Explicit component intent, so only this service receives the load request.
		Intent intent = new Intent(
			action_LOAD, null, context, Audioplayer_1597101542_5fef1d3c46_PlaylistManager.class);
		
		intent.putExtra(extra_FILENAME, filename);
		
		// Playlist can be as old as this, and still not be considered stale
		// 0 = no limit
		intent.putExtra(extra_MAX_AGE_MILLISECS, 0L); 
		
		return intent;
	}
	
	
	/**
	 * Load a playlist.
	 * 
	 * @param filename the filename to load from.
	 * @param maxAge the maximum age of playlist.
	 * @return
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist result = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				// Taken before the load, so the age is measured from when loading started.
				long started = System.currentTimeMillis();
				
				// Load the playlist
				loader.read(this, filename);
				
				// A cancel sets no status here; the caller detects cancellation on its own. A failure
				// sets ERROR_LOADING.
				if (loader.isCancelled() || loader.hasFailed())
				{
					// Encountered problem, so get out with null result
					if (loader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					long age = started - loader.timestamp;
					// Example: maxAge 86,400,000 (one day) and a timestamp two days old gives age
					// 172,800,000, so the playlist is STALE. A negative age means the timestamp is
					// ahead of the clock; it is also stale. With maxAge 0 no age check is made.
					if (maxAge > 0 && (age < 0 || age > maxAge))
					{
						// Playlist too old
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						// Make the loaded playlist
						result = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
						// Notify main service
						AudioService.onPlaylistLoaded(result);
					}
				}
			}
			// If file not found or can't be loaded, return null for status
			catch (FileNotFoundException e) { setStatus(PlaylistStatus.NOT_FOUND); }
			catch (IOException e) { e.printStackTrace(); setStatus(PlaylistStatus.ERROR_LOADING); }
		}
		
		return result;
	}

	
	/**
	 * Get what the status of the playlist manager is.
	 * 
	 * @param contextWrapper
	 * @return
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		// Reads the persisted value rather than the instance field, so callers without the service
		// instance can query it. Returns UNKNOWN if nothing has been stored yet.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		String prefsName = prefs_NAME;
		
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
			prefsName, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(pref_STATUS))
		{
			String statusName = prefs.getString(pref_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws if the stored name is no longer a PlaylistStatus constant, so
			// renaming constants affects previously stored values.
			result = PlaylistStatus.valueOf(statusName);
		}
		
		return result;
	}
	
	
	/**
	 * Prefix of actions received or sent to/from PlaylistManager.
	 */
	public static String getActionPrefix()
	{
		// Every action and broadcast name is built from this prefix; receivers must match it
		// exactly.
		return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101542_5fef1d3c46.PlaylistManager.";		
	}


	/**
	 * Set the playlist.
	 * @param playlist
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		// Static, so the playlist outlives any one service instance.
		Audioplayer_1597101542_5fef1d3c46_PlaylistManager.currentPlaylist = playlist;
	}

	
	/**
	 * Save a playlist to a file.
	 * 
	 * @param currentPlaylist Playlist to save.
	 * @param filename Filename to save to.
	 */
	private void savePlaylist(Playlist currentPlaylist, String filename)
	{
		// Any path that does not reach SAVED ends in ERROR_SAVING and an error broadcast: null
		// playlist, null or empty filename, or IOException.
		boolean saved = false;
		
		if(currentPlaylist != null && 
		   filename != null && !"".equals(filename))
		{
			// While SAVING, onDestroy leaves the loader running so the save can finish.
			setStatus(PlaylistStatus.SAVING);
			
			loader = new Playlist.PlaylistLoader(currentPlaylist);
			if (loader != null)
			{
				try
				{
					loader.write(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					saved = true;
				}
				catch (IOException e) { e.printStackTrace(); }
			}
		}
		
		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			// Broadcast the error
			broadcastError(filename, null);			
		}
	}


	/**
	 * Update the playlist manager status.
	 * @param newStatus
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		// The field feeds the STATUS extra of broadcasts; the preference feeds the static
		// getStatus.
		status = newStatus;
		putStatus(pref_STATUS, newStatus);		
	}


	/**
	 * Broadcast that the playlist has been saved. 
	 * 
	 * @param filename Filename of the playlist.
	 */
	private void broadcastPlaylistSaved(String filename)
	{
		String pfx = getActionPrefix();
		Intent intent = new Intent();
		intent.setAction(pfx + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(extra_FILENAME, filename);
		
		broadcastManager.sendBroadcast(intent);
	}

	
	/**
	 * Put the status in the preferences.
	 * @param newStatus 
	 */
	private void putStatus(String name, PlaylistStatus newStatus)
	{
		String prefsName = prefs_NAME;
		SharedPreferences prefs = getSharedPreferences(
				prefsName, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(name, newStatus.name());
				// commit writes synchronously, so the stored status is current once setStatus
				// returns.
				editor.commit();
			}
		}		
	}

	
	/**
	 * Sends an error broadcast.
	 * 
	 * @param filename Optional filename that error involved.
	 * @param playlistId Optional playlistId that error involved.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		String pfx = getActionPrefix();
		Intent intent = new Intent();
		intent.setAction(pfx + "broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Callers set the status before calling this, so the extra names the failure.
		intent.putExtra(extra_STATUS, this.status.name());
		if (filename != null) intent.putExtra(extra_FILENAME, filename);
		if (playlistId != null) intent.putExtra(extra_PLAYLIST_ID, playlistId);
		
		broadcastManager.sendBroadcast(intent);		
	}

	
	/**
	 * Get the current playlist.
	 * 
	 * @return
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	

	/**
	 * @return Whether the playlist manager is expanding.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
	

	/**
	 * @return Whether the playlist manager is loading or expanding.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING also counts as loading.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	
	/**
	 * @return Whether the playlist manager is saving or expanding.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	
	/**
	 * Loads playlist from file.
	 */
	static final String action_LOAD = Audioplayer_1597101542_5fef1d3c46_PlaylistManager.getActionPrefix() + "action.LOAD";

	/**
	 * Expands current playlist action.
	 */
	static final String action_EXPAND = Audioplayer_1597101542_5fef1d3c46_PlaylistManager.getActionPrefix() + "action.EXPAND";

	/**
	 * Saves current playlist to a file action.
	 */
	static final String action_SAVE = Audioplayer_1597101542_5fef1d3c46_PlaylistManager.getActionPrefix() + "action.SAVE";

	/**
	 * Cancels all loads, expands and saves action.
	 */
	static final String action_CANCEL = Audioplayer_1597101542_5fef1d3c46_PlaylistManager.getActionPrefix() + "action.CANCEL";

	
	/**
	 * The playlist.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * The loader for the playlist.
	 */
	private volatile Playlist.PlaylistLoader loader;
	
	/**
	 * The expander for the playlist.
	 */
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Whether the service has been cancelled
	 */
	private volatile boolean cancelled;
	
	/**
	 * Broadcast manager.
	 */
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * the status of the playlist manager
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Preference names.
	 */
	private final static String prefs_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597101542_5fef1d3c46.PlaylistManager";
	private final static String pref_STATUS = "STATUS";
	
	/**
	 * Intent extra names.
	 */
	private final static String extra_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private final static String extra_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
	private final static String extra_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
	private final static String extra_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
	private final static String extra_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
	private final static String extra_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
	private final static String extra_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private final static String extra_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private final static String extra_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	
	/**
	 * Creates the service and names its worker thread.
	 */
	public Audioplayer_1597101542_5fef1d3c46_PlaylistManager()
	{
		// Names the worker thread that runs onHandleIntent.
		super("Audioplayer_1597101542_5fef1d3c46_PlaylistManager");
	}


	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Get the broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	
	@Override
	public void onDestroy()
	{
		// Stop any loading, but not saving
		if (status != PlaylistStatus.SAVING)
		{
			if (loader != null)
			{
				if (loader.isStarted() || loader.isRunning())
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}

		if (expander != null)
		{
			if (expander.isStarted() || expander.isRunning())
				expander.cancel();
		}
		
		super.onDestroy();
	}


	/**
	 * Broadcast current playlist or status/error.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Runs on the single worker thread, one intent at a time, in arrival order.
		if (intent != null)
		{
			final String action = intent.getAction();
			
			/*
			 * PLAYLIST LOAD
			 */
			if (action_LOAD.equals(action))
			{
				// Set the status
				setStatus(PlaylistStatus.LOADING);
				
				// Filename and maximum age of the playlist
				final String filename = intent.getStringExtra(extra_FILENAME);
				// Fallback of 24*60*60*1000 = 86,400,000 ms when the extra is absent.
				final long maxAge = intent.getLongExtra(extra_MAX_AGE_MILLISECS, 24*60*60*1000);
				
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					// Broadcast the error
					broadcastError(filename, null);
				}
				else
				{
					// Load the playlist
					Playlist playlist = loadPlaylist(filename, maxAge);
					
					// Was cancelled for some reason
					if (cancelled || 
						(loader != null && loader.isCancelled()) || 
						(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						// Broadcast the error
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							// Broadcast that the playlist has been loaded											
							if (playlist != null)
							{
								String pfx = getActionPrefix();
								Intent intent2 = new Intent();
								intent2.setAction(pfx + "broadcast.PLAYLIST_LOADED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Set the current playlist in the service
								setCurrentPlaylist(playlist);
								
								// Set the filename
								intent2.putExtra(extra_FILENAME, filename);
								
								// Set the playlist id
								intent2.putExtra(extra_PLAYLIST_ID, playlist.id);
								
								broadcastManager.sendBroadcast(intent2);
							}						
						}
						else
						{
							// Broadcast that playlist not loaded so caller can load it
							String pfx = getActionPrefix();
							Intent intent2 = new Intent();
							intent2.setAction(pfx + "broadcast.PLAYLIST_NOT_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries STALE, NOT_FOUND or ERROR_LOADING.
							intent2.putExtra(extra_STATUS, this.status.name());
							intent2.putExtra(extra_FILENAME, filename);					
							broadcastManager.sendBroadcast(intent2);							
						}
					} 
				}
			}
			/*
			 * EXPAND LOADED PLAYLIST
			 */
			else if (action_EXPAND.equals(action))
			{
				// Set the status
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null)
				{
					// Captured so that later error broadcasts can name the playlist.
					final String playlistId = playlist.id;

					// Resource ids of the track arrays
					final int filesResId = intent.getIntExtra(extra_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(extra_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(extra_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(extra_TRACK_TYPES_RES_ID, 0);
					
					// Whether the expansion should be saved and to what filename
					final String filename = intent.getStringExtra(extra_FILENAME);
					// A null filename passes the empty-string test; savePlaylist then reports
					// ERROR_SAVING.
					boolean doSave = (
						"".equals(filename) == false) 
						&& 
						intent.getBooleanExtra(extra_SAVE_AFTER_EXPANDING, false);
					
					Playlist expanded = null;
					
					// Make the playlist
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						// Broadcast the error that playlist was cancelled before expansion
						broadcastError(null, playlist.id);
						return;
					}
					else
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
							if (expander != null)
							{
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								
								// Copy the playlist's details into the expander
								expander.title = playlist.title;
								expander.author = playlist.author;
								expander.description = playlist.description;
								expander.flags = playlist.flags;
								
								expanded = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					
					// Check if it's been cancelled
					if (expander != null && expander.isCancelled()) 
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						
						// Broadcast the error that playlist was cancelled during its expansion
						broadcastError(null, playlistId);
					} 
					else
					{
						
						// Broadcast the expanded playlist
						if (expanded != null)
						{
							// Set the status
							setStatus(PlaylistStatus.EXPANDED);
							
							// Notify main service about expanded (as opposed to loaded or saved)
							AudioService.onPlaylistExpanded(expanded);
							
							// Broadcast playlist expansion
							if (expanded != null)
							{
								String pfx = getActionPrefix();
								Intent intent2 = new Intent();
								intent2.setAction(pfx + "broadcast.PLAYLIST_EXPANDED");
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								
								// Set the current playlist in the service
								setCurrentPlaylist(expanded);

								// Set the playlist
								intent2.putExtra(extra_PLAYLIST_ID, expanded.id);
								
								broadcastManager.sendBroadcast(intent2);							
							}
							
							// Save the expanded playlist
							if (doSave)
							{
								// Runs after the EXPANDED broadcast; status then moves to SAVING
								// and then SAVED or ERROR_SAVING.
								savePlaylist(expanded, filename);
							}
						}
						else
						{
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							
							// Broadcast the error
							broadcastError(null, playlistId);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					// Broadcast the error
					broadcastError(null, null);
				}
			}
			
			/*
			 * SAVE PLAYLIST TO A FILE
			 */
			else if (action_SAVE.equals(action))
			{
				// Set the status
				setStatus(PlaylistStatus.SAVING);
				
				// May be null if nothing has been loaded or expanded; savePlaylist then reports
				// ERROR_SAVING.
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra(extra_FILENAME);

				savePlaylist(playlist, filename);
			}
			
			/*
			 * Cancel itself
			 */
			else if (action_CANCEL.equals(action))
			{
			}
		}
	}


	/**
	 * Runs on the main thread before the intent is queued, so CANCEL takes effect while the worker
	 * is still busy. The queued CANCEL itself does nothing in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			
			/*
			 * Just cancel itself
			 */
			if (action_CANCEL.equals(action))
			{
				// Later queued intents see this flag: EXPAND then reports CANCELLED_EXPANDING, and
				// LOAD reports CANCELLED_LOADING.
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				
				// Leads to onDestroy, which cancels the loader and expander again subject to its
				// SAVING rule.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
