/*
 * Keeps download records in a single SQLite table, "downloads", and converts rows to and from
 * ItemDownload through its cursor constructor and toContentValues. The constructor starts opening
 * the database on the app executor. Each query method first routes through getWritableDb, which
 * stores its result in the shared database field, so a database that close() shut or that the
 * background open has not yet set is opened again on demand. Rows with mode 1 act as temporary
 * entries that clearTemporary removes in one statement. Lookups and updates key on the integer id
 * column.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;

public final class DownloadDatabase extends SQLiteOpenHelper {

    private SQLiteDatabase database;

    /**
     * Constructor
     */
    public DownloadDatabase(Context context) {
        // Database file "ClipDownloadManager" at schema version 1; SQLiteOpenHelper calls onCreate
        // only when that file has no schema yet.
        super(context, "ClipDownloadManager", null, 1);

        // Opening on the executor keeps disk work off the constructing thread; locking on this
        // instance makes the assignment exclusive with the synchronized close().
        BrowserApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadDatabase.this) {
                    database = getWritableDatabase();
                }
            }
        });
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the INTEGER PRIMARY KEY, so the item's own id becomes the row key; date is the
        // sort key used by getDownloadsByMode.
        db.execSQL("CREATE TABLE downloads (" +
                "id INTEGER PRIMARY KEY," +
                "mode INTEGER," +
                "name TEXT," +
                "path TEXT," +
                "size INTEGER," +
                "progress INTEGER," +
                "url TEXT," +
                "date INTEGER" +
                ")");
    }

    /**
     * SQLiteOpenHelper calls this only when the version given to super rises above the stored one;
     * with version 1 it does not run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * Close the database.
     */
    @Override
    public synchronized void close() {
        // Clearing the field makes the next getWritableDb call open a fresh handle through the
        // helper.
        if (database != null) {
            database.close();
            database = null;
        }

        super.close();

    }

    private SQLiteDatabase getWritableDb() {
        // Covers both a handle shut by close() and a field the background open has not yet filled.
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }

        return database;
    }

    /**
     * Add a download to be downloaded in case application is closed
     */
    public int addDownload(ItemDownload item) {
        // Stays 0 when the id already exists or the insert throws; SQLiteDatabase.insert itself
        // returns -1 on failure, and the cast to int keeps only the low 32 bits of the row id.
        long rowId = 0;
        database = getWritableDb();
        try {
            // Checking first skips the insert for a known id instead of breaking the primary key.
            if( !hasDownload(item.getId())) {
                rowId = database.insert("downloads", null, item.toContentValues());
            }
        } catch (Exception e) {
        }
        return (int) rowId;
    }

    /**
     * Is the download already being queued?
     */
    public boolean hasDownload(int id) {
        boolean found = false;
        final String query = "SELECT  * FROM downloads WHERE id = " + id;
        database = getWritableDb();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            // moveToFirst is true exactly when at least one row matched; a failed query leaves
            // found false.
            found = cursor.moveToFirst();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    public ArrayList<ItemDownload> getDownloadsByMode(int mode) {
        Cursor cursor = null;
        ArrayList<ItemDownload> list = new ArrayList<>();

        // Newest first: rows dated 200 and 100 come back in that order.
        final String query = "SELECT  * FROM downloads WHERE mode = " + mode + " ORDER BY date DESC";
        database = getWritableDb();
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    ItemDownload item = new ItemDownload(cursor);
                    list.add(item);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public void clearTemporary() {
        database = getWritableDb();
        database.execSQL("DELETE FROM downloads WHERE mode = 1");
    }

    /**
     * Returns the details of a download
     *
     * @param id
     *            id
     */
    public ItemDownload getDownload(int id) {
        ItemDownload download = null;
        Cursor cursor = null;
        final String query = "SELECT  * FROM downloads WHERE id = " + id;
        database = getWritableDb();
        try {
            cursor = database.rawQuery(query, null);

            // Yields null when no row has this id; DownloadEventListener checks for that null.
            if (cursor.moveToFirst()) {
                download = new ItemDownload(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return download;
    }

    /**
     * Update download details
     */
    public int updateDownload(ItemDownload item) {
        database = getWritableDb();
        // Returns the number of rows changed, 0 when no row has this id.
        return database.update("downloads", item.toContentValues(), "id = ?", new String[] { String.valueOf(item.getId()) });
    }

    /**
     * Delete download from list
     */
    public void deleteDownload(int id) {
        database = getWritableDb();
        database.delete("downloads", "id = ?", new String[] { String.valueOf(id) });
    }

    public boolean hasDownloadNamed( String name )
    {
        boolean found = false;
        Cursor cursor = null;
        final String query = "SELECT  * FROM downloads WHERE name = ?";
        database = getWritableDb();
        try {
            cursor = database.rawQuery(query, new String[] { String.valueOf(name) });
            found = cursor.moveToFirst();
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return found;
    }
}
