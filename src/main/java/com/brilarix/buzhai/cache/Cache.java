/*
 * Declares a file-backed cache that stores byte data as Files by group and key under a base
 * directory.
 */
package com.brilarix.buzhai.cache;

import java.io.File;

public interface Cache {
    void clear();

    void clear(File baseDir);

    void invalidate(String group, String key);

    File getDir(String dirName);

    File getBaseDir();

    File storeFile(String group, String key, byte[] data);

    File getFile(String group, String key);

}
