/*
 * Names the states the playlist manager reports: UNKNOWN before any job, then in-progress,
 * success, error and cancelled values for loading and expanding, and in-progress, success and
 * error values for saving.
 */
package com.brirenex.lguminangtrbruoffln;

/** What {@link AudioplayerPlaylistManager} is doing with the playlist, or how its last job ended. */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    /** Loaded from a file within the maximum age. */
    FRESH,
    /** The file is older than the maximum age, so it was not loaded. */
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
