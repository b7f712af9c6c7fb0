/*
 * Helpers for stored state and downloaded files. saveBundle writes a Bundle as raw Parcel bytes on
 * the IO executor, and loadBundle reads those bytes back once. Other methods read text, move
 * files, turn a storage-access tree URI into a filesystem path, format sizes, and share or rename
 * a downloaded video. The tree-URI path runs getPathFromTreeUri, then getVolumeId for the volume
 * part of the document id, then findVolumePath to map that id to a mount path through reflected
 * StorageManager methods. renameFile reports every outcome as a FileActionMessage instead of
 * throwing.
 */
package mobi.melvevo.downloadvideoplus.util;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Comparator;

import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.model.FileActionMessage;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;
import mobi.melvevo.downloadvideopro.R;

public final class FileUtils {
    /**
     * Both names are lowercased before comparing, so ordering ignores case: "a.mp4" sorts before
     * "B.mp4", and names differing only in case compare as 0.
     */
    public static Comparator<File> nameComparator = new Comparator() {
        public final int compare(Object first, Object second) {
            File file = (File) first;
            File otherFile = (File) second;
            return file.getName().toLowerCase().compareTo(otherFile.getName().toLowerCase());
        }
    };

    /**
     * Returns at once and the write happens later on the IO executor, so a loadBundle right after
     * this call may not find the file yet.
     */
    public static void saveBundle(final Application application, final Bundle bundle, final String name) {
        BrowserApp.getIoExecutor().execute(new Runnable() {
            public final void run() {
                FileOutputStream stream = null;
                File file = new File(application.getFilesDir(), name);
                try {
                    stream = new FileOutputStream(file);
                    Parcel parcel = Parcel.obtain();
                    parcel.writeBundle(bundle);
                    stream.write(parcel.marshall());
                    stream.flush();
                    parcel.recycle();
                } catch (IOException e) {
                    // A write failure is only logged; the caller gets no signal.
                    Log.e("", "Unable to write bundle to storage");
                } finally {
                    UiUtils.closeQuietly(stream);
                }
            }
        });
    }

    /**
     * A missing file is ignored, and the result of delete is not checked.
     */
    public static void deleteFile(Application application, String name) {
        File file = new File(application.getFilesDir(), name);
        if (file.exists()) {
            file.delete();
        }
    }

    // Reads a bundle saved by saveBundle; the file is deleted afterwards
    public static Bundle loadBundle(Application application, String name) {
        FileInputStream stream = null;
        File file = new File(application.getFilesDir(), name);
        try {
            stream = new FileInputStream(file);
            Parcel parcel = Parcel.obtain();
            // The array is sized from the channel, so the whole file is read in one call.
            byte[] data = new byte[(int) stream.getChannel().size()];
            stream.read(data, 0, data.length);
            parcel.unmarshall(data, 0, data.length);
            // After unmarshall the position sits at the end of the data; without this rewind
            // readBundle would read nothing valid.
            parcel.setDataPosition(0);
            Bundle readBundle = parcel.readBundle(ClassLoader.getSystemClassLoader());
            readBundle.putAll(readBundle);
            parcel.recycle();
            return readBundle;
        } catch (FileNotFoundException e) {
            ActivityHelper.logError("");
            return null;
        } catch (IOException e) {
            ActivityHelper.logError("", e);
            return null;
        } finally {
            // Deletion runs on failure too, so an unreadable file is not read again.
            file.delete();
            UiUtils.closeQuietly(stream);
        }
    }

