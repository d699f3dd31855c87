/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome to the app through local broadcasts. Every step records a
 * PlaylistStatus both in a volatile field and in private shared preferences, so static helpers
 * such as isExpanding can read progress without a service instance. The static currentPlaylist
 * links the actions: a successful load or expand replaces it, expand reads it as its source, and
 * save writes it out. CANCEL is caught in onStartCommand on the main thread, which sets flags that
 * the worker checks after loading or expanding.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving the playlist in the background.
 */
public class Audioplayer_1597102868_badb05cd5c_PlaylistManager extends IntentService {
  // Default action for loading playlist.
  private static final String ACTION_LOAD = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102868_badb05cd5c.PlaylistManager.action.LOAD";
  /**
   * Acted on in onStartCommand as soon as it arrives; in onHandleIntent it does nothing.
   */
  private static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102868_badb05cd5c.PlaylistManager.action.CANCEL";
  // Action for creating an expanded playlist.
  private static final String ACTION_EXPAND = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102868_badb05cd5c.PlaylistManager.action.EXPAND";
  /**
   * Writes the current static playlist to the file named by EXTRA_FILENAME.
   */
  private static final String ACTION_SAVE = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102868_badb05cd5c.PlaylistManager.action.SAVE";

  /**
   * The returned prefix ends with a dot, so appending "broadcast." and an event name gives, for
   * example, prefix + "broadcast.PLAYLIST_LOADED".
   */
  public static String getActionPrefix() { return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102868_badb05cd5c.PlaylistManager."; }
  private static final String BROADCAST_ACTION_PREFIX = getActionPrefix() + "broadcast.";
  /**
   * Receivers must filter on these exact strings; every broadcast sent here also carries
   * CATEGORY_DEFAULT.
   */
  private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
  private static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

  // extras use a shorter prefix than actions and broadcasts
  private static final String EXTRA_PREFIX = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.";
  /**
   * Used both in request intents and in the result broadcasts, so a receiver can tell which file a
   * result refers to.
   */
  private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  /**
   * If this extra is missing from a LOAD intent, onHandleIntent falls back to one day.
   */
  private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  /**
   * These four extras are string-array resource ids read by EXPAND; each defaults to 0 when
   * absent, so callers must supply all four.
   */
  private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

  // status of most recent operation; can also be read from preferences
  private volatile PlaylistStatus status;

  /**
   * Name of the private preferences file; the status is stored under STATUS as the enum's name()
   * so readStatus can parse it back with valueOf.
   */
  private static final String SHARED_PREFS_NAME = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597102868_badb05cd5c.PlaylistManager";
  private static final String STATUS = "STATUS";

  // loader used while loading or saving the playlist file
  private volatile Playlist.PlaylistLoader playlistFile;
  // Construct expanded playlist here
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Created in onCreate, which runs before any intent is handled, so every broadcast method can
   * use it without a null check.
   */
  private LocalBroadcastManager broadcaster;

  /**
   * Static, so getCurrentPlaylist and setCurrentPlaylist share it with every service instance; it
   * is replaced after a successful load or expand.
   */
  private static Playlist currentPlaylist;

  /**
   * Written on the main thread by onStartCommand and read on the worker thread, so volatile keeps
   * the write visible; nothing shown resets it for the life of the instance.
   */
  private volatile boolean cancelled = false;

  public Audioplayer_1597102868_badb05cd5c_PlaylistManager() {
    // The string passed to super names the worker thread; the UNKNOWN status is held in memory
    // only until the first setStatus writes it to preferences.
    super("Audioplayer_1597102868_badb05cd5c_PlaylistManager");
    status = PlaylistStatus.UNKNOWN;
  }

  /**
   * Returns an explicit LOAD intent aimed at this service for the caller to start; because it sets
   * the max age to 0, the file's timestamp is never checked.
   */
  static Intent loadIntent(Context context, String playlistFileName) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597102868_badb05cd5c_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, playlistFileName);
    // a max age of 0 means the playlist file is never treated as stale
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Handle action ACTION_LOAD in the provided background thread with the provided parameters.
   */
  private Playlist loadPlaylist(String playlistFileName, long maxAgeMillis) {
    // Returns null unless the file was read without failing or being cancelled and passed the age
    // check; in every other case the reason is left in status.
    Playlist playlist = null;
    playlistFile = new Playlist.PlaylistLoader();
    if (playlistFile == null)
      return playlist;
    PlaylistStatus failureStatus;
    try {
      // The time is taken before reading, so the time spent reading does not add to the file's
      // age.
      long dateNow = System.currentTimeMillis();
      playlistFile.read(this, playlistFileName);
      // A cancelled read sets no status here, so status stays LOADING until onHandleIntent
      // replaces it with CANCELLED_LOADING.
      if ((!playlistFile.isCancelled()) && (!playlistFile.hasFailed())) {
        // Example: timestamp 1000 and now 5000 give an age of 4000, which is fresh under a one-day
        // limit of 86,400,000 ms; a timestamp later than now gives a negative age, which counts as
        // stale unless maxAgeMillis is 0 or less.
        long age = dateNow - playlistFile.timestamp;
        if ((maxAgeMillis <= 0) || (age >= 0 && age <= maxAgeMillis)) {
          playlist = playlistFile.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // AudioService gets the playlist before currentPlaylist is set or any broadcast is sent;
          // onHandleIntent does those afterwards.
          AudioService.onPlaylistLoaded(playlist);
        } else {
          setStatus(PlaylistStatus.STALE);
        }
      } else if (playlistFile.hasFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
    }
    catch (FileNotFoundException e) {
      // FileNotFoundException is a subclass of IOException, so it has to be caught first to report
      // NOT_FOUND instead of ERROR_LOADING.
      failureStatus = PlaylistStatus.NOT_FOUND;
      setStatus(failureStatus);
    } catch (IOException f) {
      f.printStackTrace();
      failureStatus = PlaylistStatus.ERROR_LOADING;
      setStatus(failureStatus);
    }
    return playlist;
  }

  /**
   * Gives UNKNOWN when no status has ever been written; otherwise it gives the last persisted
   * value, which stays at a value such as LOADING if the worker never writes a later one.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(STATUS)) {
      status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * A null playlist or a null or empty file name fails at once with ERROR_SAVING; otherwise the
   * status goes SAVING, then SAVED with a saved broadcast, or ERROR_SAVING with an error
   * broadcast.
   */
  private void savePlaylist(Playlist currentPlaylist, String playlistFileName) {
    if (currentPlaylist == null || playlistFileName == null || "".equals(playlistFileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(playlistFileName, null);
      return;
    }
    // SAVING is set before the write begins, so onDestroy leaves this loader running and
    // isSavingOrExpanding reports true.
    setStatus(PlaylistStatus.SAVING);
    playlistFile = new Playlist.PlaylistLoader(currentPlaylist);
    if (playlistFile == null) return;
    try {
      playlistFile.write(this, playlistFileName);
    } catch (IOException f) {
      f.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(playlistFileName, null);
      return;
    }
    setStatus(PlaylistStatus.SAVED);
    broadcastPlaylistSaved(playlistFileName);
  }

  // Save Status to status in preferences.
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    // Writing to both places keeps the worker's broadcasts and the static readers of preferences
    // in agreement.
    saveStatus(STATUS, status);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcaster.sendBroadcast(intent);
  }

  private void saveStatus(String key, PlaylistStatus value) {
    SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString(key, value.name());
        // commit() writes synchronously, so the status is on disk before the worker moves to its
        // next step.
        prefsEditor.commit();
      }
    }
  }

  private void broadcastError(String filename, String playlistID) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    // Sends whatever status was last set, so each caller calls setStatus before calling this
    // method.
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistID != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    }
    broadcaster.sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isExpanding(ContextWrapper contextWrapper) {
    return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus thisStatus = readStatus(contextWrapper);
    return thisStatus == PlaylistStatus.LOADING || thisStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus thisStatus = readStatus(contextWrapper);
    return thisStatus == PlaylistStatus.SAVING || thisStatus == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // a running save is left to finish
    if (status != PlaylistStatus.SAVING) {
      // The loader is cancelled by setting its state field directly; a loader that is neither
      // started nor running is left alone.
      if (playlistFile != null && (playlistFile.isStarted() || playlistFile.isRunning()))
        playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }

    // if expander is still working, cancel it
    if (expander != null && (expander.isRunning() || expander.isStarted()))
      expander.cancel();

    super.onDestroy();
  }

  /**
   * Called on the worker thread.
   * CANCEL may arrive during processing through onStartCommand.
   * Each step writes its status to preferences.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    // A null intent is ignored and writes no status.
    if (intent == null) return;
    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {
      setStatus(PlaylistStatus.LOADING);
      final String playlistFileName = intent.getStringExtra(EXTRA_FILENAME);
      final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
      Playlist playlist = null;
      if (playlistFileName == null || "".equals(playlistFileName)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(playlistFileName, null);
        return;
      }
      playlist = loadPlaylist(playlistFileName, maxAgeMillis);
      // The result is thrown away if CANCEL arrived, the loader was cancelled, or an expander left
      // over from an earlier EXPAND was cancelled; CANCELLED_LOADING then replaces the status that
      // loadPlaylist set.
      if (!cancelled && (playlistFile == null || !playlistFile.isCancelled())
        && (expander == null || !expander.isCancelled())) {
        if (playlist != null) {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Assigned before the broadcast is sent, so a receiver that calls getCurrentPlaylist
          // sees the new playlist.
          currentPlaylist = playlist;
          broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
          broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          broadcaster.sendBroadcast(broadcastIntent);
        } else {
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // Carries the reason, such as STALE, NOT_FOUND or ERROR_LOADING.
          broadcastIntent.putExtra(EXTRA_STATUS, status.name());
          broadcastIntent.putExtra(EXTRA_FILENAME, playlistFileName);
          broadcaster.sendBroadcast(broadcastIntent);
        }
      } else {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(playlistFileName, null);
      }
    } else if (ACTION_EXPAND.equals(action)) {
      // get playlist being expanded and information for creating expanded playlist
      setStatus(PlaylistStatus.EXPANDING);
      // The static is copied into a local, so a setCurrentPlaylist call during expansion cannot
      // change the source in the middle of the work.
      final Playlist current = currentPlaylist;
      Playlist playlist = null;
      if (current != null) {
        final String playlistId = current.id;
        final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
        final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
        final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
        final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // True only if the save flag is set and the filename is not empty; a null filename with
        // the flag set still gives true, and savePlaylist then ends with ERROR_SAVING.
        final boolean saveAfterProcessing = (!"".equals(filename) &&
          intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
        // Checked before any resources are read, so a CANCEL that arrived earlier skips the
        // expansion entirely.
        if (cancelled) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, current.id);
          return;
        } else {
          if (current != null) {
            final Resources resources = getResources();
            if (resources != null) {
              expander = new Playlist.PlaylistExpander(current.id, current.title);
              if (expander != null) {
                final String[] files = resources.getStringArray(filesId);
                final String[] titles = resources.getStringArray(titlesId);
                final String[] descriptions = resources.getStringArray(descriptionsId);
                final String[] trackTypes = resources.getStringArray(trackTypesId);
                // The expanded playlist takes its author, album, genre and year from the source
                // playlist.
                expander.author = current.author;
                expander.album = current.album;
                expander.genre = current.genre;
                expander.year = current.year;
                playlist = expander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
        }
        // Cancellation is checked before the null-result check, so a cancelled expansion reports
        // CANCELLED_EXPANDING and not ERROR_EXPANDING.
        if (expander != null && expander.isCancelled()) {
          setStatus(PlaylistStatus.CANCELLED_EXPANDING);
          broadcastError(null, playlistId);
          return;
        }
        if (playlist == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        } else {
          setStatus(PlaylistStatus.EXPANDED);
          // AudioService receives the expanded playlist. currentPlaylist becomes the expanded one
          // only after this call.
          AudioService.onPlaylistExpanded(playlist);
          if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // From here on, a SAVE action writes the expanded playlist and not the one that was
            // loaded.
            currentPlaylist = playlist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcaster.sendBroadcast(broadcastIntent);
          }
          if (saveAfterProcessing) {
            // The save runs on the same worker thread, so the status goes EXPANDED, then SAVING,
            // then SAVED or ERROR_SAVING.
            savePlaylist(playlist, filename);
          }
        }
      } else {
        // With no current playlist there is nothing to expand, so the error broadcast carries
        // neither a filename nor a playlist id.
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
      }
    } else if (ACTION_SAVE.equals(action)) {
      setStatus(PlaylistStatus.SAVING);
      final String filename = intent.getStringExtra(EXTRA_FILENAME);
      savePlaylist(currentPlaylist, filename);
    } else if (ACTION_CANCEL.equals(action)) {
      // CANCEL is handled in onStartCommand
    }
  }

  /** Start service. CANCEL is acted on here, before the worker thread gets to it. */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // This runs on the main thread even while the worker is busy, which is how a cancel reaches
    // work already in progress; super still queues the intent, including CANCEL.
    if (intent != null) {
      if (ACTION_CANCEL.equals(intent.getAction())) {
        cancelled = true;
        // if playlist is being read, cancel
        if (playlistFile != null)
          playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        // if playlist is being expanded, cancel
        if (expander != null)
          expander.cancel();
        // stopSelf() with no start id stops the service even if other intents are still queued.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }
}
