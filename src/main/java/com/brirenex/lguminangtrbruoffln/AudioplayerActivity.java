/*
 * Shows the playlist as a list of titles, plays a tapped track through the bound AudioService, and
 * shows a long-pressed track's tags in a dialog. onCreate registers for the playlist service's
 * broadcasts before asking it to load the saved playlist. A NOT_LOADED answer expands the bundled
 * playlist, while LOADED or EXPANDED refills the list. Both services are bound, and their fields
 * stay null until the connections arrive. Loading and tag reading report back through callback
 * objects, and the static helpers at the end do the work those callbacks share.
 */
package com.brirenex.lguminangtrbruoffln;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The player: shows the playlist, plays its tracks and shows a track's info. */
public class AudioplayerActivity extends Activity {

    /** The message of the last load that failed with code -3 or -1. */
    String errorMessage;

    /** The fields that dialog 2 shows. */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoGenre;
    String infoComment;
    String infoUrl;

    /** Whether the track info is on screen. */
    boolean trackInfoShown;

    /** The file in the app's files dir that keeps the playlist between starts. */
    static final String PLAYLIST_FILENAME = "playlist";

    /** The setting that holds the address of the media server the tracks come from. */
    static final String MEDIA_SERVER_URL = "media_server_url";

    /** The playlist's tracks as the list shows them. */
    final List<AudioItem> items = new ArrayList<>();

    private final PlaylistAdapter adapter = new PlaylistAdapter();

    private final PlaylistReceiver playlistReceiver = new PlaylistReceiver();

    /** The bound download cache; null while unbound. */
    AudioCacheApi audioCache;

    private final AudioCacheConnection audioCacheConnection = new AudioCacheConnection();

    /** The bound player; null while unbound. */
    AudioService audioService;

    private final AudioServiceConnection audioServiceConnection = new AudioServiceConnection();

    /** The running track-info request; null when none runs. */
    private TrackInfoTask trackInfoTask;

