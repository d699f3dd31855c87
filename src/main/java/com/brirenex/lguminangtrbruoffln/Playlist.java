/*
 * Holds a playlist's id, title, tags, playback settings and tracks as package-visible fields.
 * PlaylistLoader saves and restores the id, title, four tags and the tracks in a private app file
 * through Data streams. PlaylistExpander gathers tags and per-track arrays, and build copies them
 * into a new Playlist. Both helpers keep a volatile LoaderState, which another thread can set to
 * CANCELLED to stop the work between tracks.
 */
package com.brirenex.lguminangtrbruoffln;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A playlist: its tags and its tracks. */
final class Playlist {
    final String id;
    final String title;
    String description;
    String genre;
    String author;
    String copyright;
    /** What the other builds' playlist services carry over from a playlist when they expand it. */
    String artwork;
    String source;
    String location;
    String link;
    String format;
    String type;
    String language;
    String version;
    String album;
    String year;
    String folder;
    String trackPath;
    String coverPath;
    String baseUrl;
    String fileExtension;
    String metadata;
    String options;
    String settings;
    String extras;
    int flags;
    int currentIndex;
    int position;
    boolean shuffle;
    int repeatMode;
    String appId;
    String expansionUri;
    long expansionFileSize;
    int numberOfThreads;
    /**
     * Final and never null. It is filled with add or addAll rather than replaced.
     */
    final List<Track> tracks = new ArrayList<>();

