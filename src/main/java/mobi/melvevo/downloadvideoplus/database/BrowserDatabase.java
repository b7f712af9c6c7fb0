package mobi.melvevo.downloadvideoplus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;

/**
 * SQLite store of visited pages, one row per URL in the table "history". Built through
 * DatabaseFactory, whose DatabaseMembersInjector fills the two fields below (nothing here reads
 * them yet).
 */
public final class BrowserDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "history";

    BookmarkDatabase bookmarkDatabase;
    PreferenceManager preferenceManager;

    public BrowserDatabase(Context context) {
        super(context, "historyManager", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" +
                "id INTEGER PRIMARY KEY," +
                "url TEXT UNIQUE," +
                "title TEXT," +
                "time INTEGER" +
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Records a visit: a known URL gets the new title and time, an unknown one a new row. Callers
     * check that history is enabled.
     */
    public synchronized void visitHistoryItem(String url, String title) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("title", title == null ? "" : title);
        values.put("time", System.currentTimeMillis());
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, "url = ?", new String[]{url}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    /**
     * Visited URLs, the latest visit first.
     */
    public List<String> getHistoryUrls() {
        List<String> urls = new ArrayList<>();
        Cursor cursor = getWritableDatabase().query(TABLE, new String[]{"url"}, null, null, null,
                null, "time DESC");
        try {
            while (cursor.moveToNext()) {
                urls.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return urls;
    }

    public synchronized void clearHistory() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