    /**
     * readLine strips line breaks and the lines are appended with no separator, so "a\nb" comes
     * back as "ab". The reader is not closed here; the caller still owns the stream.
     */
    public static String readText(InputStream inputStream, String charsetName) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
        StringBuilder stringBuilder = new StringBuilder();
        while (true) {
            String readLine = reader.readLine();
            if (readLine == null) {
                return stringBuilder.toString();
            }
            stringBuilder.append(readLine);
        }
    }

    // Moves the file by renaming, falling back to copy and delete
    public static boolean copyFile(String sourcePath, String targetPath) {
        InputStream fileInputStream = null;
        OutputStream fileOutputStream = null;
        try {
            File file = new File(sourcePath);
            File targetFile = new File(targetPath);
            // renameTo fails when the rename is not possible, for example across mounts. The
            // copy-and-delete fallback covers that case.
            if (!file.renameTo(targetFile)) {
                // Any existing target is removed so that the copy starts from an empty file.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                fileInputStream = new FileInputStream(sourcePath);
                fileOutputStream = new FileOutputStream(targetPath);
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = fileInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }
                fileInputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
                // The source is deleted only after a full copy. If the copy throws, the source
                // stays, false is returned and a partial target may remain.
                new File(sourcePath).delete();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing again here covers the exception paths; the success path has already closed
            // both streams.
            UiUtils.closeQuietly(fileInputStream);
            UiUtils.closeQuietly(fileOutputStream);
        }
    }

    // Looks up the mount path of a storage volume through hidden StorageManager APIs
    private static String findVolumePath(Context context, String volumeId) {
        // Below API 21 this returns null, and getPathFromTreeUri then falls back to the raw volume
        // id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        String result = null;
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class volumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList", new Class[0]);
            Method getUuid = volumeClass.getMethod("getUuid", new Class[0]);
            Method getPath = volumeClass.getMethod("getPath", new Class[0]);
            Method isPrimary = volumeClass.getMethod("isPrimary", new Class[0]);
            Object volumes = getVolumeList.invoke(storageManager, new Object[0]);
            int length = Array.getLength(volumes);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(volumes, i);
                String uuid = (String) getUuid.invoke(volume, new Object[0]);
                // The primary volume is matched by the id "primary"; other volumes are matched by
                // comparing their UUID with the id.
                if (((Boolean) isPrimary.invoke(volume, new Object[0])).booleanValue() && "primary".equals(volumeId)) {
                    return (String) getPath.invoke(volume, new Object[0]);
                }
                if (uuid != null && uuid.equals(volumeId)) {
                    return (String) getPath.invoke(volume, new Object[0]);
                }
            }
            return result;
        } catch (Exception e) {
            // Any reflection failure, such as a missing method or refused access, also yields
            // null.
            return result;
        }
    }

    @TargetApi(21)
    private static String getVolumeId(Uri uri) {
        // A tree document id like "primary:Movies/Clips" splits at ":" and gives "primary".
        String[] split = DocumentsContract.getTreeDocumentId(uri).split(":");
        if (split.length > 0) {
            return split[0];
        }
        return null;
    }

    public static String getPathFromTreeUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String findVolumePath = findVolumePath(context, getVolumeId(uri));
        if (findVolumePath == null) {
            // When no mount path is found, the raw volume id is returned in place of a path.
            return getVolumeId(uri);
        }
        if (findVolumePath.endsWith(File.separator)) {
            findVolumePath = findVolumePath.substring(0, findVolumePath.length() - 1);
        }
        String[] split = DocumentsContract.getTreeDocumentId(uri).split(":");
        // Trace: document id "primary:Movies/" on a volume at "/storage/emulated/0" gives
        // "Movies/". That is trimmed to "Movies", and the result is "/storage/emulated/0/Movies".
        String relativePath = (split.length < 2 || split[1] == null) ? File.separator : split[1];
        if (relativePath.endsWith(File.separator)) {
            relativePath = relativePath.substring(0, relativePath.length() - 1);
        }
        // A document id with no part after ":" falls back to "/", which trimming turns into "", so
        // only the volume path is returned.
        if (relativePath == null || relativePath.length() <= 0) {
            return findVolumePath;
        }
        if (relativePath.startsWith(File.separator)) {
            return findVolumePath + relativePath;
        }
        return findVolumePath + File.separator + relativePath;
    }

    public static String formatSize(long size) {
        if (size < 1000) {
            return size + "";
        }
        // The exponent is the floor of log base 1000 of size. 1500 gives exponent 1 and a scaled
        // value of 1.5; 2 500 000 gives exponent 2 and 2.5.
        int exponent = (int) (Math.log((double) size) / Math.log(1000.0d));
        String unit = "" + "".charAt(exponent - 1);
        return String.format("", new Object[]{Double.valueOf(((double) size) / Math.pow(1000.0d, (double) exponent)), unit});
    }

    public static void shareFile(Context context, ItemDownload itemDownload) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        // A file:// stream leaving the app is refused from Android 7; the app's provider lends it.
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".files", new File(itemDownload.getPath())));
        // Lets the receiving app read the content URI, which it could not open otherwise.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick which app receives the video.
        context.startActivity(Intent.createChooser(intent, "Share Video File"));
    }

    public static FileActionMessage renameFile(Context context, String path, String newName) {
        boolean validName = true;
        // Checks the new name against a fixed set of nine characters; any hit rejects the name
        // before the file system is touched.
        for (int i = 0; i < 9; i++) {
            if (newName.contains(String.valueOf("".charAt(i)))) {
                validName = false;
                break;
            }
        }
        if (!validName || PasswordHelper.isEmpty(newName)) {
            return new FileActionMessage(false, context.getString(R.string.message_rename_failed_to) + " \"" + newName + "\" ");
        }
        File file = new File(path);
        if (file.exists()) {
            try {
                // The new name is resolved against the original file's parent, so the file stays
                // in its directory.
                File renamedFile = new File(file.getParent(), newName);
                // An existing target is refused rather than overwritten.
                if (renamedFile.exists()) {
                    return new FileActionMessage(false, context.getString(R.string.message_file_exist));
                }
                if (file.renameTo(renamedFile)) {
                    FileActionMessage fileActionMessage = new FileActionMessage(true, context.getString(R.string.message_rename_success));
                    // The new absolute path travels back in the message data so that the caller
                    // can update its record.
                    fileActionMessage.setData(renamedFile.getAbsolutePath());
                    return fileActionMessage;
                }
                return new FileActionMessage(false, context.getString(R.string.message_rename_failed_to) + " \"" + newName + "\" ");
            } catch (Exception e) {
                return new FileActionMessage(false, context.getString(R.string.message_rename_failed_to) + " \"" + newName + "\" ");
            }
        }
        return new FileActionMessage(false, context.getString(R.string.message_file_not_exist));
    }
}
