package com.gs.file;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for com.gs.file.FileUtil (the com.gs library is served by no registry): the folder,
 * file and path helpers that 008_fileupload calls.
 */
public class FileUtil {

    /** the directory path ending with a separator */
    public static String checkDirEndWith(String dir) {
        return dir.endsWith("/") || dir.endsWith("\\") ? dir : dir + "/";
    }

    /** creates the folder and its parents; true when it exists afterwards */
    public static boolean createFolder(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    /** creates the parent folders of a file path */
    public static void ensurePathExist(String path) {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /** deletes a file; true when it is gone */
    public static boolean deleteTempFile(String path) {
        File file = new File(path);
        return file.delete() || !file.exists();
    }

    /** deletes a folder with all it holds; true when it is gone */
    public static boolean deleteTempFolder(String path) {
        File folder = new File(path);
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteTempFolder(child.getPath());
                } else {
                    child.delete();
                }
            }
        }
        return folder.delete() || !folder.exists();
    }

    /** the folder the class is loaded from (classes folder, or the folder of its jar), ending with '/' */
    public static String getAppPath(Class<?> clazz) {
        try {
            File location = new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
            return checkDirEndWith((location.isFile() ? location.getParentFile() : location).getPath());
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** the current time in the SimpleDateFormat pattern */
    public static String getCurrentTimeString(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** the files (not folders) under a folder and its subfolders; empty when it does not exist */
    public static List<File> listAllFiles(String dir) {
        List<File> result = new ArrayList<File>();
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    result.addAll(listAllFiles(child.getPath()));
                } else {
                    result.add(child);
                }
            }
        }
        return result;
    }
}
