/*
 * Runs playlist work (loading from a file, expanding from string-array resources, saving, and
 * cancelling) on the IntentService worker thread, and reports each outcome through a local
 * broadcast. Each status change is stored both in the volatile status field and in private
 * SharedPreferences, so the static helpers can answer status queries without a service instance.
 * The last loaded or expanded playlist is kept in a static field that expand and save use as their
 * input, so something must set it first: a successful load, a successful expand, or
 * setCurrentPlaylist. Cancel intents are caught in onStartCommand on the main thread, which flags
 * the running loader or expander instead of waiting in the queue.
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

public class Audioplayer_1597102550_f5118acf1d_PlaylistManager extends IntentService
{
    private static final String ACTION_LOAD = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.broadcast.ERROR";
    private static final String PREFS_NAME = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager";
    private static final String STATUS_KEY = "STATUS";
    private static final String EXTRA_FILENAME = "com.sampledev.lguminangtrbruoffln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.sampledev.lguminangtrbruoffln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.sampledev.lguminangtrbruoffln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.sampledev.lguminangtrbruoffln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.sampledev.lguminangtrbruoffln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.sampledev.lguminangtrbruoffln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.sampledev.lguminangtrbruoffln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.sampledev.lguminangtrbruoffln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.sampledev.lguminangtrbruoffln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PLAYLIST_MANAGER_PREFIX = "com.sampledev.lguminangtrbruoffln.Audioplayer_1597102550_f5118acf1d.PlaylistManager.";

    /**
     * Static so it outlives a single service instance and can be read through getCurrentPlaylist;
     * it is assigned on a successful load or expand and by setCurrentPlaylist, and read as the
     * input of expand and save.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * broadcastError and the not-loaded broadcast copy its name, so it must be set before either
     * is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Loader managed by the service
    private volatile Playlist.PlaylistLoader loader;
    // Task for expanding playlist entries
    private volatile Playlist.PlaylistExpander expander;

    /**
     * True when a cancel request has been sent.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1597102550_f5118acf1d_PlaylistManager() {
        super("Audioplayer_1597102550_f5118acf1d_PlaylistManager");
    }

    /**
     * Return an intent which will start an IntentService to load a playlist.
     * 
     * @param context The context for the intent.
     * @param filename The name of the file to load.
     * @return An Intent to start the service.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        // Builds an explicit intent for this class; a max age of 0 turns off the staleness check
        // in loadPlaylist, so a file of any age is accepted.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1597102550_f5118acf1d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null when loading is cancelled, fails, is stale, the file is missing, or an IO error
     * occurs. On cancel the status is not changed here; a failure sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename,
                                  final long maxAgeMilliSecs)
    {
        Playlist newPlaylist = null;

        loader = new Playlist.PlaylistLoader();

        if (loader == null)
        {
            return newPlaylist;
        }

        try {
            // Taken before the read, so the time spent reading is not counted in the playlist's
            // age.
            long timeNow = System.currentTimeMillis();
            loader.read(this, filename);

            if (loader.isCancelled() || loader.hasFailed()) {
                // Loading was cancelled or failed
                if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                return newPlaylist;
            }

            // Example: maxAgeMilliSecs 60000 and a timestamp 90000 ms before timeNow give age
            // 90000, which is over 60000, so STALE; a timestamp after timeNow gives a negative age
            // and is also STALE; a max age of 0 or less skips the check.
            long age = timeNow - loader.timestamp;
            if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                setStatus(PlaylistStatus.STALE);
                // Expired and should load again
                return newPlaylist;
            }

            // Only an uncancelled, successful and fresh read reaches here; AudioService is told
            // first, and the caller, not this method, stores the result in currentPlaylist.
            newPlaylist = loader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(newPlaylist);
        } catch (FileNotFoundException e) {
            // A missing file is reported as NOT_FOUND rather than as a load error, and the method
            // still returns null.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return newPlaylist;
    }

    public static String getPrefix() {
        return PLAYLIST_MANAGER_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Reads the persisted value rather than an instance field, so any component with a context
        // can call it; a missing key gives UNKNOWN, and a stored string that names no
        // PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null && settings.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf(settings.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    private void savePlaylist(final Playlist playlist,
                              final String desturi) {

        // With no playlist (for example ACTION_SAVE when nothing was loaded) or a null or empty
        // destination, it fails at once with ERROR_SAVING and an error broadcast that has no
        // playlist id.
        if(playlist == null || desturi == null || "".equals(desturi)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(desturi, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // The shared loader field now holds a writer for this playlist; onDestroy does not cancel
        // it while status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.write(this, desturi);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(desturi);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(desturi, null);
        }
    }

    private void broadcastError(final String filename, final String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the failing status first, because the broadcast carries whatever status
        // holds at this moment; the filename and playlist id extras are added only when they are
        // non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Keeps the in-memory field and the persisted copy in step; every status change in this class
     * goes through here.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(STATUS_KEY, newStatus);
    }

    private void broadcastSaved(final String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    private void saveStatus(final String key,
                            final PlaylistStatus newStatus) {

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString(key, newStatus.name());
                // commit writes synchronously, so a readStatus call made right after this sees the
                // new value.
                editor.commit();
            }
        }
    }

    /**
     * Static check for callers outside the service; it goes through readStatus, so it sees the
     * last status committed by any instance.
     */
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return  (status == PlaylistStatus.LOADING ||
                 status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return  (status == PlaylistStatus.SAVING ||
                 status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is a writer, so it is not marked cancelled and a write in
        // progress is not flagged; a running expander is cancelled in either case.
        if(status != PlaylistStatus.SAVING) {
            if(this.loader != null && (this.loader.isRunning() || this.loader.isStarted())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if(this.expander != null && (this.expander.isRunning() || this.expander.isStarted())) {
            this.expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Each branch runs on the IntentService worker thread, one intent at a time, so load,
        // expand and save never overlap within this service.
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // The fallback applies only when the extra is absent; createLoadIntent always sets 0.
            final long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
            // A null or empty filename fails before any file access, with ERROR_LOADING.
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMs);
            // Only report the result when nothing was cancelled
            if(!this.cancelled &&
                (this.loader == null || !this.loader.isCancelled()) &&
                (this.expander == null || !this.expander.isCancelled())) {

                // A null playlist means the file was stale, missing or failed to load; the
                // not-loaded broadcast carries the status that loadPlaylist left, such as STALE or
                // NOT_FOUND, so receivers can tell these cases apart.
                if(playlist != null) {
                    if(playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes the input for later expand and save
                        // requests.
                        currentPlaylist = playlist;
                        broadcast.putExtra(EXTRA_FILENAME, filename);
                        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcast);
                    }
                } else {
                    // Broadcast loading failed
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else {
                // A cancel seen after the load, even one flagged only on the expander, overrides
                // the result: a loaded playlist is dropped and currentPlaylist keeps its old
                // value.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion works from this snapshot, so later changes to the static field do not
            // change its source.
            final Playlist sourcePlaylist = currentPlaylist;
            if(sourcePlaylist == null) {
                // No playlist to expand
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = sourcePlaylist.id;
            // Each id must name a string-array resource; a missing extra gives 0, and
            // getStringArray throws Resources.NotFoundException for an id that has no such array.
            final int filesResId =
                intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId =
                intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId =
                intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesResId =
                intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String playlistFileName =
                intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off, but a null filename keeps the flag; in that case
            // savePlaylist fails with ERROR_SAVING after the expanded broadcast has gone out.
            final boolean saveAfterExpanding =
                "".equals(playlistFileName) ? false
                      : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Resources res = null;
            Playlist newPlaylist = null;
            // A cancel that arrived before expansion started stops here and reports the source
            // playlist's id.
            if(this.cancelled) {
                newPlaylist = null;
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            } else if(sourcePlaylist != null &&
                     (res = getResources()) != null) {
                this.expander = new Playlist.PlaylistExpander(
                        sourcePlaylist.id,
                        sourcePlaylist.title
                        );
                if(this.expander != null) {
                    String files[] = res.getStringArray(filesResId);
                    String titles[] = res.getStringArray(titlesResId);
                    String desc[] = res.getStringArray(descriptionsResId);
                    String types[] = res.getStringArray(trackTypesResId);
                    // Title, author, description and artwork are copied from the source so the
                    // expanded playlist keeps them; the four arrays supply the entries.
                    this.expander.title = sourcePlaylist.title;
                    this.expander.author = sourcePlaylist.author;
                    this.expander.description = sourcePlaylist.description;
                    this.expander.artwork = sourcePlaylist.artwork;
                    newPlaylist = this.expander.expand(files, titles, desc, types).build();
                }
            }

            // Checked after expand returns, because onStartCommand or onDestroy can cancel the
            // expander while it runs.
            if(this.expander != null && this.expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
                return;
            }
            if(newPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is told about the new playlist before the broadcast goes out and
                // before currentPlaylist is replaced.
                AudioService.onPlaylistExpanded(newPlaylist);
                if(newPlaylist != null) {
                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = newPlaylist;
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
                // Because saving comes last, the final persisted status is SAVED or ERROR_SAVING,
                // not EXPANDED.
                if(saveAfterExpanding) {
                    savePlaylist(newPlaylist, playlistFileName);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // SAVING is set here and set again inside savePlaylist; the destination comes from the
            // same filename extra that load uses.
            setStatus(PlaylistStatus.SAVING);
            final String destUri = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, destUri);
        } else if (ACTION_CANCEL.equals(action)) {
            // Cancellation is handled in onStartCommand
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // IntentService queues intents for its single worker, so a cancel handled in
            // onHandleIntent would only run after the work it should stop; here it is caught on
            // the main thread as soon as it arrives.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // stopSelf() without a start id asks for the service to stop even if other intents
                // were started after this one.
                stopSelf();
            }
        }
        // The cancel intent is still passed to super, which queues it, and onHandleIntent takes no
        // action on it.
        return super.onStartCommand(intent, flags, startId);
    }
}
