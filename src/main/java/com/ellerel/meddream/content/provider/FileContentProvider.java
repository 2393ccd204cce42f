/*
 * A content provider that can also prepare a cache file entry for a parameter.
 */
package com.ellerel.meddream.content.provider;

import com.ellerel.meddream.model.CacheFile;

public interface FileContentProvider<T, V> extends ContentProvider<T, V> {

    CacheFile prepareContent(V param);

}
