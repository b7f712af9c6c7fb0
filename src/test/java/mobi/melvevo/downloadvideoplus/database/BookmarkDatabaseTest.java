/*
 * Exercises BookmarkDatabase on the Robolectric application context. A helper asserts that each
 * insert succeeds, and another flattens each listing into one string for compact comparison. Each
 * call to getBookmarksFromFolder also sets which folder is reported as current, so the order of
 * calls matters to the assertions on getCurrentFolder.
 */
package mobi.melvevo.downloadvideoplus.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bookmark rules the drawer rests on: the root lists its bookmarks then one row per folder,
 * a folder lists its own, the last listed folder is the current one, one bookmark per URL.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkDatabaseTest {

    /**
     * Built per test instance, and JUnit constructs a new instance for each test method.
     */
    private final BookmarkDatabase db = new BookmarkDatabase(RuntimeEnvironment.getApplication());

    private void add(String url, String title, String folder) {
        BookmarkItem item = new BookmarkItem(url, title);
        item.setFolder(folder);
        assertTrue(db.addBookmark(item));
    }

    /**
     * Folder rows appear as [title] and bookmarks as title@folder, so a root bookmark ends in a
     * bare @. Entries are space-separated and the trailing space is trimmed.
     */
    private static String describe(List<BookmarkItem> items) {
        StringBuilder text = new StringBuilder();
        for (BookmarkItem item : items) {
            text.append(item.isFolder() ? "[" + item.getTitle() + "]" : item.getTitle() + "@" + item.getFolder()).append(' ');
        }
        return text.toString().trim();
    }

    @Test
    public void foldersAndCurrentFolder() {
        add("http://b.test/", "beta", "");
        add("http://a.test/", "Alpha", "");
        add("http://w.test/", "Work one", "Work");
        add("http://h.test/", "Home one", "home");
        add("http://w2.test/", "Work two", "Work");

        // Root titles sort without regard to case: Alpha comes before beta and home before Work.
        // Listing with a null folder leaves no current folder.
        assertEquals("Alpha@ beta@ [home] [Work]", describe(db.getBookmarksFromFolder(null)));
        assertNull(db.getCurrentFolder());
        assertEquals("Work one@Work Work two@Work", describe(db.getBookmarksFromFolder("Work")));
        assertEquals("Work", db.getCurrentFolder());
        // Listing the empty-string folder also clears the current folder, so an empty string and
        // null both stand for the root.
        db.getBookmarksFromFolder("");
        assertNull(db.getCurrentFolder());

        // Deleting a folder removes its row from the root listing.
        db.deleteFolder("Work");
        assertEquals("Alpha@ beta@ [home]", describe(db.getBookmarksFromFolder(null)));
    }

    @Test
    public void oneBookmarkPerUrl() {
        add("http://a.test/", "A", "");
        assertTrue(db.isBookmark("http://a.test/"));
        // URLs must match exactly, so the same address without the trailing slash is not a
        // bookmark.
        assertFalse(db.isBookmark("http://a.test"));
        // A second item with an existing URL is refused even under a different title. Deletion
        // goes by URL, because the title passed here differs from the stored one.
        assertFalse(db.addBookmark(new BookmarkItem("http://a.test/", "Other")));
        db.deleteBookmark(new BookmarkItem("http://a.test/", "Other"));
        assertFalse(db.isBookmark("http://a.test/"));
        assertEquals(Arrays.asList(), db.getBookmarksFromFolder(null));
    }
}
