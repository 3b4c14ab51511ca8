/*
 * Two small file helpers that report success as a boolean instead of throwing.
 */
package com.norvenor.wenku.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    public static boolean createDir(File dir) {
        // True if the directory already exists or mkdirs creates it with its missing parents.
        // False if a plain file holds that path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean bytesToFile(byte[] bytes, String path) {
        // Overwrites any existing file at the path. An IOException is printed and turned into
        // false.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
