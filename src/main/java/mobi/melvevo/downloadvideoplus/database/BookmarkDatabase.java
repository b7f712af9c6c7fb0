package mobi.melvevo.downloadvideoplus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of bookmarks, one row per URL in the table "bookmarks". Folders exist through the
 * bookmarks that name them; a bookmark's folder is "" at the root.
 */
public final class BookmarkDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "bookmarks";

    /**
     * The folder last listed by getBookmarksFromFolder, null for the root.
     */
    private volatile String currentFolder = null;

    public BookmarkDatabase(Context context) {
        super(context, "bookmarkManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" +
                "id INTEGER PRIMARY KEY," +
                "url TEXT UNIQUE," +
                "title TEXT," +
                "folder TEXT" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Lists a folder and remembers it as the current one. Null (or "") is the root: its bookmarks
     * followed by one folder row per folder, each by title.
     */
    public List<BookmarkItem> getBookmarksFromFolder(String folder) {
        String name = folder == null ? "" : folder;
        currentFolder = name.isEmpty() ? null : name;
        List<BookmarkItem> items = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"url", "title", "folder"}, "folder = ?",
                new String[]{name}, null, null, "title COLLATE NOCASE");
        try {
            while (cursor.moveToNext()) {
                BookmarkItem item = new BookmarkItem(cursor.getString(0), cursor.getString(1));
                item.setFolder(cursor.getString(2));
                items.add(item);
            }
        } finally {
            cursor.close();
        }
        if (name.isEmpty()) {
            for (String folderName : getFolderNames()) {
                BookmarkItem folderItem = new BookmarkItem("", folderName);
                folderItem.setIsFolder(true);
                items.add(folderItem);
            }
        }
        return items;
    }

    /**
     * The folder getBookmarksFromFolder listed last, null for the root.
     */
    public String getCurrentFolder() {
        return currentFolder;
    }

    /**
     * Names of all folders that hold at least one bookmark, sorted.
     */
    private List<String> getFolderNames() {
        List<String> names = new ArrayList<>();
        Cursor cursor = getWritableDatabase().rawQuery("SELECT DISTINCT folder FROM " + TABLE
                + " WHERE folder != ? ORDER BY folder COLLATE NOCASE", new String[]{""});
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return names;
    }

    public boolean isBookmark(String url) {
        Cursor cursor = getWritableDatabase().query(TABLE, new String[]{"id"}, "url = ?",
                new String[]{url}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds the bookmark under its folder. Returns false, and stores nothing, when the URL is
     * already bookmarked.
     */
    public boolean addBookmark(BookmarkItem item) {
        if (isBookmark(item.getUrl())) {
            return false;
        }
        return getWritableDatabase().insert(TABLE, null, toContentValues(item)) != -1;
    }

    /**
     * Removes the bookmark with the item's URL.
     */
    public void deleteBookmark(BookmarkItem item) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{item.getUrl()});
    }

    /**
     * Replaces the bookmark stored under oldItem's URL with newItem's URL, title and folder; an edit to a
     * URL that is already bookmarked is left undone.
     */
    public void editBookmark(BookmarkItem oldItem, BookmarkItem newItem) {
        getWritableDatabase().updateWithOnConflict(TABLE, toContentValues(newItem), "url = ?",
                new String[]{oldItem.getUrl()}, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Deletes the folder together with the bookmarks in it.
     */
    public void deleteFolder(String folder) {
        getWritableDatabase().delete(TABLE, "folder = ?", new String[]{folder});
    }

    private static ContentValues toContentValues(BookmarkItem item) {
        ContentValues values = new ContentValues();
        values.put("url", item.getUrl());
        values.put("title", item.getTitle());
        values.put("folder", item.getFolder());
        return values;
    }
}
