/*
 * Deletes the file at a path, or each path of a list in turn, skipping paths that do not exist and
 * ignoring any delete that fails.
 */
package com.lt.ltrecruit.Utils;

import java.io.File;
import java.util.List;

/**
 * Deletes files; missing ones are skipped.
 */
public class FileUtils {

    public static void deletefile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deletefile(List<String> paths) {
        for (String path : paths) {
            deletefile(path);
        }
    }
}
