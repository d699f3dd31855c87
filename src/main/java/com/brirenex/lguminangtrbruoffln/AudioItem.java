/*
 * Holds a fixed title, URL and description for one list row; showPlaylist builds the URL from the
 * server setting and the track's file.
 */
package com.brirenex.lguminangtrbruoffln;

/** One track of the playlist as the activity lists and plays it. */
final class AudioItem {
    final String title;
    final String url;
    final String description;

    AudioItem(String title, String url, String description) {
        this.title = title;
        this.url = url;
        this.description = description;
    }
}
