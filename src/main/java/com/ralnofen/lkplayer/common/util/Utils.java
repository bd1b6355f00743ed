package com.ralnofen.lkplayer.common.util;

import java.io.File;

public class Utils {

    /**
     * Deletes everything inside the folder, which itself stays.
     */
    public static void deleteCache(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteCache(file);
                file.delete();
            }
        }
    }
}