    Playlist(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** One track: its file or URL, title, description and type, as the bundled arrays give them. */
    static final class Track {
        final String file;
        final String title;
        final String description;
        final String type;

        Track(String file, String title, String description, String type) {
            this.file = file;
            this.title = title;
            this.description = description;
            this.type = type;
        }
    }

    /**
     * Reads a playlist from a file in the app's files dir, or writes one there. The file holds
     * a mark, the time it was written, the playlist's tags and its tracks.
     */
    static final class PlaylistLoader {

        /** STARTED: made, but not yet reading or writing. */
        enum LoaderState { STARTED, RUNNING, FINISHED, FAILED, CANCELLED }

        /** Marks a file as a playlist of this format. */
        private static final int MARK = 0x504c5331;

        /** Set to CANCELLED from another thread to stop a read. */
        volatile LoaderState state = LoaderState.STARTED;

        /** When the playlist was written, in milliseconds since the epoch. */
        long timestamp;

        /**
         * Set by the writing constructor, or by read once every track is in. A failed or cancelled
         * read leaves the previous value, which is null for a new loader.
         */
        private Playlist playlist;

        PlaylistLoader() {
        }

        /** A loader that writes the given playlist. */
        PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        boolean isStarted() {
            return state == LoaderState.STARTED;
        }

        boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        /**
         * Reads the named file. A file that is not a playlist leaves the loader FAILED; a cancel
         * stops the read between tracks. A missing file throws FileNotFoundException.
         */
        void read(Context context, String filename) throws IOException {
            // A loader cancelled before read starts opens no file and stays CANCELLED.
            if (state == LoaderState.CANCELLED) {
                return;
            }
            state = LoaderState.RUNNING;
            try (DataInputStream in = new DataInputStream(
                    new BufferedInputStream(context.openFileInput(filename)))) {
                // A wrong mark sets FAILED and returns without throwing, so the caller has to
                // check hasFailed.
                if (in.readInt() != MARK) {
                    state = LoaderState.FAILED;
                    return;
                }
                timestamp = in.readLong();
                // Java evaluates arguments left to right, so id is read before title, matching the
                // order in write.
                Playlist read = new Playlist(readString(in), readString(in));
                read.description = readString(in);
                read.genre = readString(in);
                read.author = readString(in);
                read.copyright = readString(in);
                // A count of zero or less reads no tracks. For example, a cancel set while track
                // three of five is being read stops the loop before track four. The stream closes,
                // and playlist keeps its earlier value.
                for (int count = in.readInt(); count > 0; count--) {
                    if (state == LoaderState.CANCELLED) {
                        return;
                    }
                    read.tracks.add(new Track(readString(in), readString(in), readString(in), readString(in)));
                }
                playlist = read;
            } catch (IOException e) {
                // A truncated file makes readInt or readUTF throw EOFException, which is an
                // IOException, so the loader ends FAILED and rethrows.
                state = LoaderState.FAILED;
                throw e;
            }
            // Only RUNNING becomes FINISHED, so a cancel that came after the last track keeps
            // CANCELLED even though playlist was set.
            if (state == LoaderState.RUNNING) {
                state = LoaderState.FINISHED;
            }
        }

        /** The playlist that the last read gave. */
        Playlist createPlaylist(Context context) {
            // Null until a read has finished all tracks, unless the loader was made with a
            // playlist.
            return playlist;
        }

        /** Writes the playlist to the named file, stamped with the current time. */
        void write(Context context, String filename) throws IOException {
            // write ignores an earlier CANCELLED. It always runs and ends FINISHED or FAILED.
            state = LoaderState.RUNNING;
            timestamp = System.currentTimeMillis();
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    context.openFileOutput(filename, Context.MODE_PRIVATE)))) {
                out.writeInt(MARK);
                out.writeLong(timestamp);
                writeString(out, playlist.id);
                writeString(out, playlist.title);
                writeString(out, playlist.description);
                writeString(out, playlist.genre);
                writeString(out, playlist.author);
                writeString(out, playlist.copyright);
                out.writeInt(playlist.tracks.size());
                for (Track track : playlist.tracks) {
                    writeString(out, track.file);
                    writeString(out, track.title);
                    writeString(out, track.description);
                    writeString(out, track.type);
                }
            } catch (IOException e) {
                // The exception can come from opening, from writing, or from the close that
                // flushes the buffer. In those cases the file may be partly written.
                state = LoaderState.FAILED;
                throw e;
            }
            state = LoaderState.FINISHED;
        }

        private static String readString(DataInputStream in) throws IOException {
            return in.readBoolean() ? in.readUTF() : null;
        }

        private static void writeString(DataOutputStream out, String value) throws IOException {
            // A presence flag precedes each string, so null comes back as null. writeUTF throws
            // UTFDataFormatException when a string's encoded form exceeds 65535 bytes.
            out.writeBoolean(value != null);
            if (value != null) {
                out.writeUTF(value);
            }
        }
    }

    /** Builds a playlist with the given id, title and tags from the arrays of its tracks' parts. */
    static final class PlaylistExpander {
        private final String id;
        String title;
        String description;
        String genre;
        String author;
        String copyright;
        String artwork;
        String source;
        String location;
        String link;
        String format;
        String type;
        String language;
        String version;
        String album;
        String year;
        String folder;
        String trackPath;
        String coverPath;
        String baseUrl;
        String fileExtension;
        String metadata;
        String options;
        String settings;
        String extras;
        int flags;
        int currentIndex;
        int position;
        boolean shuffle;
        int repeatMode;
        String appId;
        String expansionUri;
        long expansionFileSize;
        int numberOfThreads;

        private final List<Track> tracks = new ArrayList<>();

        /**
         * Uses PlaylistLoader's states. Only cancel and expand change it.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.STARTED;

        PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        boolean isStarted() {
            return state == PlaylistLoader.LoaderState.STARTED;
        }

        boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        /** Adds a track for each file, with the title, description and type at the same index. */
        PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
            // After a cancel, expand adds nothing and returns this, so chained calls still work.
            if (state == PlaylistLoader.LoaderState.CANCELLED) {
                return this;
            }
            state = PlaylistLoader.LoaderState.RUNNING;
            // titles, descriptions and trackTypes are read at each index of files, so they must be
            // at least as long; three files need three entries in each. A cancel from another
            // thread stops the loop before the next track, and the tracks already added stay.
            for (int i = 0; i < files.length && state != PlaylistLoader.LoaderState.CANCELLED; i++) {
                tracks.add(new Track(files[i], titles[i], descriptions[i], trackTypes[i]));
            }
            // Repeated calls append more tracks. A call after FINISHED runs again, since only
            // CANCELLED stops it.
            if (state == PlaylistLoader.LoaderState.RUNNING) {
                state = PlaylistLoader.LoaderState.FINISHED;
            }
            return this;
        }

        Playlist build() {
            // Works in any state, including cancelled, and uses the tracks gathered so far. addAll
            // puts them in the new Playlist's own list, so later expand calls do not change it.
            Playlist playlist = new Playlist(id, title);
            playlist.description = description;
            playlist.genre = genre;
            playlist.author = author;
            playlist.copyright = copyright;
            playlist.artwork = artwork;
            playlist.source = source;
            playlist.location = location;
            playlist.link = link;
            playlist.format = format;
            playlist.type = type;
            playlist.language = language;
            playlist.version = version;
            playlist.album = album;
            playlist.year = year;
            playlist.folder = folder;
            playlist.trackPath = trackPath;
            playlist.coverPath = coverPath;
            playlist.baseUrl = baseUrl;
            playlist.fileExtension = fileExtension;
            playlist.metadata = metadata;
            playlist.options = options;
            playlist.settings = settings;
            playlist.extras = extras;
            playlist.flags = flags;
            playlist.currentIndex = currentIndex;
            playlist.position = position;
            playlist.shuffle = shuffle;
            playlist.repeatMode = repeatMode;
            playlist.appId = appId;
            playlist.expansionUri = expansionUri;
            playlist.expansionFileSize = expansionFileSize;
            playlist.numberOfThreads = numberOfThreads;
            playlist.tracks.addAll(tracks);
            return playlist;
        }
    }
}
