package mobi.melvevo.downloadvideoplus.controller;

import mobi.melvevo.downloadvideoplus.activity.TabsManager;
import mobi.melvevo.downloadvideoplus.database.BookmarkItem;

/**
 * What the tabs and bookmarks drawer asks of the browser screen that hosts it.
 */
public interface UIController {

    TabsManager getTabsManager();

    /**
     * Adds the current page to the bookmarks, or removes it when it already is one.
     */
    void bookmarkButtonClicked();

    void bookmarkItemClicked(BookmarkItem item);

    void deleteTab(int position);

    int getUiColor();

    void goBack();

    void goForward();

    void goHome();

    void newTabClicked();

    /**
     * Reopens the last closed tab.
     */
    void newTabLongClicked();

    void showTab(int position);

    void tabLongClicked(int position);
}
