/*
 * Registers local image and video files with the Android media store so other apps can find them.
 * Each save first checks that the file exists, then builds the shared columns in buildMediaValues,
 * adds type-specific columns and a MIME type chosen by suffix, and inserts into the external
 * images or videos collection. Below Q the entry points at the existing file through its path.
 * From Q on, the bytes are copied through the uri returned by the insert, and the entry is then
 * updated with IS_PENDING set to 0. A timestamp of 0 or less is replaced with the current time.
 */
package mi.tiktokloader.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import mi.tiktokloader.StorageHelper;

/**
 * 用 MediaStore 存储
 */
public class MediaSaver {
    /**
     * Tag under which missing-file errors are logged.
     */
    public static final String TAG = "MediaSaver";

    /**
     * A false result makes every save method return before anything is inserted.
     */
    private static boolean checkFileExists(String path) {
        if (!fileExists(path)) {
            Log.e(TAG, "文件不存在 path = " + path);
            return false;
        }
        return true;
    }

    /**
     * Any exception counts as absent; for example a null path makes new File throw, so the save
     * just returns.
     */
    private static boolean fileExists(String path) {
        try {
            File file = new File(path);
            return file.exists();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Compares the bare suffix of the lowercased path, so "photo.PNG" gives "image/png", and an
     * unlisted suffix such as ".webp" stays "image/jpeg".
     */
    private static String getImageMimeType(String filePath) {
        String type = "image/jpeg";

        filePath = filePath.toLowerCase();
        if (filePath.endsWith("jpg") || filePath.endsWith("jpeg")) {
            type = "image/jpeg";
        } else if (filePath.endsWith("png")) {
            type = "image/png";
        } else if (filePath.endsWith("gif")) {
            type = "image/gif";
        }

        return type;
    }

    /**
     * A timestamp of 1500 is kept as it is, while 0 or -1 becomes the current time in
     * milliseconds.
     */
    private static long resolveTimestamp(long timestamp) {
        return timestamp > 0 ? timestamp : System.currentTimeMillis();
    }

    /**
     * Same suffix rule as for images: "clip.3GP" gives "video/3gpp", and anything unknown stays
     * "video/mp4".
     */
    private static String getVideoMimeType(String filePath) {
        String type = "video/mp4";
        filePath = filePath.toLowerCase();
        if (filePath.endsWith("mp4") || filePath.endsWith("mpeg4")) {
            type = "video/mp4";
        } else if (filePath.endsWith("3gp")) {
            type = "video/3gpp";
        }
        return type;
    }

    /**
     * Holds the columns shared by images and videos. Title and display name are both the bare file
     * name, and both dates get the same resolved timestamp, in seconds as the media store keeps
     * them. SIZE is the current byte length, which File.length reports as 0 for a missing file.
     */
    private static ContentValues buildMediaValues(String path, long timestamp) {
        ContentValues values = new ContentValues();
        File file = new File(path);
        long mediaTimestamp = resolveTimestamp(timestamp);
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, mediaTimestamp / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, mediaTimestamp / 1000);
        // From Q on the media store takes no raw path; the bytes are copied in through the uri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    /**
     * Passes 0 for width and height, so neither column is written.
     */
    public static void saveImage(
            Context context,
            String filePath,
            long timeMillis
    ) {
        saveImageWithSize(
                context,
                filePath,
                timeMillis,
                0,
                0
        );
    }

    public static void saveImageWithSize(
            Context context,
            String filePath,
            long timeMillis,
            int width,
            int height
    ) {
        if (!checkFileExists(filePath)) {
            return;
        }
        // Resolved here as well because DATE_TAKEN stays in milliseconds: an input of 1500000
        // gives DATE_TAKEN 1500000, but DATE_ADDED and DATE_MODIFIED 1500.
        long mediaTimestamp = resolveTimestamp(timeMillis);
        ContentValues values = buildMediaValues(filePath, mediaTimestamp);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, mediaTimestamp);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        // Width and height are written only when positive and only above JELLY_BEAN.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                values.put(MediaStore.Images.Media.WIDTH, width);
            }
            if (height > 0) {
                values.put(MediaStore.Images.Media.HEIGHT, height);
            }
        }
        String mimeType = getImageMimeType(filePath); // 文件格式
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        ContentResolver resolver = context.getContentResolver();
        // The returned uri names the new entry and is the target of the copy below.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            try {
                // The descriptor is opened for writing on the new entry so the file's bytes can be
                // streamed into the media store's own storage.
                ParcelFileDescriptor pfd = context.getContentResolver().
                        openFileDescriptor(uri, "w");

                FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());

                byte[] buffer = new byte[8192];
                File file = new File(filePath);
                FileInputStream fis = new FileInputStream(file);
                int len = 0;
                // read returns -1 at the end of the file, so the loop copies 8192-byte chunks
                // until the whole file is written.
                while ((len = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                fis.close();

                pfd.close();

                // Cleared so that the update sends only IS_PENDING = 0 and leaves the columns from
                // the insert unchanged.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Same flow as saveImageWithSize but against the videos collection, also writing the duration
     * when it is positive.
     */
    public static void saveVideoWithSize(
            Context context,
            String filePath,
            long timeMillis,
            int width,
            int height,
            long duration
    ) {
        if (!checkFileExists(filePath)) {
            return;
        }
        long mediaTimestamp = resolveTimestamp(timeMillis);
        ContentValues values = buildMediaValues(filePath, mediaTimestamp);
        try {
            values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, mediaTimestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (duration > 0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            if (width > 0) {
                values.put(MediaStore.Images.Media.WIDTH, width);
            }
            if (height > 0) {
                values.put(MediaStore.Images.Media.HEIGHT, height);
            }
        }
        String mimeType = getVideoMimeType(filePath);
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);

        ContentResolver resolver = context.getContentResolver(); // 内容提供者
        // From Q on, the entry goes under Movies/appFolderName. DATE_ADDED is overwritten with the
        // current time in seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Images get no relative path here; only videos are placed under this folder.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + StorageHelper.appFolderName);
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        }
        // The insert sends every value gathered above, including the relative path and the
        // overwritten DATE_ADDED on Q and later.
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.Media.IS_PENDING, 1);

            try {
                ParcelFileDescriptor pfd = context.getContentResolver().
                        openFileDescriptor(uri, "w");

                FileOutputStream fos = new FileOutputStream(pfd.getFileDescriptor());

                byte[] buffer = new byte[8192];
                File file = new File(filePath);
                FileInputStream fis = new FileInputStream(file);
                int len = 0;
                // The same chunked copy as for images: it stops when read returns -1.
                while ((len = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }
                fos.close();
                fis.close();

                pfd.close();

                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                // Only IS_PENDING = 0 is sent, because values was cleared just before.
                resolver.update(uri, values, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Passes 0 for width and height, so only the duration, when positive, adds a video-specific
     * column.
     */
    public static void saveVideo(
            Context context,
            String filePath,
            long timeMillis,
            long duration
    ) {
        saveVideoWithSize(
                context,
                filePath,
                timeMillis,
                0,
                0,
                duration
        );
    }
}
