package mobi.melvevo.downloadvideoplus.browser;

/**
 * The list of open tabs. Each call follows a change already made in TabsManager.
 */
public interface TabsView {

    void refreshTabs();

    void tabChanged(int position);

    void tabAdded();

    void tabRemoved(int position);
}
