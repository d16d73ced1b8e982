/*
 * Stand-in for the maker's utility library (com.wh.util.FileUtils): empties a folder.
 */
package com.wh.util;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** Deletes everything inside dir, keeping dir itself; false if something stayed. */
    public static boolean deleteAllInDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return dir == null || !dir.exists() || dir.isDirectory();
        }
        boolean ok = true;
        for (File f : files) {
            if (f.isDirectory()) {
                ok &= deleteAllInDir(f);
            }
            ok &= f.delete();
        }
        return ok;
    }
}
