package mobi.melvevo.downloadvideoplus.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One row of the "downloads" table of DownloadDatabase. Mode 0 is a public video, mode 1 a
 * private one.
 */
public final class ItemDownload {

    private int id;
    private int mode;
    private String name;
    private String path;
    private long size;
    private int progress;
    private String url;
    private long date;

    /**
     * A new public download; progress and date start at 0.
     */
    public ItemDownload(int id, String name, String url, String path, long size) {
        this.id = id;
        this.mode = 0;
        this.name = name;
        this.url = url;
        this.path = path;
        this.size = size;
    }

    /**
     * Reads the row the cursor stands on, column by column name.
     */
    public ItemDownload(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        mode = cursor.getInt(cursor.getColumnIndexOrThrow("mode"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        path = cursor.getString(cursor.getColumnIndexOrThrow("path"));
        size = cursor.getLong(cursor.getColumnIndexOrThrow("size"));
        progress = cursor.getInt(cursor.getColumnIndexOrThrow("progress"));
        url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
    }

    /**
     * File name for a video of the given mode: public videos carry ".mp4", private copies carry no
     * extension. For example (0, "clip") gives "clip.mp4" and (1, "clip") gives "clip".
     */
    public static String generateFileName(int mode, String name) {
        if (mode == 0) {
            return name + ".mp4";
        }
        return name;
    }

    /**
     * All columns of the row, the id included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("mode", mode);
        values.put("name", name);
        values.put("path", path);
        values.put("size", size);
        values.put("progress", progress);
        values.put("url", url);
        values.put("date", date);
        return values;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
