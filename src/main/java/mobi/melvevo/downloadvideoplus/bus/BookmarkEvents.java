package mobi.melvevo.downloadvideoplus.bus;

import mobi.melvevo.downloadvideoplus.database.BookmarkItem;

/**
 * Events about bookmarks posted on the app's Otto bus.
 */
public final class BookmarkEvents {

    private BookmarkEvents() {
    }

    /**
     * A bookmark, or a folder with its bookmarks, was deleted.
     */
    public static final class BookmarkDeleted {

        public final BookmarkItem item;

        public BookmarkDeleted(BookmarkItem item) {
            this.item = item;
        }
    }
}