    /** Dialog 2's view; null until the dialog is created. */
    private View trackInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplayer);
        RecyclerView playlistView = findViewById(R.id.playlist);
        playlistView.setLayoutManager(new ColumnGridLayoutManager(this, 2));
        playlistView.setAdapter(adapter);
        // Toggles the bound player, then refreshes the button so its label and enabled state match
        // the new state.
        findViewById(R.id.play_pause).setOnClickListener(view -> {
            audioService.playPause();
            updateControls(this);
        });

        // The receiver is registered before the load request starts, so an early answer is not
        // missed. Adding CATEGORY_DEFAULT lets the filter match broadcasts carrying that category,
        // since an intent matches only when every category it has is in the filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioplayerPlaylistManager.ACTION_PLAYLIST_LOADED);
        filter.addAction(AudioplayerPlaylistManager.ACTION_PLAYLIST_NOT_LOADED);
        filter.addAction(AudioplayerPlaylistManager.ACTION_PLAYLIST_EXPANDED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(playlistReceiver, filter);
        startService(AudioplayerPlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME));
        // BIND_AUTO_CREATE creates each service if it is not running; the connections fill
        // audioCache and audioService later, on the main thread.
        bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, AudioService.class), audioServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinding does not call onServiceDisconnected, so the fields are cleared here by hand.
        unbindService(audioServiceConnection);
        audioService = null;
        unbindService(audioCacheConnection);
        audioCache = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    /** No saved playlist to load: expands the bundled one and saves it for the next start. */
    private void expandBundledPlaylist() {
        AudioplayerPlaylistManager.setCurrentPlaylist(
                new Playlist(getString(R.string.playlist_id), getString(R.string.playlist_title)));
        // The resource arrays are passed by id. EXTRA_SAVE_AFTER_EXPANDING with PLAYLIST_FILENAME
        // asks for the result to be saved to the same file onCreate loads, so a later start can
        // get LOADED instead of NOT_LOADED.
        Intent intent = new Intent(AudioplayerPlaylistManager.ACTION_EXPAND, null,
                this, AudioplayerPlaylistManager.class);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        intent.putExtra(AudioplayerPlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
        startService(intent);
    }

    /** Lists the current playlist's tracks. */
    private void showPlaylist() {
        // Cleared first, because both LOADED and EXPANDED land here and would otherwise add the
        // tracks twice.
        items.clear();
        // Falls back to the bundled media_server_url string while the setting is unset.
        final String server = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(MEDIA_SERVER_URL, getString(R.string.media_server_url));
        for (Playlist.Track track : AudioplayerPlaylistManager.getCurrentPlaylist().tracks) {
            // With server "S" and track file "a.mp3", the url is "S/a.mp3"; this url is what
            // showTrackInfo passes to ItemLoader.cachedFile.
            items.add(new AudioItem(track.title, server + "/" + track.file, track.description));
        }
        adapter.notifyDataSetChanged();
    }

    /** Tap on a track: plays its file, from the cache or once downloaded. */
    private void play(AudioItem item) {
        // ItemLoader gets the cache as it stands at the tap and reports back through a callback
        // made for this item.
        ItemLoader.load(this, audioCache, item, new AudioplayerActivity$16(this, item));
    }

    /** Long press on a track: shows its tags, read off the main thread from its cached file. */
    private void showTrackInfo(AudioItem item) {
        // The progress dialog goes up before the task starts, so it shows while the tags are read.
        showDialog(3);
        // The cached file is looked up on the main thread from the item's url; a null file makes
        // doInBackground pick the callback for an item that is not cached.
        trackInfoTask = new TrackInfoTask(item, ItemLoader.cachedFile(audioCache, item.url));
        trackInfoTask.execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are built once per id and reused: onCreateDialog runs on the first
        // showDialog of an id, and onPrepareDialog runs before every show.
        switch (id) {
            case 2:
                // Inflated without a parent, since the dialog supplies its own. The view is kept
                // so fillTrackInfoDialog can reach its text fields.
                trackInfoView = getLayoutInflater().inflate(R.layout.track_info, null);
                return new AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
            case 3:
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.retrieving_track_info));
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Refills dialog 2 each time it is shown, so a reused dialog shows the latest track's
        // fields and not those of its first showing.
        if (id == 2) {
            fillTrackInfoDialog(this);
        }
    }

    /**
     * Reads the tags of a track's cached file and hands them to the activity's callbacks: the
     * tags (null for a file without a tag), the item alone while it is not cached, or the failure.
     */
    private final class TrackInfoTask extends AsyncTask<Void, Void, Runnable> {
        private final AudioItem item;
        private final File file;

        TrackInfoTask(AudioItem item, File file) {
            this.item = item;
            this.file = file;
        }

        @Override
        protected Runnable doInBackground(Void... none) {
            if (file == null) {
                return new AudioplayerActivity$18(AudioplayerActivity.this, item);
            }
            try {
                // The file is read here, off the main thread; doInBackground only chooses the
                // callback and does not run it.
                final TrackInfo trackInfo = TrackInfo.readId3v1(file);
                // trackInfo is captured in the lambda, so the callback gets it, null for a file
                // without a tag, once onPostExecute runs on the main thread.
                return () -> new AudioplayerActivity$17(AudioplayerActivity.this, item).onTrackInfo(trackInfo);
            } catch (IOException e) {
                // A read failure picks the callback that takes no item.
                return new AudioplayerActivity$19(AudioplayerActivity.this);
            }
        }

        @Override
        protected void onPostExecute(Runnable callback) {
            // Runs on the main thread, so each callback can touch views and dialogs.
            callback.run();
        }
    }

    /** Receives the playlist service's broadcasts. */
    private final class PlaylistReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // NOT_LOADED starts the expansion, whose EXPANDED broadcast then comes back here and
            // lists the tracks.
            if (AudioplayerPlaylistManager.ACTION_PLAYLIST_NOT_LOADED.equals(intent.getAction())) {
                expandBundledPlaylist();
            } else {
                showPlaylist();
            }
        }
    }

    /** Takes the download cache once it is bound, and switches it to the playlist's cache file. */
    private final class AudioCacheConnection implements ServiceConnection {

        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast works only if the service's onBind returns a LocalBinder. The cache is
            // switched at once to the file paired with PLAYLIST_FILENAME, here "playlist.cache".
            audioCache = ((LocalBinder<AudioCacheApi>) binder).getService();
            audioCache.switchCache(PLAYLIST_FILENAME + ".cache");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCache = null;
        }
    }

    /** Takes the player once it is bound. */
    private final class AudioServiceConnection implements ServiceConnection {

        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            audioService = ((LocalBinder<AudioService>) binder).getService();
            // Refreshes the controls as soon as the player is bound, so the button shows whether
            // it already holds a track.
            updateControls(AudioplayerActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioService = null;
        }
    }

    /** Shows each item's title; a tap plays the item, a long press shows its track info. */
    private final class PlaylistAdapter extends RecyclerView.Adapter<TrackViewHolder> {

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final TrackViewHolder holder = new TrackViewHolder(new TextView(parent.getContext()));
            // The listeners are set once per holder and read its current position when pressed, so
            // a recycled holder acts on the item it now shows.
            holder.titleView.setOnClickListener(view -> play(items.get(holder.getAdapterPosition())));
            holder.titleView.setOnLongClickListener(view -> {
                showTrackInfo(items.get(holder.getAdapterPosition()));
                // Returning true consumes the long press, so no tap follows it.
                return true;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            holder.titleView.setText(items.get(position).title);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static final class TrackViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        TrackViewHolder(TextView titleView) {
            super(titleView);
            this.titleView = titleView;
        }
    }

    /** A load result arrived: plays its file. */
    static void playLoadedFile(AudioplayerActivity activity, AudioItem item, LoadResult result) {
        try {
            // A failed play keeps only the message. Controls are refreshed either way, and after a
            // failure AudioService.play has left player null, so the button ends up disabled.
            activity.audioService.play(result.file);
        } catch (IOException e) {
            activity.errorMessage = e.getMessage();
        }
        updateControls(activity);
    }

    /** Puts the info fields into dialog 2's views, once the dialog is created. */
    static void fillTrackInfoDialog(AudioplayerActivity activity) {
        final View view = activity.trackInfoView;
        // Before dialog 2 is first created there are no views to fill.
        if (view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.info_title)).setText(activity.infoTitle);
        ((TextView) view.findViewById(R.id.info_artist)).setText(activity.infoArtist);
        ((TextView) view.findViewById(R.id.info_album)).setText(activity.infoAlbum);
        ((TextView) view.findViewById(R.id.info_genre)).setText(activity.infoGenre);
        ((TextView) view.findViewById(R.id.info_comment)).setText(activity.infoComment);
        ((TextView) view.findViewById(R.id.info_url)).setText(activity.infoUrl);
    }

    /** Ends the track-info request. */
    static void finishTrackInfoRequest(AudioplayerActivity activity) {
        // Only drops the reference; the finished task is not cancelled or touched here.
        activity.trackInfoTask = null;
    }

    /** Refreshes the player's controls: play/pause is enabled once a track is loaded. */
    static void updateControls(AudioplayerActivity activity) {
        final Button playPause = activity.findViewById(R.id.play_pause);
        final AudioService service = activity.audioService;
        // Enabled only with a bound service that holds a player. The label reads pause while
        // playing and play otherwise, including while unbound.
        playPause.setEnabled(service != null && service.player != null);
        playPause.setText(service != null && service.isPlaying() ? R.string.pause : R.string.play);
    }
}
