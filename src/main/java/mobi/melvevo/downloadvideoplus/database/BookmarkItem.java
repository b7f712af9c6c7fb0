/*
 * Holds one row of the bookmark list, either a bookmark or a folder, with an optional favicon
 * bitmap attached. The setters replace null with "", and every string field starts as "", so the
 * getters and the equals/hashCode pair use the strings without null checks.
 */
package mobi.melvevo.downloadvideoplus.database;

import android.graphics.Bitmap;

import mobi.melvevo.downloadvideoplus.util.Preconditions;

/**
 * A bookmark, or a folder of bookmarks shown as one row. A bookmark's folder is "" at the root.
 * A folder row carries the folder's name as its title.
 */
public final class BookmarkItem {

    private String url = "";
    private String title = "";
    private String folder = "";
    private Bitmap bitmap = null;
    private boolean isFolder = false;

    public BookmarkItem() {
    }

    public BookmarkItem(String url, String title) {
        Preconditions.checkNonNull(url);
        Preconditions.checkNonNull(title);
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder == null ? "" : folder;
    }

    public boolean isFolder() {
        return isFolder;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    /**
     * The cached favicon, null until one was set.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BookmarkItem)) return false;
        BookmarkItem that = (BookmarkItem) obj;
        // Two items are equal when their kind, URL and title match. The folder and bitmap are
        // ignored, so a bookmark moved to another folder still equals its old copy.
        return isFolder == that.isFolder && url.equals(that.url) && title.equals(that.title);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields that equals compares, with the usual 31 multiplier, so
        // equal items hash alike.
        int result = url.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + (isFolder ? 1 : 0);
        return result;
    }
}
