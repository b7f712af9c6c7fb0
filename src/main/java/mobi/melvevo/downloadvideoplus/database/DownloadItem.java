package mobi.melvevo.downloadvideoplus.database;

import android.graphics.Bitmap;

import mobi.melvevo.downloadvideoplus.util.Preconditions;
import mobi.melvevo.downloadvideopro.R;

/**
 * A representation of a downloadvideo item.
 */
public final class DownloadItem implements Comparable {

    private int iconRes = 0;
    private int order = 0;

    private String title = "";
    private String url = "";
    private String filePath = "";
    private Bitmap thumbnail = null;

    private boolean selected = false;

    @Override
    public int compareTo(Object another) {
        //noinspection unchecked
        DownloadItem that = (DownloadItem) another;
        int res = this.url.compareTo(that.url);
        if (res == 0) {
            res = this.title.compareTo(that.title);
        }
        return res;
    }

    @SuppressWarnings("unused")
    public DownloadItem() {
    }

    public DownloadItem(String title, String url) {
        Preconditions.checkNonNull(title);
        Preconditions.checkNonNull(url);
        this.title = title;
        this.url = url;
        this.thumbnail = null;
    }

    @SuppressWarnings("unused")
    public DownloadItem(String title, String url, byte type) {
        Preconditions.checkNonNull(title);
        Preconditions.checkNonNull(url);
        this.title = title;
        this.url = url;
        this.thumbnail = null;
        this.iconRes = R.drawable.ic_search;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int res) {
        iconRes = res;
    }

    public void setThumbnail(Bitmap icon) {
        thumbnail = icon;
    }

    public void setFilePath(String path) {
        filePath = (path == null) ? "" : path;
    }

    public void setOrder(int o) {
        order = o;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Get the file path of the download item.
     *
     * @return the path of the file, empty string if none was set
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Get the icon of the download item.
     *
     * @return the thumbnail, null if none was set
     */
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * Get the title of the download item.
     *
     * @return the title of the item
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the title of the download item
     *
     * @param title the title associated with the download item
     */
    @SuppressWarnings("ConstantConditions")
    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    /**
     * The url of the download item
     *
     * @return the url as a string
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set the download url associated with the item.
     *
     * @param url a string url
     */
    @SuppressWarnings("ConstantConditions")
    public void setUrl(String url) {
        this.url = url == null ? "" : url;
    }

    public void select() {
        selected = true;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Access the string representation
     * of the item.
     *
     * @return the string representation of the item, always the url
     */
    @Override
    public String toString() {
        return url;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof DownloadItem)) return false;
        DownloadItem that = (DownloadItem) obj;
        return (this.iconRes == that.iconRes) && (this.url.equals(that.url))
                && (this.title.equals(that.title))
                && (this.filePath.equals(that.filePath));
    }

    @Override
    public int hashCode() {
        int result = title.hashCode();
        result = 31 * result + iconRes;
        result = 31 * result + url.hashCode();
        result = 32 * result + filePath.hashCode();
        result = 31 * result + iconRes;
        return result;
    }
}
