/*
 * Static file helpers: copying files, saving a Bitmap as JPEG, persisting objects as Gson JSON in
 * private app files, and choosing cache or app directories. storeObject, getObject and
 * removeObject all build the file name through getFileNameForObject, so the same key writes, reads
 * and deletes the same file. The directory helpers prefer external storage only when it is mounted
 * and write permission is granted, and otherwise fall back to the internal cache directory, which
 * may still be null.
 */
package com.obvomex.ObvoMex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.gson.Gson;
import com.obvomex.ObvoMex.utils.logs.L;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

/**
 * Provides application storage paths
 *
 */
public final class StorageUtils {

    private static final String INDIVIDUAL_DIR_NAME = "app_data";

    /**
     * Checked by hasExternalStoragePermission before any external path is used.
     */
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";


    /**
     * Private so the class is used only through its static methods.
     */
    private StorageUtils() {
    }

    /**
     * Any failure, including a missing source, is caught and ignored, so the caller gets no
     * signal; the destination may be left partly written or empty.
     */
    public static void copy(File from, File to){
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = new FileInputStream(from);
            outStream = new FileOutputStream(to);

            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();

            // Copies through the channels from position 0 for the source's full size.
            inChannel.transferTo(0, inChannel.size(), outChannel);

        } catch (Exception e) {

        } finally {
            if (inStream != null)
                try { inStream.close(); } catch (IOException e) { }
            if (outStream != null)
                try { outStream.close(); } catch (IOException e) { }
        }
    }

    /**
     * Any existing file is deleted first; the JPEG is written at quality 100. Returns false when
     * the destination cannot be opened or the image cannot be fully written.
     */
    public static boolean storeImage(Bitmap imageData, File destination){
        BufferedOutputStream bufferedOutputStream = null;
        boolean stored = false;
        try {
            if (destination.exists())
                destination.delete();
            FileOutputStream filOutputStream = new FileOutputStream(destination);
            bufferedOutputStream = new BufferedOutputStream(filOutputStream);
            // compress reports whether the image was written; stored stays false if it throws.
            stored = imageData.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);

        } catch (FileNotFoundException e) {
            // The finally block still runs, but no stream was opened so nothing is closed.
            return false;
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    // A failed flush or close turns an otherwise successful write into false.
                    stored = false;
                }
            }
        }
        return stored;
    }

    private static String getFileNameForObject(String key)
    {
        // Key "abc" maps to "object_abc.dat"; a null key becomes "object_null.dat".
        return String.format("object_%s.dat", key);
    }

    /**
     * Overwrites any earlier value for the key; the writer uses the platform default charset, and
     * an IOException is rethrown unchecked.
     */
    public static void storeObject(Context context, String key, Object value)
    {
        String fileName = getFileNameForObject(key);
        OutputStreamWriter outputStreamWriter = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String obj =  gson.toJson(value);

            outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(obj);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            try {
                // flush and close the last stream, the internal one will
                // automatically be closed
                if (outputStreamWriter != null) {
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                }

                if (fileOutputStream != null) {
                    // Closing the underlying stream again after the writer has closed it is
                    // harmless.
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static void removeObject(Context context, String key)
    {
        String fileName = getFileNameForObject(key);
        // A missing file is not an error; the boolean result of deleteFile is ignored.
        context.deleteFile(fileName);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(Context context, String key, Class classType)
    {
        String fileName = getFileNameForObject(key);
        T result = null;
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(fileName);
            // For a local file, available() is used as the whole file length, so the file is read
            // in one pass.
            byte[] input = new byte[fis.available()];
            fis.read(input, 0, input.length);
            String json = new String(input, Charset.defaultCharset());
            Gson gson = new Gson();
            result = (T) gson.fromJson(json, classType);
        } catch (IOException e) {
            // a missing or unreadable file yields null
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }

        return result;
    }


    /**
     * Returns cache directory
     * <p/>
     * <br />
     * <b>NOTE: Should be used if you need use common application cache directory </b>
     *
     * @param context Application context
     * @return Cache {@link File directory}.<br />
     * <b>NOTE: Can be null in some unpredictable cases (if SD card is unmounted and
     * {@link Context#getCacheDir()
     * Context.getCacheDir()} returns null).
     */
    public static File getCacheDirectory(Context context) {
        File cacheDir = null;
        // Only mounted external storage with write permission is tried; otherwise cacheDir stays
        // null and the internal cache is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
            cacheDir = getExternalCacheDir(context);
            if (cacheDir != null && !cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (cacheDir == null) {
            L.w("Can't define system cache directory! The app should be re-installed.");
        }
        return cacheDir;
    }

    public static File getApplicationDirectory(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasExternalStoragePermission(context)) {
            // A "Geeking" folder at the external storage root; the result of mkdirs is not
            // checked, so the path is returned either way.
            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "Geeking");
            if (!file.exists()) {
                file.mkdirs();
            }

            dir = file;
        }

        // Falls back to the internal cache directory, as getCacheDirectory does.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            L.w("Can't define system cache directory! The app should be re-installed.");
        }
        return dir;
    }




    /**
     * Returns the "cache" directory inside the app's external files directory,
     * creating it with a ".nomedia" marker if it does not exist yet.
     *
     * @param context Application context
     * @return Cache {@link File directory}, or null if it could not be created
     */
    private static File getExternalCacheDir(Context context) {
        // A "cache" subfolder of the app's external files directory.
        File appCacheDir = new File(context.getExternalFilesDir(null), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                L.w("Unable to create external cache directory");
                return null;
            }
            try {
                // The ".nomedia" marker is made only when the folder is first created; a failure
                // is logged and the folder is still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                L.i("Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    private static final boolean hasExternalStoragePermission(Context context) {
        // Granted when either the calling process or this app holds the permission.
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
