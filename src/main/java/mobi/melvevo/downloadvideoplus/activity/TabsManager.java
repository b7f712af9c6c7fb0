package mobi.melvevo.downloadvideoplus.activity;

import java.util.ArrayList;
import java.util.List;

import mobi.melvevo.downloadvideoplus.view.LightningView;

/**
 * Keeps the open tabs in order, which one is in front, and the URL of the last closed tab.
 */
public class TabsManager {

    private final List<LightningView> tabs = new ArrayList<>();
    private LightningView currentTab;
    private String lastClosedUrl;

    /**
     * Adds a tab at the end of the list. It stays in the background until switchToTab.
     */
    public LightningView newTab(BrowserActivity activity, String url) {
        LightningView tab = new LightningView(activity, url);
        tabs.add(tab);
        return tab;
    }

    /**
     * Removes and destroys the tab, remembering its URL for reopen. Removing the current tab
     * leaves no current tab until the next switchToTab.
     */
    public void deleteTab(int position) {
        LightningView tab = tabs.remove(position);
        lastClosedUrl = tab.getUrl();
        if (tab == currentTab) {
            currentTab = null;
        }
        tab.onDestroy();
    }

    /**
     * Null when there is no tab at that position.
     */
    public LightningView getTabAtPosition(int position) {
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        return tabs.get(position);
    }

    public LightningView getCurrentTab() {
        return currentTab;
    }

    public int size() {
        return tabs.size();
    }

    public int lastTabPosition() {
        return tabs.size() - 1;
    }

    /**
     * -1 when the tab is not open here.
     */
    public int positionOf(LightningView tab) {
        return tabs.indexOf(tab);
    }

    /**
     * Brings the tab at position to the front; every other tab goes to the background.
     */
    public LightningView switchToTab(int position) {
        currentTab = tabs.get(position);
        for (LightningView tab : tabs) {
            tab.setForegroundTab(tab == currentTab);
        }
        return currentTab;
    }

    /**
     * The URL of the last closed tab, given once; null when there is none to reopen.
     */
    public String takeLastClosedUrl() {
        String url = lastClosedUrl;
        lastClosedUrl = null;
        return url;
    }

    public ArrayList<String> getUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (LightningView tab : tabs) {
            urls.add(tab.getUrl());
        }
        return urls;
    }

    /**
     * Destroys every tab.
     */
    public void shutdown() {
        for (LightningView tab : tabs) {
            tab.onDestroy();
        }
        tabs.clear();
        currentTab = null;
    }
}
