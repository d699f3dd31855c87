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
 * A service that manages boundary operations between playlist files and aplication objects. This
 * service does not provide binding. Clients should communicate with the service
 * simply sending an {@link Intent} requesting an action. If you only want to send the load
 * intent, a simple method is provided in this class for that. This service also is not intended
 * to serve as a notification subscription service. To get notifications of status changes, you
 * should manually register the receiver in the {@link android.support.v4.content.LocalBroadcastManager}.<br />
 * <br />
 * You can return the {@link PlaylistStatus} of this service at any moment from any context with
 * the {@link #readStatus(ContextWrapper)} method.<br />
 * <br />
 * Broadcast actions subscriptions include (in order of a normal workflow):
 * <ul>
 * <li>{@link #ACTION_PLAYLIST_LOADED}</li>
 * <li>{@link #ACTION_PLAYLIST_NOT_LOADED}</li>
 * <li>{@link #ACTION_PLAYLIST_EXPANDED}</li>
 * <li>{@link #ACTION_PLAYLIST_SAVED}</li>
 * <br />
 * Other broadcasts for manual subscription:
 * <li>{@link #ACTION_ERROR}</li>
 * </ul>
 * <br />
 * {@link android.app.IntentService} subscriptions are:
 * <ul>
 * <li>{@link #ACTION_LOAD}</li>
 * <li>{@link #ACTION_EXPAND}</li>
 * <li>{@link #ACTION_SAVE}</li>
 * <li>{@link #ACTION_CANCEL}</li>
 * </ul>
 * @see android.app.IntentService
 * @see PlaylistStatus
 * @see Playlist.PlaylistExpander
 * @see Playlist.PlaylistLoader
 */
public class Audioplayer_1597113852_a8f07b5105_PlaylistManager extends IntentService {

    /** Broadcast action for error messages. */
    private static final String ACTION_ERROR = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.broadcast.ERROR";

    /** Broadcast action for playlist's being loaded. */
    private static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /** Broadcast action for an attempt to load a playlist failed. */
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /** Broadcast action for playlist's being expanded. */
    private static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /** Broadcast action for playlist's being saved. */
    private static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /** Extra containing the playlist filename. */
    private static final String EXTRA_FILENAME    = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";

    /** Extra containing the identifier of the playlist being manipulated. */
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";

    /** Extra containing the status of the service. */
    private static final String EXTRA_STATUS      = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.STATUS";

    /** Intent action for cancelling currently queued tasks. No extras required. */
    private static final String ACTION_CANCEL = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.action.CANCEL";

    /** Intent action for expanding the current playlist. */
    private static final String ACTION_EXPAND = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.action.EXPAND";

    /** Intent action for loading a playlist file. */
    private static final String ACTION_LOAD   = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.action.LOAD";

    /** Intent action for saving the current playlist into a file. */
    private static final String ACTION_SAVE   = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.action.SAVE";

    /** Extra containing the optional maximum age accepted for a playlist file to be valid. */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /** Intent extra containing a resource identifier for an string array of filenames. */
    private static final String EXTRA_FILES_RES_ID              = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";

    /** Intent extra indicating whether to save the playlist immediately after expanding. */
    private static final String EXTRA_SAVE_AFTER_EXPANDING      = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /** Intent extra containing a resource identifier for an string array of titles. */
    private static final String EXTRA_TITLES_RES_ID             = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";

    /** Intent extra containing a resource identifier for an string array of track type's. */
    private static final String EXTRA_TRACK_TYPES_RES_ID        = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Intent extra containing a resource identifier for an string array of descriptions. */
    private static final String EXTRA_DESCRIPTIONS_RES_ID       = "com.brirenex.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /** SharedPreferences file where the current playlist service status is stored. */
    private static final String PLAYLIST_MANAGER_SHARED_PREFERENCES = "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager";

    /** Default maximum age accepted for playlist files. */
    private static final long MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;


    /** Preference key of the stored service current status. */
    private static final String KEY_STATUS = "STATUS";

    /** Currently loaded playlist. */
    private static Playlist loadedPlaylist;

    /**
     * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
     * thread, so it is volatile.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Replaced on every load and save. onStartCommand and onDestroy mark it CANCELLED from another
     * thread while the worker thread may still be reading or writing it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    /**
     * In-memory copy used by the error and not-loaded broadcasts and by onDestroy. setStatus keeps
     * it in step with the copy stored for readStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Builds an intent for requesting a playlist load in this service. The intent runs
     * the {@link #ACTION_LOAD} action in the {@link Audioplayer_1597113852_a8f07b5105_PlaylistManager}
     * intent service, passing to it the playlist's filename and no maximum age.
     * @param c A context where to build the intent.
     * @param fileName The name of the playlist file to load.
     * @return an intent to be used with {@link Context#startService(Intent)}.
     * @see Context#startService(Intent)
     * @see Audioplayer_1597113852_a8f07b5105_PlaylistManager
     */
    static Intent createLoadIntent(Context c, String fileName) {

        Intent i = new Intent(ACTION_LOAD, null, c, Audioplayer_1597113852_a8f07b5105_PlaylistManager.class);
        i.putExtra(EXTRA_FILENAME, fileName);
        // A max age of 0 means no age limit in loadPlaylist. Without this extra, onHandleIntent
        // would apply the one-day default instead.
        i.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return i;

    }

    /**
     * Default constructor.
     */
    public Audioplayer_1597113852_a8f07b5105_PlaylistManager() {
        super("Audioplayer_1597113852_a8f07b5105_PlaylistManager");
    }

    /**
     * Loads a playlist from a playlist file.
     * @param fileName The playlist filename.
     * @param maxAgeMilliseconds maximum age allowed for valid playlist files, or zero or less for no limit.
     * @return the loaded playlist, or null if it could not be loaded.
     */
    private final Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {

        Playlist p = null;

        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The clock is read before the file, so the age is measured from the start of the
                // read.
                long now = System.currentTimeMillis();
                playlistFile.read(this, fileName);
                // A cancelled read leaves p null and the status unchanged, so it stays LOADING. An
                // empty file leaves p null and sets ERROR_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // This is how long ago the file was stamped. For example, a file stamped 25
                    // hours before now gives 90,000,000 ms, which exceeds the one-day default of
                    // 86,400,000, so the file is STALE.
                    long age = now - playlistFile.timestamp;
                    // Zero or a negative limit accepts any age. With a limit, a negative age (a
                    // timestamp later than now) is rejected as stale.
                    if (maxAgeMilliseconds <= 0L || (age >= 0L && age <= maxAgeMilliseconds)) {
                        p = playlistFile.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // The status is FRESH and AudioService is notified before onHandleIntent
                        // sends the loaded broadcast.
                        AudioService.onPlaylistLoaded(p);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.hasFailed()) { setStatus(PlaylistStatus.ERROR_LOADING); }
            } catch (FileNotFoundException e) {
                // This catch must stay ahead of the IOException one because FileNotFoundException
                // is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;

    }

    /**
     * Convenience static method to retrieve the prefix string for Playlist's intent actions.
     * @return The prefix string.
     */
    public static String getActionPrefix() {
        // This matches the leading part of every ACTION_ constant here, but not the EXTRA_ keys,
        // which use a shorter prefix.
        return "com.brirenex.lguminangtrbruoffln.Audioplayer_1597113852_a8f07b5105.PlaylistManager.";
    }

    /**
     * Convenience method for retrieving the current status of this service.
     * @see PlaylistStatus
     * @return the current service status.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // The status is read from the shared preferences file, not from a service instance, so it
        // can be queried without the service running.
        SharedPreferences pref = c.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFERENCES, MODE_PRIVATE);
        if (pref != null && pref.contains(KEY_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored name no longer matches a
            // PlaylistStatus constant, so stored names must stay in step with the enum.
            status = PlaylistStatus.valueOf(pref.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;

    }

    /**
     * Sets an already loaded playlist as the current playlist, without requiring an action.
     * @param p The playlist to set as current.
     */
    static void setCurrentPlaylist(Playlist p) { loadedPlaylist = p; }

    /**
     * Save a playlist if it's loaded.
     * @param p The playlist to save, if <b>null</b> an error is reported.
     * @param fileName The playlist filename.
     */
    private final void savePlaylist(Playlist p, String fileName) {

        // A missing playlist or blank filename touches no file. It reports ERROR_SAVING, and the
        // filename extra is left out of the error when it is null.
        if (p == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            sendError(fileName, null);
        } else {
            // While the status is SAVING, onDestroy leaves the loader's state alone.
            setStatus(PlaylistStatus.SAVING);
            // The new loader replaces the field, so a cancel from onStartCommand now targets this
            // write.
            playlistFile = new Playlist.PlaylistLoader(p);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.write(this, fileName);
                // SAVED is stored before the broadcast, so receivers calling readStatus see it.
                setStatus(PlaylistStatus.SAVED);
                sendPlaylistSaved(fileName);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                sendError(fileName, null);
            }
        }

    }

    /**
     * Sends a broadcast about an error from this service, including the current status.
     * @param fileName Playlist filename if available, null otherwise.
     * @param playlistId Playlist identifier if available, null otherwise.
     */
    private final void sendError(String fileName, String playlistId) {
        Intent i = new Intent();
        i.setAction(ACTION_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status tells receivers which step failed, such as ERROR_SAVING or
        // CANCELLED_EXPANDING.
        i.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)   { i.putExtra(EXTRA_FILENAME, fileName); }
        if (playlistId != null) { i.putExtra(EXTRA_PLAYLIST_ID, playlistId); }
        // broadcastManager is only set in onCreate, so no broadcast may be sent before that.
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Returns the currently loaded playlist.
     * @return the current playlist, or null if none has been loaded.
     */
    static Playlist getCurrentPlaylist() { return loadedPlaylist; }

    /**
     * Returns true if this service is currently in an expanding process.
     * @return true if this service is expanding a playlist, false otherwise.
     */
    static boolean isExpanding(ContextWrapper c) {
        // This reads the persisted status, not the in-memory field.
        return (readStatus(c) == PlaylistStatus.EXPANDING);
    }

    /**
     * Returns true if this service is in a loading process.
     * @return true if this service is loading a playlist.
     */
    static boolean isLoading(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        // EXPANDING counts as loading here, and also as saving in isSaving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true if this service is in a saving process.
     * @return true if this service is saving a playlist.
     */
    static boolean isSaving(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Save current status of the service into the SharedPreferences file.
     */
    private final void saveStatus(String key, PlaylistStatus value) {
        SharedPreferences pref = getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFERENCES, MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor ed = pref.edit();
            if (ed != null) {
                ed.putString(key, value.name());
                // commit() writes synchronously, so the status is on disk before any broadcast
                // that follows it.
                ed.commit();
            }
        }
    }

    /**
     * Sets and saves the status of the service.
     * @param status an state from those the service can be in.
     */
    private final void setStatus(PlaylistStatus status) {
        // The field serves this instance; the stored copy serves readStatus from any context.
        this.status = status;
        saveStatus(KEY_STATUS, status);
    }

    /**
     * Sends a broadcast informing clients about a playlist having been loaded.
     * @param p the loaded playlist.
     * @param fileName the playlist filename.
     */
    private final void sendPlaylistLoaded(Playlist p, String fileName) {

        // A null playlist sends nothing and leaves the current playlist unchanged.
        if (p != null) {

            Intent i = new Intent();
            i.setAction(ACTION_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // The current playlist is replaced before broadcasting, so receivers calling
            // getCurrentPlaylist get this one.
            loadedPlaylist = p;
            i.putExtra(EXTRA_FILENAME, fileName);
            i.putExtra(EXTRA_PLAYLIST_ID, p.id);
            broadcastManager.sendBroadcast(i);

        }

    }

    /**
     * Sends a broadcast informing clients about a playlist being not loaded.
     * @param fileName the filename of the playlist not loaded.
     */
    private final void sendPlaylistNotLoaded(String fileName) {
        Intent i = new Intent();
        i.setAction(ACTION_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
        i.putExtra(EXTRA_STATUS, status.name());
        i.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(i);
    }

    /**
     * Sends only the filename, with no status or playlist id.
     */
    private final void sendPlaylistSaved(String fileName) {
        Intent i = new Intent();
        i.setAction(ACTION_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(i);
    }

    // Overridden ContextWrapper and Service methods

    @Override
    public void onCreate() {
        super.onCreate();
        // Every send method depends on this manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // While saving, the loader is not marked cancelled, so a write still in progress is not
        // flagged.
        if (status != PlaylistStatus.SAVING) {

            if (playlistFile != null && (playlistFile.isStarted() || playlistFile.isRunning())) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

        }

        if (expander != null) {
            if (expander.isStarted() || expander.isRunning()) {
                // A pending or running expansion is cancelled when the service goes away.
                expander.cancel();
            }
        }

        super.onDestroy();

    }

    /**
     * This runs on the IntentService worker thread, handling one intent at a time in arrival
     * order.
     */
    @Override
    protected void onHandleIntent(Intent i) {

        if (i != null) {

            Playlist newPlaylist;
            String action = i.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is stored first, so readStatus reports it for the whole read.
                setStatus(PlaylistStatus.LOADING);
                String fileName = i.getStringExtra(EXTRA_FILENAME);
                // With no extra, the limit is one day (86,400,000 ms). createLoadIntent sends 0 to
                // mean no limit.
                long maxAgeMilliseconds = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS);
                if (fileName == null || "".equals(fileName)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    sendError(fileName, null);

                } else {

                    newPlaylist = loadPlaylist(fileName, maxAgeMilliseconds);
                    // Any cancellation flag turns the result into a CANCELLED_LOADING error, and
                    // neither the loaded nor the not-loaded broadcast is sent.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        sendError(fileName, null);
                        return;
                    } else if (newPlaylist != null) {
                        sendPlaylistLoaded(newPlaylist, fileName);
                    } else {
                        sendPlaylistNotLoaded(fileName);
                    }

                }

            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);
                // This expands the playlist held in the static field. When there is none, the
                // outer else reports ERROR_EXPANDING with no ids.
                final Playlist oldPlaylist = getCurrentPlaylist();
                if (oldPlaylist != null) {

                    String playlistId = oldPlaylist.id;
                    // All four resource ids are needed. A missing one stays 0, and getStringArray
                    // throws Resources.NotFoundException for it.
                    int resIdFiles        = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resIdTitles       = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resIdDescriptions = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resIdTrackTypes   = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName       = i.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving. A null one passes here, and savePlaylist
                    // then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName) && i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel received before expansion starts skips the resource reads entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, oldPlaylist.id);
                        newPlaylist = null;
                        return;
                    } else if (oldPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field so onStartCommand and onDestroy can cancel it
                            // while it runs.
                            expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.title);
                            if (expander != null) {
                                String[] files        = res.getStringArray(resIdFiles);
                                String[] titles       = res.getStringArray(resIdTitles);
                                String[] descriptions = res.getStringArray(resIdDescriptions);
                                String[] trackTypes   = res.getStringArray(resIdTrackTypes);
                                // Carry the playback state of the current playlist over to the expanded one.
                                expander.currentIndex  = oldPlaylist.currentIndex;
                                expander.shuffle   = oldPlaylist.shuffle;
                                expander.repeatMode    = oldPlaylist.repeatMode;
                                expander.position = oldPlaylist.position;
                                newPlaylist = expander.expand(
                                        files,
                                        titles,
                                        descriptions,
                                        trackTypes
                                ).build();
                            } else { newPlaylist = null; }
                        } else { newPlaylist = null; }
                    } else { newPlaylist = null; }

                    // Cancellation during expansion is reported with the id captured before
                    // expanding.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        sendError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is passed the expanded playlist.
                        AudioService.onPlaylistExpanded(newPlaylist);
                        // This broadcast makes the expanded playlist the current one.
                        sendPlaylistExpanded(newPlaylist);
                        // The save runs after the expanded broadcast, so receivers see EXPANDED
                        // before SAVING and SAVED.
                        if (saveAfterExpanding) { savePlaylist(newPlaylist, fileName); }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        sendError(null, oldPlaylist.id);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    sendError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                // savePlaylist sets SAVING again on its valid path, or ERROR_SAVING for missing
                // input.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                        getCurrentPlaylist(),
                        i.getStringExtra(EXTRA_FILENAME)
                );

            } else if (ACTION_CANCEL.equals(action)) {

                // Cancellation is handled in onStartCommand.

            }

        }
    }

    /**
     * No filename extra is sent, and the current playlist is replaced before broadcasting.
     */
    private void sendPlaylistExpanded(Playlist p) {

        if (p != null) {

            Intent i = new Intent();
            i.setAction(ACTION_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            loadedPlaylist = p;
            i.putExtra(EXTRA_PLAYLIST_ID, p.id);
            broadcastManager.sendBroadcast(i);

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect at
        // once instead of waiting behind queued work.
        boolean cancelling = (intent != null && ACTION_CANCEL.equals(intent.getAction()));
        if (cancelling) {
            cancelled = true;
            if (playlistFile != null) {
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // The cancel intent is still passed to super and queued, and onHandleIntent does
            // nothing with it.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
