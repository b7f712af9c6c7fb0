package mobi.melvevo.downloadvideoplus.browser;

/**
 * The bookmarks list and the star that tells whether the current page is a bookmark.
 */
public interface BookmarksView {

    void handleUpdatedUrl(String url);
}
