// Stand-in for the FileDownloader library's notification helper (not served to this build): keeps
// the notification items of a listener by download id.
package com.liulishuo.filedownloader.b;

import java.util.HashMap;
import java.util.Map;

/**
 * The notification items of one listener, by id. Used on the main thread.
 */
public class b<T extends a_2> {

    private final Map<Integer, T> items = new HashMap<>();

    T a(int id) {
        return items.get(id);
    }

    void a(T item) {
        items.put(item.c(), item);
    }

    /**
     * Drops the item with this id and cancels its notification.
     */
    public void remove(int id) {
        T item = items.remove(id);
        if (item != null) {
            item.b().cancel(id);
        }
    }
}
