/*
 * An IntentService that loads, expands and saves playlists on its worker thread, one queued intent
 * at a time, choosing the work by action strings built from getActionPrefix(). LOAD reads a file
 * through a PlaylistLoader and publishes the result into the static currentPlaylist. EXPAND
 * rebuilds that playlist from four string-array resources through a PlaylistExpander. SAVE writes
 * currentPlaylist back to a file. Each step records a PlaylistStatus in a field and in
 * SharedPreferences, so the static helpers can query progress without a service reference, and
 * outcomes go out as local broadcasts. CANCEL is acted on in onStartCommand, which sets flags that
 * the worker thread checks.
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

public class Audioplayer_1597071899_00e46c74be_PlaylistManager extends IntentService {

  // Current playlist, shared with other classes
  private static Playlist currentPlaylist;

  /**
   * Loader of the current load or save; volatile because onStartCommand and onDestroy mark it
   * cancelled from the main thread while onHandleIntent uses it on the worker thread.
   */
  private volatile Playlist.PlaylistLoader fileTask;
  private volatile Playlist.PlaylistExpander expandTask;
  private LocalBroadcastManager broadcastManager;
  /**
   * Set by a CANCEL intent and never reset in this class, so each later LOAD or EXPAND handled by
   * this instance is reported as cancelled.
   */
  private volatile boolean cancelled;
  /**
   * Last status set here; setStatus mirrors it into SharedPreferences, and broadcastError and the
   * PLAYLIST_NOT_LOADED broadcast send its name.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audioplayer_1597071899_00e46c74be_PlaylistManager() {
    super("Audioplayer_1597071899_00e46c74be_PlaylistManager");
  }

  public static String getActionPrefix() {
    // Every action handled here and every broadcast sent here is this prefix plus a suffix such as
    // "action.LOAD", so senders and receivers must build the same full string.
    return "com.brirenex.lguminangtrbruoffln."+"Audioplayer_1597071899_00e46c74be"+".PlaylistManager.";
  }
  
  /**
   * Create an Intent for loading a saved playlist
   *
   * @param context  Context (appplication) for which to create the Intent
   * @param filename Name of saved playlist to load
   * @return Intent for loading a saved playlist
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(getActionPrefix()+"action.LOAD", null, context, Audioplayer_1597071899_00e46c74be_PlaylistManager.class);
    intent.putExtra("com.brirenex.lguminangtrbruoffln."+"PlaylistManager"+".extra.FILENAME", filename);
    // A max age of 0 turns off the staleness check in loadPlaylist, whereas a LOAD intent without
    // this extra gets the 24-hour default in onHandleIntent.
    intent.putExtra("com.brirenex.lguminangtrbruoffln."+"PlaylistManager"+".extra.MAX_AGE_MILLISECS", 0L);
    return intent;
  }

  /**
   * Load the playlist in the given file (String filename)
   *
   * @param filename     File from which to load playlist
   * @param maxAgeMillis Maximum time in milliseconds since last update for playlist to be considered fresh, i.e., not stale
   * @return the loaded playlist if it is fresh, null otherwise
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {

    Playlist playlist = null;
    // Kept in the field so that a CANCEL arriving during the read can mark this loader as
    // cancelled.
    fileTask = new Playlist.PlaylistLoader();

    if (fileTask != null) {
      try {
        // The age is measured from when the load started; with maxAgeMillis 86,400,000 and a saved
        // timestamp 100,000,000 ms before curTime, the age exceeds the limit and the result is
        // STALE with a null return.
        long curTime = System.currentTimeMillis();
        fileTask.read(this, filename);
        // Only use the result if loading was neither cancelled nor failed
        if (!fileTask.isCancelled() && !fileTask.hasFailed()) {
          long age = curTime - fileTask.timestamp;
          // A negative age (device clock set back) also counts as stale
          if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
            // Since maxAgeMillis > 0, we know the caller cares about playlist age
            setStatus(PlaylistStatus.STALE);
          } else {
            // The playlist goes to AudioService here, but currentPlaylist is only replaced by
            // onHandleIntent after its own cancel check.
            playlist = fileTask.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        }
        else if (fileTask.hasFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e) {
        // This catch must stay before the IOException catch because FileNotFoundException is a
        // subclass of IOException.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    // Null on stale, not found, I/O error, cancel or failed load; status tells them apart, except
    // that a cancelled load leaves it at its previous value.
    return playlist;
  }

  /**
   * Reaches SAVED and a PLAYLIST_SAVED broadcast only after a successful write; a null playlist, a
   * null or empty filename, or an IOException all fall through to ERROR_SAVING and an error
   * broadcast whose filename may be null.
   */
  private void savePlaylist(Playlist playlist, String filename) {

    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      fileTask = new Playlist.PlaylistLoader(playlist);

      if (fileTask == null) {
        return;
      }
      try {
        fileTask.write(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        // Returning here skips the shared error handling at the end of the method.
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  private void setStatus(PlaylistStatus s) {
    // The field is written before the preferences, so a broadcastError call right after this sends
    // the new status.
    status = s;
    // Persist status so other components can read it
    putStatus("STATUS", status);
  }

  private void broadcastPlaylistSaved(String filename) {
    Intent intent = new Intent();
    intent.setAction(getActionPrefix()+"broadcast.PLAYLIST_SAVED");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra("com.brirenex.lguminangtrbruoffln."+"PlaylistManager"+".extra.FILENAME", filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Reads the value that putStatus stores under "STATUS" in the same preferences file, or UNKNOWN
   * if the key is absent; the stored value outlives the service, so it can be the last status
   * written by an earlier instance.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {

    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences pref = context.getSharedPreferences("com.brirenex.lguminangtrbruoffln."+"Audioplayer_1597071899_00e46c74be"+".PlaylistManager", Context.MODE_PRIVATE);

    if (pref != null) {
      if (pref.contains("STATUS")) {
        String name = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
        status = PlaylistStatus.valueOf(name);
      }
    }

    return status;
  }

  private void putStatus(String name, PlaylistStatus status) {

    SharedPreferences pref = getSharedPreferences("com.brirenex.lguminangtrbruoffln."+"Audioplayer_1597071899_00e46c74be"+".PlaylistManager", Context.MODE_PRIVATE);

    if (pref != null) {
      SharedPreferences.Editor e = pref.edit();

      if (e != null) {
        e.putString(name, status.name());
        // commit() writes synchronously, so readStatus sees the new value as soon as this returns.
        e.commit();
      }
    }
  }

  private void broadcastError(String filename, String playlistId) {
    Intent errorIntent = new Intent();
    errorIntent.setAction(getActionPrefix()+"broadcast.ERROR");
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // Filename and playlist id are added only when they are non-null, so receivers must allow for
    // either extra being absent.
    errorIntent.putExtra("com.brirenex.lguminangtrbruoffln."+"PlaylistManager"+".extra.STATUS", status.name());

    if (filename != null) {
      errorIntent.putExtra("com.brirenex.lguminangtrbruoffln."+"PlaylistManager"+".extra.FILENAME", filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra("com.brirenex.lguminangtrbruoffln."+"PlaylistManager"+".extra.PLAYLIST_ID", playlistId);
    }

    broadcastManager.sendBroadcast(errorIntent);
  }

  static Playlist getCurrentPlaylist() {
    // Static, so it outlives any one service instance; onHandleIntent replaces it after a
    // successful load or expand.
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static boolean isExpanding(ContextWrapper context) {
    // Reads the status from preferences rather than from a service field, so no running service
    // instance is needed.
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.LOADING
      || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);
    return status == PlaylistStatus.SAVING
      || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before any broadcast; onCreate precedes every onHandleIntent call.
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  /**
   * Cancel running background tasks when this Service is killed.
   *   If we're saving, though, we let that continue.
   */
  @Override
  public void onDestroy() {
    // A save in progress is left running so the file write can finish; loads are stopped by
    // setting the loader state directly.
    if (status != PlaylistStatus.SAVING) {
      if (fileTask != null && (fileTask.isStarted() || fileTask.isRunning())) {
        fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
    }

    if (expandTask != null && (expandTask.isStarted() || expandTask.isRunning())) {
      expandTask.cancel();
    }

    super.onDestroy();
  }

  /**
   * Carry out the actions described in intent
   *
   * @param intent Intent containing information about the desired action
   */
  @Override
  protected void onHandleIntent(Intent intent) {

    if (intent != null) {

      final String action = intent.getAction();

      if ((getActionPrefix()+"action.LOAD").equals(action)) {
        final String ARG_KEY_PREFIX = "com.brirenex.lguminangtrbruoffln."+"PlaylistManager"+".extra.";
        // LOADING is recorded before the read so isLoadingOrExpanding reports true for the whole
        // load.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(ARG_KEY_PREFIX+"FILENAME");
        // The default of 24L*60*60*1000 is 86,400,000 ms, one day.
        long maxAgeMillis = intent.getLongExtra(ARG_KEY_PREFIX+"MAX_AGE_MILLISECS", 24L*60*60*1000);

        if (filename != null && !"".equals(filename)) {
          Playlist p = loadPlaylist(filename, maxAgeMillis);

          // If a CANCEL arrived during the load, the result is discarded, currentPlaylist keeps
          // its old value, and the status becomes CANCELLED_LOADING.
          if (!cancelled && (fileTask == null || !fileTask.isCancelled())
            && (expandTask == null || !expandTask.isCancelled())) {
            if (p != null) {
              // Notify listeners that the playlist was loaded
              if (p != null) {
                Intent intentLoaded = new Intent();
                intentLoaded.setAction(getActionPrefix()+"broadcast.PLAYLIST_LOADED");
                intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                // currentPlaylist is assigned before its id is read for the broadcast.
                currentPlaylist = p;
                intentLoaded.putExtra(ARG_KEY_PREFIX+"FILENAME", filename);
                intentLoaded.putExtra(ARG_KEY_PREFIX+"PLAYLIST_ID", currentPlaylist.id);
                broadcastManager.sendBroadcast(intentLoaded);
              }
            }
            else {
              Intent intentNotLoaded = new Intent();
              intentNotLoaded.setAction(getActionPrefix()+"broadcast.PLAYLIST_NOT_LOADED");
              intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
              // Usually STALE, NOT_FOUND or ERROR_LOADING.
              intentNotLoaded.putExtra(ARG_KEY_PREFIX + "STATUS", status.name());
              intentNotLoaded.putExtra(ARG_KEY_PREFIX + "FILENAME", filename);
              broadcastManager.sendBroadcast(intentNotLoaded);
            }
          }
          else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
        else {
          // A missing or empty filename counts as a load error without touching any file.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if ((getActionPrefix()+"action.EXPAND").equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        final String ARG_KEY_PREFIX = "com.brirenex.lguminangtrbruoffln."+"PlaylistManager"+".extra.";
        // Expansion always works on currentPlaylist, so a successful LOAD or a setCurrentPlaylist
        // call must come first; a null playlist gives ERROR_EXPANDING with no id.
        Playlist p = currentPlaylist;

        if (p != null) {
          String playlist_id = p.id;
          // Each resource id defaults to 0 when its extra is absent and is passed as it stands to
          // getStringArray.
          int files_res_id = intent.getIntExtra(ARG_KEY_PREFIX+"FILES_RES_ID", 0);
          int titles_res_id = intent.getIntExtra(ARG_KEY_PREFIX+"TITLES_RES_ID", 0);
          int descriptions_res_id = intent.getIntExtra(ARG_KEY_PREFIX+"DESCRIPTIONS_RES_ID", 0);
          int track_types_res_id = intent.getIntExtra(ARG_KEY_PREFIX+"TRACK_TYPES_RES_ID", 0);
          String filename = intent.getStringExtra(ARG_KEY_PREFIX+"FILENAME");
          boolean saveAfterExpanding = false;

          // A null filename passes this test, because "".equals(null) is false, but savePlaylist
          // then rejects it and reports ERROR_SAVING.
          if (!"".equals(filename)
            && intent.getBooleanExtra(ARG_KEY_PREFIX+"SAVE_AFTER_EXPANDING", false)) {
            saveAfterExpanding = true;
          }

          Playlist expanded = null;

          // A CANCEL that arrived before expansion begins ends the intent here, with no expander
          // created.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, p.id);
            expanded = null;
            return;
          }
          else if (p != null) {
            Resources r = getResources();

            if (r != null) {
              // The expander is seeded with the id and title, the remaining properties are copied
              // over, and then expand(...).build() produces the new playlist.
              expandTask = new Playlist.PlaylistExpander(p.id, p.title);

              if (expandTask != null) {
                String[] files = r.getStringArray(files_res_id);
                String[] titles = r.getStringArray(titles_res_id);
                String[] descriptions = r.getStringArray(descriptions_res_id);
                String[] trackTypes = r.getStringArray(track_types_res_id);

                // Copy the playlist's remaining properties to the expander
                expandTask.description = p.description;
                expandTask.genre = p.genre;
                expandTask.artwork = p.artwork;
                expandTask.source = p.source;
                expanded = expandTask.expand(files, titles, descriptions, trackTypes).build();
              }
              else {
                expanded = null;
              }
            }
            else {
              expanded = null;
            }
          }

          // Cancellation is checked before success, so a cancelled expansion is reported as
          // cancelled even if build() returned a playlist.
          if (expandTask != null && expandTask.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist_id);
          }
          else if (expanded != null) {
            setStatus(PlaylistStatus.EXPANDED);
            // AudioService is told first, then currentPlaylist is replaced and PLAYLIST_EXPANDED
            // is sent.
            AudioService.onPlaylistExpanded(expanded);

            if (expanded != null) {
              Intent intentExpanded = new Intent();
              intentExpanded.setAction(getActionPrefix()+"broadcast.PLAYLIST_EXPANDED");
              intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = expanded;
              intentExpanded.putExtra(ARG_KEY_PREFIX+"PLAYLIST_ID", currentPlaylist.id);
              broadcastManager.sendBroadcast(intentExpanded);
            }

            // Saving comes after the expanded broadcast, so listeners get PLAYLIST_EXPANDED before
            // PLAYLIST_SAVED or the save error.
            if (saveAfterExpanding) {
              savePlaylist(expanded, filename);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlist_id);
          }
        }
        else { // p == null
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ((getActionPrefix()+"action.SAVE").equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        final String ARG_KEY_PREFIX = "com.brirenex.lguminangtrbruoffln."+"PlaylistManager"+".extra.";
        // Saves whatever currentPlaylist holds; if it is null, savePlaylist reports ERROR_SAVING.
        savePlaylist(currentPlaylist, intent.getStringExtra(ARG_KEY_PREFIX+"FILENAME"));
      }
      else if ((getActionPrefix()+"action.CANCEL").equals(action)) {
        // Cancellation is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // onStartCommand runs on the main thread before the intent is queued, so a CANCEL takes effect
    // at once instead of waiting behind the work in progress; the CANCEL intent is still passed to
    // super and later ignored by onHandleIntent.
    if (intent != null && (getActionPrefix()+"action.CANCEL").equals(intent.getAction())) {
      cancelled = true;

      if (fileTask != null) {
        fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if (expandTask != null) {
        expandTask.cancel();
      }

      // Stopping the service leads to onDestroy, which repeats the cancellation of any tasks still
      // started or running.
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
