/*
 * Small file helpers for the tasks. They resolve the app's external folder, check whether a path
 * belongs to the app, check existence and size, create, read, write and delete files, and zip
 * files. Most report failure by returning false instead of throwing; getStringFromFile is the one
 * that lets IOException through.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {
    /** The app's folder on external storage. */
    public static String getExFileDir(Context context) {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    /** Whether the path lies inside the app's data folder or its folder on external storage. */
    public static boolean isAppFile(Context context, String path) {
        File external = context.getExternalFilesDir(null);
        // The parents of the files folder and the external files folder are the app's two roots; a
        // missing external folder leaves a null entry that the loop skips.
        for (File dir : new File[]{context.getFilesDir().getParentFile(), external == null ? null : external.getParentFile()}) {
            try {
                // Canonical paths resolve .. and symbolic links. The added separator keeps a
                // sibling like /data/app.x2 from matching /data/app.x, and the root itself never
                // matches.
                if (dir != null && new File(path).getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    return true;
                }
            } catch (IOException e) {
                // A path that cannot be resolved is treated as outside the app.
                return false;
            }
        }
        return false;
    }

    /** Whether the file or folder is there. */
    public static boolean checkFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean checkDirExsits(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static boolean createDirs(String path) {
        File dir = new File(path);
        // An existing folder counts as success; mkdirs also creates missing parents.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createFile(String path) {
        try {
            // Also returns false when the file already exists.
            return new File(path).createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static String getStringFromFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    public static boolean saveFile(String path, String text) {
        // Replaces any existing content of the file.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Zips the files into the zip, each under its own name. */
    public static boolean compress(String[] srcPaths, String zipPath) {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (String srcPath : srcPaths) {
                File src = new File(srcPath);
                // Entries use only the file name, so two sources with the same name make
                // putNextEntry throw and compress return false.
                zip.putNextEntry(new ZipEntry(src.getName()));
                try (InputStream in = new FileInputStream(src)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("TGPATask", "compress failed: " + e);
            return false;
        }
    }

    public static boolean compress(String srcPath, String zipPath) {
        return compress(new String[]{srcPath}, zipPath);
    }
}
