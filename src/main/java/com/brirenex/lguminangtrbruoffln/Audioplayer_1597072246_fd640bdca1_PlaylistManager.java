/*
 * Runs playlist loading, expanding and saving as queued intent work on a background worker thread.
 * Each outcome is reported through local broadcasts, and a PlaylistStatus is mirrored into private
 * shared preferences so other components can poll it through the static status helpers.
 * onHandleIntent dispatches on the action: load reads a file through a PlaylistLoader and checks
 * the source's age, expand builds a larger playlist from four string-array resources, and save
 * writes the current playlist through a loader. Cancellation arrives in onStartCommand on the main
 * thread, ahead of the worker queue, and flags the live loader and expander so the running handler
 * reports a cancelled status.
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

public class Audioplayer_1597072246_fd640bdca1_PlaylistManager extends IntentService {
  /**
   * Static, so it is shared by every instance and outlives the service between intents; it is set
   * after a successful load or expand and read by expand and save.
   */
  private static Playlist currentPlaylist;
  /**
   * These fields are volatile because onStartCommand and onDestroy read or write them on the main
   * thread while onHandleIntent works on the worker thread.
   */
  private volatile PlaylistStatus status;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  /**
   * Set only by a cancel intent and never cleared, so once set, every later load or expand handled
   * by this instance ends as cancelled.
   */
  private volatile boolean cancelled;
  private LocalBroadcastManager broadcastManager;
  private static final String ACTION_LOAD = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.action.LOAD";
  private static final String ACTION_SAVE = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.action.SAVE";
  private static final String ACTION_EXPAND = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.action.EXPAND";
  private static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.action.CANCEL";
  private static final String EXTRA_FILENAME = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_STATUS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
  private static final String broadcastActionPlaylistLoaded = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String broadcastActionPlaylistNotLoaded = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String broadcastActionPlaylistExpanded = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String broadcastActionPlaylistSaved = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String broadcastActionError = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.broadcast.ERROR";
  private static final String extraVarsKeyPrefix = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager.";
  private static final String sharedPrefsName = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597072246_fd640bdca1.PlaylistManager";
  /**
   * The single preferences key under which setStatus stores the enum name and getStatus reads it
   * back.
   */
  private static final String extraVarStatus = "STATUS";
  public static String getKeyPrefix() {
    return extraVarsKeyPrefix;
  }
  /**
   * Reads the persisted status rather than the instance field, so callers without a reference to
   * the running service can see it; returns UNKNOWN when the key was never written. A stored
   * string that is not a constant name makes valueOf throw IllegalArgumentException.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus res = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(sharedPrefsName,Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(extraVarStatus)) {
      res = PlaylistStatus.valueOf(prefs.getString(extraVarStatus, PlaylistStatus.UNKNOWN.name()));
    }
    return res;
  }
  /**
   * Passes a max age of 0, which loadPlaylist treats as no age limit; a load intent without this
   * extra falls back to 24 hours in onHandleIntent.
   */
  static Intent buildLoadIntent(Context context, String filename) {
    Intent res = new Intent(ACTION_LOAD, null, context, Audioplayer_1597072246_fd640bdca1_PlaylistManager.class);
    res.putExtra(EXTRA_FILENAME, filename);
    res.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return res;
  }
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }
  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.EXPANDING);
  }
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  static void setCurrentPlaylist(Playlist pl) {
    currentPlaylist = pl;
  }
  /**
   * IntentService needs a name for its worker thread; the UNKNOWN status here is in memory only,
   * and nothing is persisted until setStatus runs.
   */
  public Audioplayer_1597072246_fd640bdca1_PlaylistManager() {
    super("Audioplayer_1597072246_fd640bdca1_PlaylistManager");
    status = PlaylistStatus.UNKNOWN;
  }
  private void broadcastPlaylistSaved(String filename) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(broadcastActionPlaylistSaved);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(broadcastIntent);
  }
  /**
   * Carries the current status name so receivers can tell which failure or cancel happened;
   * filename and playlist id are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(broadcastActionError);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra(EXTRA_STATUS,status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(broadcastIntent);
  }
  /**
   * commit blocks until the write finishes, so a getStatus call made after setStatus returns sees
   * the new value; every caller runs on the worker thread.
   */
  private void saveStatus(String key, PlaylistStatus status) {
    SharedPreferences prefs = getSharedPreferences(sharedPrefsName,Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, status.name());
        editor.commit();
      }
    }
  }
  /**
   * Every status change goes through here, keeping the field used by onDestroy and the broadcasts
   * equal to the persisted copy used by getStatus.
   */
  private void setStatus(PlaylistStatus v) {
    status = v;
    saveStatus(extraVarStatus,status);
  }
  /**
   * Returns null on every path except a successful read of a fresh enough source, leaving the
   * reason in status for onHandleIntent to broadcast.
   */
  private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
    Playlist res = null;
    // Stored in the field before reading so that a cancel intent or onDestroy can reach this
    // loader while read runs.
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // Taken before the read, so the age is measured from when loading began.
        long checkTimestamp = System.currentTimeMillis();
        loader.read(this, filename);
        // On cancel the result stays null and the status set by the caller is left as it is. On
        // failure the result stays null and the status becomes ERROR_LOADING.
        if (!loader.isCancelled() && !loader.hasFailed()) {
          // loader.timestamp is the source time recorded by read; a negative age means the source
          // is newer than the check time, and it fails the limit.
          long ageOfSource = checkTimestamp - loader.timestamp;
          // Example: with the 24 hour limit of 86400000 ms, a source 3600000 ms old is built and
          // marked FRESH, while one 90000000 ms old becomes STALE. A limit of 0 or less skips the
          // age test.
          if (!(maxAgeInMillisecs > 0) || (ageOfSource >= 0 && ageOfSource <= maxAgeInMillisecs)) {
            res = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            // AudioService is told before onHandleIntent stores the playlist as current and
            // broadcasts it.
            AudioService.onPlaylistLoaded(res);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        } else if (loader.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
          e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return res;
  }
  /**
   * A null playlist, an empty or null filename, or an IOException during the write all fall
   * through to ERROR_SAVING and an error broadcast; success returns early after SAVED and a saved
   * broadcast.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist != null && !(filename == null || "".equals(filename))) {
      setStatus(PlaylistStatus.SAVING);
      // Because status is SAVING during the write, onDestroy leaves this loader running, while a
      // cancel intent still marks it cancelled.
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      try {
        loader.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }
  @Override
  public void onCreate() {
    super.onCreate();

    // Every broadcast helper uses this, and onCreate runs before any intent reaches onStartCommand
    // or onHandleIntent.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    if (status != PlaylistStatus.SAVING) { // a running save is not interrupted
      if (loader != null) {
        // Only a loader that has started or is running is marked, by writing its state directly.
        if (loader.isStarted() || loader.isRunning()) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
      }
    }
    // The expander is cancelled whatever the status is.
    if (expander != null) {
      if (expander.isStarted() || expander.isRunning()) {
        expander.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is persisted before the filename is checked, so pollers see work in progress at
        // once.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // buildLoadIntent always supplies 0 here, which means no limit.
        long maxAgeInMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L); // 24 hours
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = loadPlaylist(filename, maxAgeInMilliseconds);
          // Checked after loadPlaylist returns, so a cancel that arrives during the read overrides
          // whatever status was set, FRESH included. An expander cancelled during an earlier
          // expand also counts here.
          if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            if (playlist != null) {
              if (playlist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(broadcastActionPlaylistLoaded);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // The current playlist is replaced before the broadcast is sent, so receivers
                // calling getCurrentPlaylist see the new one.
                setCurrentPlaylist(playlist);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(broadcastIntent);
              }
            } else {
              // Includes the status so receivers can see why nothing loaded, such as STALE,
              // NOT_FOUND or ERROR_LOADING.
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(broadcastActionPlaylistNotLoaded);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              broadcastIntent.putExtra(EXTRA_STATUS,status.name());
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion starts from the static current playlist, so a load or setCurrentPlaylist must
        // happen first; without one the request ends as ERROR_EXPANDING with an error broadcast
        // carrying neither filename nor id.
        Playlist playlist = getCurrentPlaylist();
        if (playlist != null) {
          String playlistId = playlist.id;
          // All four array ids are required; a missing extra yields 0, for which getStringArray
          // throws Resources.NotFoundException.
          int filesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving needs the flag and a filename that is not empty; a null filename passes this
          // test, and savePlaylist then reports ERROR_SAVING.
          boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
          // Expand the playlist
          Playlist newPlaylist = null;
          // A cancel received before this point ends the request before anything is built.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          } else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
              // Held in the field so onStartCommand or onDestroy can cancel it while expand runs.
              expander = new Playlist.PlaylistExpander(playlist.id, playlist.title);
              if (expander != null) {
                String[] files = resources.getStringArray(filesArrayResId);
                String[] titles = resources.getStringArray(titlesArrayResId);
                String[] descriptions = resources.getStringArray(descArrayResId);
                String[] trackTypes = resources.getStringArray(trackTypesArrayResId);
                expander.title = playlist.title;
                expander.description = playlist.description;
                expander.author = playlist.author;
                expander.link = playlist.link;
                newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
              }
            }
          }
          // A cancel during expand takes precedence over any playlist that was built.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (newPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // This runs before the current playlist is replaced, and AudioService receives the
            // expanded playlist.
            AudioService.onPlaylistExpanded(newPlaylist);
            if (newPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(broadcastActionPlaylistExpanded);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Replaced before broadcasting, so receivers reading getCurrentPlaylist get the
              // expanded playlist.
              setCurrentPlaylist(newPlaylist);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,newPlaylist.id);
              broadcastManager.sendBroadcast(broadcastIntent);
            }
            // The save reports its own SAVED or ERROR_SAVING status and broadcast, which replaces
            // EXPANDED in status.
            if (saveAfterExpanding) {
              savePlaylist(newPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Saves whatever the static current playlist is; if nothing was loaded or expanded,
        // savePlaylist reports ERROR_SAVING.
        savePlaylist(Audioplayer_1597072246_fd640bdca1_PlaylistManager.getCurrentPlaylist(), filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      if (ACTION_CANCEL.equals(intent.getAction())) {
        // The flag covers a loader or expander that has not been created yet; existing ones are
        // marked directly.
        cancelled = true;
        if (loader != null) {
          loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null) {
          expander.cancel();
        }
        // Stopping the service leads to onDestroy, which repeats the cancellation checks.
        stopSelf();
      }
    }
    // Cancel intents are still passed to super, so they are queued and reach onHandleIntent, where
    // nothing is done with them.
    return super.onStartCommand(intent, flags, startId);
  }
}
