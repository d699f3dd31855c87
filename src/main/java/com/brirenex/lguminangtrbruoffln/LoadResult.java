/*
 * A value passed to LoadCallback.onResult. The file is either the cached one or one just
 * downloaded.
 */
package com.brirenex.lguminangtrbruoffln;

import java.io.File;

/** What loading an {@link AudioItem} gives: the local file that holds its track. */
final class LoadResult {
    final File file;

    LoadResult(File file) {
        this.file = file;
    }
}
