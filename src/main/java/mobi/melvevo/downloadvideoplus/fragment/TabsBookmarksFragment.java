/*
 * A drawer fragment with two switchable pages: a RecyclerView of the browser's open tabs and a
 * ListView of bookmarks, plus buttons that forward actions to the host activity as a UIController.
 * Tab rows are read live from the TabsManager by position. The host drives updates through the
 * TabsView and BookmarksView callbacks. Bookmarks live in one shared list, bookmarkItems, which
 * setBookmarks refills in place from BookmarkDatabase and which BookmarkAdapter wraps directly.
 * Injection happens in the constructor and theme values are read in onCreate, both before
 * onCreateView builds the views and adapters. Event-bus delivery is limited to the span between
 * onStart and onStop, and onDestroyView drops the tab adapter and the current page.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.anthonycr.a.r;
import com.anthonycr.a.s;
import com.anthonycr.a.u;
import com.anthonycr.a.v;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import mobi.melvevo.downloadvideoplus.activity.BrowserActivity;
import mobi.melvevo.downloadvideoplus.activity.ReadingActivity;
import mobi.melvevo.downloadvideoplus.activity.TabsManager;
import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.async.AsyncExecutor;
import mobi.melvevo.downloadvideoplus.async.FaviconTask;
import mobi.melvevo.downloadvideoplus.browser.BookmarksView;
import mobi.melvevo.downloadvideoplus.browser.TabsView;
import mobi.melvevo.downloadvideoplus.bus.BookmarkEvents;
import mobi.melvevo.downloadvideoplus.controller.UIController;
import mobi.melvevo.downloadvideoplus.database.BookmarkDatabase;
import mobi.melvevo.downloadvideoplus.database.BookmarkItem;
import mobi.melvevo.downloadvideoplus.dialog.BookmarkDialogBuilder;
import mobi.melvevo.downloadvideoplus.fragment.animation.HorizontalItemAnimator;
import mobi.melvevo.downloadvideoplus.fragment.animation.VerticalItemAnimator;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideoplus.utils.AdUtils;
import mobi.melvevo.downloadvideoplus.utils.DrawableUtils;
import mobi.melvevo.downloadvideoplus.utils.ThemeUtils;
import mobi.melvevo.downloadvideoplus.utils.ViewUtils;
import mobi.melvevo.downloadvideoplus.view.BackgroundDrawable;
import mobi.melvevo.downloadvideoplus.view.LightningView;
import mobi.melvevo.downloadvideopro.R;

public class TabsBookmarksFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
        BookmarksView, TabsView
{
    
    /**
     * Page indices compared by selectPage; currentPage uses -1 to mean that no page has been
     * applied yet.
     */
    private static final int CURRENT_PAGE_TABLE = 0;
    private static final int CURRENT_PAGE_BOOKMARK = 1;
    
    /**
     * Injection in the constructor means bus, preferenceManager, bookmarkDialog and bookmarkModel
     * are already set when onCreate reads preferences.
     */
    public TabsBookmarksFragment()
    {
        BrowserApp.getAppComponent().inject(this);
    }
    
    @Inject
    Bus bus;
    @Inject
    PreferenceManager preferenceManager;
    @Inject
    BookmarkDialogBuilder bookmarkDialog;
    @Inject
    BookmarkDatabase bookmarkModel;
    
    /**
     * iconColor tints the action icons and close buttons, while inactiveColor and activeColor
     * colour the two page headers in selectPage.
     */
    private int iconColor;
    private int inactiveColor;
    private int activeColor;
    
    /**
     * Ends up true only when colour mode is enabled and the theme is light; onBindViewHolder uses
     * it to decide whether the foreground tab is tinted.
     */
    private boolean showFavicons = true;
    
    @Bind(R.id.tab_layout)
    View tabsLayout;
    @Bind(R.id.bookmark_layout)
    View bookmarksLayout;
    @Bind(R.id.tab_focus)
    View tabsFocus;
    @Bind(R.id.bookmark_focus)
    View bookmarksFocus;
    @Bind({ R.id.tab_text })
    TextView tabsText;
    
    @Bind(R.id.bookmark_text)
    TextView bookmarksText;
    @Bind(R.id.item_menu_tabs)
    View itemTabTab;
    
    @Bind(R.id.item_menu_bookmarks)
    View itemTabBookmark;
    @Bind(R.id.tabbookmark_native_ad)
    AdView nativeAdView;
    
    private RecyclerView tabsList;
    
    /**
     * Cached from the host in onCreate; getTabsManager fetches it again if it is still null.
     */
    private TabsManager tabsManager;
    private UIController browserController;
    
    /**
     * onCreate fixes incognito to false and isHorizontal to true, so the dark theme depends only
     * on the theme mode and TabAdapter is always built in horizontal mode.
     */
    private boolean incognito;
    private boolean useDarkTheme;
    private boolean isHorizontal;
    
    /**
     * Does nothing while the ad view is unbound, before onCreateView or after onDestroyView.
     * Otherwise it hides the ad when ads are off, or prepares it and passes it a new request from
     * AdUtils.
     */
    public final void refreshAds()
    {
        if (nativeAdView != null)
        {
            if (!BrowserActivity.shouldShowAds())
            {
                nativeAdView.setVisibility(View.GONE);
            } else
            {
                ActivityHelper.prepareAd(this);
                nativeAdView.a(AdUtils.newAdRequest());
            }
        }
    }
    
    /**
     * tabAdapter is null whenever no view exists, and every tab callback checks it first.
     * bookmarkAdapter stays null until the builder in onCreateView has run with a context.
     */
    private TabAdapter tabAdapter;
    BookmarkAdapter bookmarkAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Context context = getContext();
        
        // The host activity must implement UIController, or this cast throws ClassCastException.
        browserController = (UIController) getActivity();
        tabsManager = browserController.getTabsManager();
        this.incognito = false;
        this.isHorizontal = true;
        
        // For example, theme mode 0 outside incognito gives a light theme with favicons allowed;
        // any nonzero mode gives a dark theme and forces showFavicons to false.
        useDarkTheme = ((preferenceManager.getThemeMode() != 0) || incognito);
        showFavicons = preferenceManager.getColorModeEnabled();
        showFavicons = (showFavicons && !useDarkTheme);
        iconColor = (useDarkTheme ? ThemeUtils.getDarkIconColor(context) : ThemeUtils.getLightIconColor(context));
        
        inactiveColor = ContextCompat.getColor(context, R.color.hint_text);
        activeColor = ThemeUtils.getDarkIconColor(context);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.tabbookmark_drawer, container, false);
        
        // Binding must come before the listener calls below, because it is what fills itemTabTab
        // and itemTabBookmark.
        ButterKnife.bind(this, layout);
        
        itemTabTab.setOnClickListener(this);
        itemTabBookmark.setOnClickListener(this);
        
        Context context = getContext();
        LinearLayoutManager listManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        
        // Each of these views gets both click and long-click handling from this fragment, but only
        // new_tab_button acts on a long click.
        bindClickListeners(layout, R.id.new_tab_button);
        bindClickListeners(layout, R.id.action_back);
        bindClickListeners(layout, R.id.action_forward);
        bindClickListeners(layout, R.id.action_home);
        
        tabsList = layout.findViewById(R.id.tabs_list);
        
        // isHorizontal is always true at this point, so HorizontalItemAnimator is the one used.
        SimpleItemAnimator itemAnimator = (isHorizontal) ? new HorizontalItemAnimator() : new VerticalItemAnimator();
        // With change animations off and a change duration of 0, notifyItemChanged from tabChanged
        // rebinds a row without a cross-fade. Add, remove and move each take 200 ms.
        itemAnimator.setSupportsChangeAnimations(false);
        itemAnimator.setAddDuration(200);
        itemAnimator.setChangeDuration(0);
        itemAnimator.setRemoveDuration(200);
        itemAnimator.setMoveDuration(200);
        
        tabsList.setLayerType(View.LAYER_TYPE_NONE, null);
        tabsList.setItemAnimator(itemAnimator);
        tabsList.setLayoutManager(listManager);
        tabAdapter = new TabAdapter(isHorizontal);
        tabsList.setAdapter(tabAdapter);
        tabsList.setHasFixedSize(true);
        
        // Both bookmark listeners index into bookmarkItems, the same list the adapter shows, so
        // positions line up.
        bookmarkList = layout.findViewById(R.id.bookmark_list);
        bookmarkList.setOnItemClickListener(onBookmarkClickListener);
        bookmarkList.setOnItemLongClickListener(onBookmarkLongClickListener);
        
        // Kept in a field because handleUpdatedUrl swaps its image and tint.
        starIcon = layout.findViewById(R.id.icon_star);
        
        // The icons are tinted with the iconColor computed in onCreate.
        setupIconButton(layout, R.id.action_add_bookmark, R.id.icon_star);
        setupIconButton(layout, R.id.action_reading, R.id.icon_reading);
        setupIconButton(layout, R.id.action_toggle_desktop, R.id.icon_desktop);
        
        // Builds the bookmark adapter, then attaches it to the list
        s.a(new com.anthonycr.a.t()
        {
            @Override
            public void a(Object o)
            {
                v subscriber = (v) o;
                Context context = getContext();
                
                // When the fragment has no context, no adapter is built and bookmarkAdapter stays
                // as it was.
                if (context != null)
                {
                    // The adapter wraps bookmarkItems itself rather than a copy. It is created
                    // before setBookmarks so that call's notifyDataSetChanged reaches it.
                    bookmarkAdapter = new BookmarkAdapter(context, bookmarkItems);
                    
                    // Uses the same folder argument, null, that onResume and bookmarkDeleted use.
                    setBookmarks(bookmarkModel.getBookmarksFromFolder(null));
                    subscriber.a(bookmarkAdapter);
                }
                
                subscriber.a();
            }
        }).a(r.d()).b(r.c()).a(new u()
        {
            @Override
            public void a(Object o)
            {
                // Reads the field rather than the value passed in.
                bookmarkList.setAdapter(bookmarkAdapter);
            }
        });
        
        // currentPage is -1 here (onDestroyView resets it), so the tabs page is always applied to
        // the new views.
        selectPage(CURRENT_PAGE_TABLE);
        
        return layout;
    }
    
    /**
     * Reset to -1 in onDestroyView so the next selectPage call is not skipped as a repeat.
     */
    private int currentPage = -1;
    
    /**
     * Returns early when the page is already current. Example: going from 0 to 1 greys the tabs
     * header, makes its focus bar INVISIBLE so it keeps its space, and makes the tabs layout GONE,
     * while the bookmark side is shown. A value other than 0 or 1 hides both pages.
     */
    public final void selectPage(int page)
    {
        if (currentPage == page) return;
        currentPage = page;
        
        boolean isActiveTab = (currentPage == CURRENT_PAGE_TABLE);
        if (isActiveTab)
        {
            tabsText.setTextColor(activeColor);
            tabsFocus.setVisibility(View.VISIBLE);
            tabsLayout.setVisibility(View.VISIBLE);
        } else
        {
            tabsText.setTextColor(inactiveColor);
            tabsFocus.setVisibility(View.INVISIBLE);
            tabsLayout.setVisibility(View.GONE);
        }
        
        boolean isActiveBookmark = (currentPage == CURRENT_PAGE_BOOKMARK);
        if (isActiveBookmark)
        {
            bookmarksText.setTextColor(activeColor);
            bookmarksFocus.setVisibility(View.VISIBLE);
            bookmarksLayout.setVisibility(View.VISIBLE);
            
        } else
        {
            bookmarksText.setTextColor(inactiveColor);
            bookmarksFocus.setVisibility(View.INVISIBLE);
            bookmarksLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Requires browserController, which onCreate assigns.
     */
    private TabsManager getTabsManager()
    {
        if (tabsManager == null)
        {
            tabsManager = browserController.getTabsManager();
        }
        return tabsManager;
    }
    
    /**
     * The id must exist in the layout, because the found view is used without a null check.
     */
    private void bindClickListeners(View v, int resId)
    {
        View v2 = v.findViewById(resId);
        v2.setOnClickListener(this);
        v2.setOnLongClickListener(this);
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulling the adapter turns later tab callbacks into no-ops. Resetting currentPage and
        // unbinding let the next onCreateView start fresh, and refreshAds sees a null ad view in
        // between.
        tabAdapter = null;
        currentPage = -1;
        ButterKnife.unbind(this);
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with bus.unregister in onStop, so events such as bookmarkDeleted reach this fragment only
        // between onStart and onStop.
        bus.register(this);
    }
    
    @Override
    public void onResume()
    {
        // Rebinds all tab rows and reloads the null-folder bookmark list, in case either changed
        // while the fragment was paused.
        super.onResume();
        if (tabAdapter != null)
        {
            tabAdapter.notifyDataSetChanged();
        }
        // Before the adapter exists, the builder in onCreateView fills the list instead.
        if (bookmarkAdapter != null)
        {
            setBookmarks(bookmarkModel.getBookmarksFromFolder(null));
        }
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        bus.unregister(this);
    }
    
    @Override
    public final void refreshTabs()
    {
        if (tabAdapter != null)
        {
            tabAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Does nothing without an activity. Otherwise it recomputes the theme values as onCreate does
     * and loads the webpage and folder bitmaps that BookmarkAdapter draws.
     */
    public final void applyPreferences()
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            useDarkTheme = ((preferenceManager.getThemeMode() != 0) || incognito);
            showFavicons = preferenceManager.getColorModeEnabled();
            showFavicons &= !useDarkTheme;
            iconColor = (useDarkTheme ? ThemeUtils.getDarkIconColor(activity) : ThemeUtils.getLightIconColor(activity));
            
            if (tabAdapter != null)
            {
                tabAdapter.notifyDataSetChanged();
            }
            
            boolean darkTheme = (preferenceManager.getThemeMode() != 0) || incognito;
            webpageIcon = ThemeUtils.getThemedBitmap(activity, R.drawable.ic_webpage, darkTheme);
            
            folderIcon = ThemeUtils.getThemedBitmap(activity, R.drawable.ic_folder, darkTheme);
            
            iconColor = (darkTheme ? ThemeUtils.getDarkIconColor(activity) : ThemeUtils.getLightIconColor(activity));
        }
    }
    
    /**
     * Assigned only in applyPreferences; until then BookmarkAdapter sets them as null images.
     */
    private Bitmap webpageIcon;
    private Bitmap folderIcon;
    
    /**
     * Delivered by the bus only while registered. A deleted folder causes a reload of the
     * null-folder list, while a plain bookmark is removed from the list and the adapter is
     * notified.
     */
    @Subscribe
    public void bookmarkDeleted(BookmarkEvents.BookmarkDeleted event)
    {
        bookmarkItems.remove(event.item);
        if (event.item.isFolder())
        {
            setBookmarks(bookmarkModel.getBookmarksFromFolder(null));
        } else
        {
            bookmarkAdapter.notifyDataSetChanged();
        }
    }
    
    private ListView bookmarkList;
    private ImageView starIcon;
    
    /**
     * The list is replaced in place, not swapped for a new one, so the adapter's reference stays
     * valid. Until the background thread has built bookmarkAdapter, only the list is filled.
     */
    private void setBookmarks(List<BookmarkItem> bookmarks)
    {
        // Clearing and refilling happen under the list's own lock, and the list object never
        // changes, so the adapter keeps seeing it.
        synchronized (bookmarkItems)
        {
            bookmarkItems.clear();
            bookmarkItems.addAll(bookmarks);
        }
        if (bookmarkAdapter != null)
        {
            bookmarkAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The button must be a FrameLayout. SRC_IN keeps the icon's shape and replaces its colours
     * with iconColor.
     */
    private void setupIconButton(View layout, int buttonId, int iconId)
    {
        FrameLayout btn = layout.findViewById(buttonId);
        btn.setOnClickListener(this);
        btn.setOnLongClickListener(this);
        ImageView icon = layout.findViewById(iconId);
        icon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
    }
    
    @Override
    public void onClick(View v)
    {
        // Dispatches on view id; ids not listed here are ignored.
        switch (v.getId())
        {
            case R.id.action_toggle_desktop:
                // Without a current tab nothing happens. Otherwise the tab's desktop mode is
                // toggled and the tab reloaded, so the page is fetched again.
                LightningView currentTab = getTabsManager().getCurrentTab();
                if (currentTab != null)
                {
                    currentTab.toggleDesktopUA();
                    currentTab.reload();
                }
                break;
            case R.id.action_add_bookmark:
                browserController.bookmarkButtonClicked();
                break;
            case R.id.action_reading:
                // Opens ReadingActivity with the current tab's URL under the extra "ReadingUrl";
                // with no current tab nothing happens.
                LightningView currentTab2 = getTabsManager().getCurrentTab();
                if (currentTab2 != null)
                {
                    Intent reading = new Intent(getActivity(), ReadingActivity.class);
                    reading.putExtra("ReadingUrl", currentTab2.getUrl());
                    startActivity(reading);
                }
                break;
            case R.id.action_back:
                browserController.goBack();
                break;
            case R.id.action_home:
                browserController.goHome();
                break;
            case R.id.action_forward:
                browserController.goForward();
                break;
            case R.id.new_tab_button:
                browserController.newTabClicked();
                break;
            case R.id.item_menu_tabs:
                // The menu handler runs before the page switch; selectPage ignores a tap on the
                // page already shown.
                ActivityHelper.handleMenuClick(getActivity());
                selectPage(CURRENT_PAGE_TABLE);
                break;
            case R.id.item_menu_bookmarks:
                ActivityHelper.handleMenuClick(getActivity());
                selectPage(CURRENT_PAGE_BOOKMARK);
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns true for every view, so each long click is consumed even when only new_tab_button
     * acts on it.
     */
    @Override
    public boolean onLongClick(View v)
    {
        switch (v.getId())
        {
            case R.id.new_tab_button:
                browserController.newTabLongClicked();
                break;
            default:
                break;
        }
        return true;
    }
    
    @Override
    public final void handleUpdatedUrl(String url)
    {
        if (!bookmarkModel.isBookmark(url))
        {
            starIcon.setImageResource(R.drawable.ic_action_star);
            starIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        } else
        {
            starIcon.setImageResource(R.drawable.ic_bookmark);
            starIcon.setColorFilter(ThemeUtils.getAccentColor(getContext()), PorterDuff.Mode.SRC_IN);
        }
        
        String folder = bookmarkModel.getCurrentFolder();
        
        setBookmarks(bookmarkModel.getBookmarksFromFolder(folder));
    }
    
    /**
     * An ArrayAdapter over bookmarkItems; getView reads items from that list directly by position.
     */
    final class BookmarkAdapter extends ArrayAdapter<BookmarkItem>
    {
        
        final Context context;
        
        public BookmarkAdapter(Context context, List<BookmarkItem> bookmarks)
        {
            super(context, R.layout.bookmark_list_item, bookmarks);
            this.context = context;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BookmarkViewHolder viewHolder;
            // Inflates only when there is no recycled row, keeping the looked-up child views in
            // the row's tag for reuse.
            if (convertView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.bookmark_list_item, parent, false);
                viewHolder = new BookmarkViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.textBookmark);
                viewHolder.favicon = (ImageView) convertView.findViewById(R.id.faviconBookmark);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (BookmarkViewHolder) convertView.getTag();
            }
            
            // Skips pressed-state animations left over from the item a recycled row showed before.
            ViewCompat.jumpDrawablesToCurrentState(convertView);
            
            final BookmarkItem currentItem = bookmarkItems.get(position);
            viewHolder.title.setText(currentItem.getTitle());
            // There are three cases: a folder gets folderIcon; a bookmark without a bitmap gets
            // webpageIcon and a FaviconTask on AsyncExecutor to load its icon; otherwise the
            // stored bitmap is shown.
            if (currentItem.isFolder())
            {
                viewHolder.favicon.setImageBitmap(folderIcon);
            } else if (currentItem.getBitmap() == null)
            {
                viewHolder.favicon.setImageBitmap(webpageIcon);
                // A new task starts on every bind of a bitmap-less item, including rebinds of the
                // same item.
                new FaviconTask(viewHolder.favicon, currentItem, webpageIcon, BrowserApp.getInstance()).executeOnExecutor(AsyncExecutor.getInstance());
            } else
            {
                viewHolder.favicon.setImageBitmap(currentItem.getBitmap());
            }
            
            return convertView;
        }
        
        private final class BookmarkViewHolder
        {
            TextView title;
            ImageView favicon;
        }
        
    }
    
    /**
     * Records the first visible row at the moment a folder is opened.
     */
    private int savedScrollPosition;
    
    /**
     * A folder opens in place by reloading the list with its title as the folder argument. Any
     * other entry goes to the controller.
     */
    private final AdapterView.OnItemClickListener onBookmarkClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            BookmarkItem entry = bookmarkItems.get(position);
            
            if (entry.isFolder())
            {
                savedScrollPosition = bookmarkList.getFirstVisiblePosition();
                setBookmarks(bookmarkModel.getBookmarksFromFolder(entry.getTitle()));
            } else
            {
                browserController.bookmarkItemClicked(entry);
            }
        }
    };
    
    /**
     * The long click is always consumed; folders get the folder options dialog and bookmarks the
     * bookmark options dialog.
     */
    private final AdapterView.OnItemLongClickListener onBookmarkLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        @Override
        public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            BookmarkItem entry = bookmarkItems.get(position);
            
            if (entry.isFolder())
            {
                bookmarkDialog.showFolderOptions(getActivity(), entry);
                return true;
            }
            bookmarkDialog.showBookmarkOptions(getActivity(), entry);
            return true;
        }
    };
    
    /**
     * Shared by the adapter, both list listeners and setBookmarks. It is never replaced, only
     * refilled.
     */
    final List<BookmarkItem> bookmarkItems = new ArrayList<>();
    
    @Override
    public final void tabChanged(int position)
    {
        
        if (tabAdapter != null)
        {
            tabAdapter.notifyItemChanged(position);
        }
    }
    
    @Override
    public final void tabAdded()
    {
        if (tabAdapter != null)
        {
            tabAdapter.notifyItemInserted(getTabsManager().lastTabPosition());
            tabsList.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Exceptions are logged rather than thrown; for example, if onDestroyView
                    // nulls tabAdapter before the delay ends, getItemCount throws
                    // NullPointerException, which is caught here.
                    try
                    {
                        tabsList.smoothScrollToPosition(tabAdapter.getItemCount() - 1);
                    } catch (Exception e)
                    {
                        Crashlytics.logException(e);
                    }
                }
            }, 500L);
        }
    }
    
    @Override
    public final void tabRemoved(int index)
    {
        if (tabAdapter != null)
        {
            tabAdapter.notifyItemRemoved(index);
        }
    }
    
    /**
     * Rows come live from the TabsManager by position. The foreground tab is drawn bold with its
     * own favicon, and other tabs get a half-saturated favicon copy.
     */
    private final class TabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        
        private final int layoutResId;
        private final boolean horizontal;
        
        private final Drawable horizontalBackground;
        private final Bitmap tintBitmap;
        
        private ColorMatrix colorMatrix;
        private ColorFilter colorFilter;
        private Paint paint;
        
        public TabAdapter(boolean horizontal)
        {
            // horizontal true selects tab_list_item, false selects tab_list_item_horizontal.
            layoutResId = (horizontal) ? R.layout.tab_list_item : R.layout.tab_list_item_horizontal;
            this.horizontal = horizontal;
            
            // Horizontal mode needs no bitmaps. Otherwise two 175x30 dp tab backgrounds are drawn
            // once: the primary colour mixed with black at 0.75 for background tabs, and the plain
            // primary colour for the foreground tab.
            if (horizontal)
            {
                horizontalBackground = null;
                tintBitmap = null;
            } else
            {
                int tint = DrawableUtils.mixColor(ThemeUtils.getPrimaryColor(getContext()), Color.BLACK, 0.75f);
                Bitmap bitmap = Bitmap.createBitmap(DrawableUtils.dpToPx(175.0f), DrawableUtils.dpToPx(30.0f),
                        Bitmap.Config.ARGB_8888);
                DrawableUtils.drawTabBackground(new Canvas(bitmap), tint, true);
                horizontalBackground = new BitmapDrawable(getResources(), bitmap);
                
                int color2 = ThemeUtils.getPrimaryColor(getContext());
                tintBitmap = Bitmap.createBitmap(DrawableUtils.dpToPx(175.0f), DrawableUtils.dpToPx(30.0f),
                        Bitmap.Config.ARGB_8888);
                DrawableUtils.drawTabBackground(new Canvas(tintBitmap), color2, false);
            }
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
            // In horizontal mode each row's background is a BackgroundDrawable, which
            // onBindViewHolder cross-fades to mark the foreground tab.
            if (horizontal)
            {
                ViewUtils.setBackground(itemView, new BackgroundDrawable(itemView.getContext()));
            }
            return new TabViewHolder(itemView);
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            TabViewHolder tabHolder = (TabViewHolder) holder;
            // Tags the delete button with its bind-time position, while the click handlers
            // themselves use getAdapterPosition.
            tabHolder.deleteAction.setTag(position);
            ViewCompat.jumpDrawablesToCurrentState(tabHolder.deleteAction);
            
            LightningView view = getTabsManager().getTabAtPosition(position);
            
            // A position with no tab leaves the row's previous contents in place.
            if (view != null)
            {
                tabHolder.titleView.setText(view.getTitle());
                Bitmap favicon = view.getFavicon();
                if (view.isForegroundTab())
                {
                    Drawable layers = null;
                    if (!horizontal)
                    {
                        layers = new BitmapDrawable(getResources(), tintBitmap);
                        // The foreground background takes the UI colour only outside incognito and
                        // when favicons are shown.
                        if ((!incognito) && (showFavicons))
                        {
                            layers.setColorFilter(browserController.getUiColor(), PorterDuff.Mode.SRC_IN);
                        }
                    }
                    if ((!incognito) && (showFavicons))
                    {
                        UIController controller = browserController;
                    }
                    TextViewCompat.setTextAppearance(tabHolder.titleView, R.style.boldText);
                    if (!horizontal)
                    {
                        ViewUtils.setBackground(tabHolder.itemBackground, layers);
                    }
                    tabHolder.faviconView.setImageBitmap(favicon);
                } else
                {
                    TextViewCompat.setTextAppearance(tabHolder.titleView, R.style.normalText);
                    if (!horizontal)
                    {
                        ViewUtils.setBackground(tabHolder.itemBackground, horizontalBackground);
                    }
                    // Background tabs show a desaturated copy of the favicon
                    ImageView imageView = tabHolder.faviconView;
                    // The favicon must be non-null here. Each bind allocates a new copy, drawn
                    // through a Paint whose matrix halves saturation, and that Paint is built once
                    // and reused.
                    Bitmap mutableBitmap = Bitmap.createBitmap(favicon.getWidth(), favicon.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(mutableBitmap);
                    if ((this.colorMatrix == null) || (this.colorFilter == null) || (this.paint == null))
                    {
                        paint = new Paint();
                        colorMatrix = new ColorMatrix();
                        colorMatrix.setSaturation(0.5f);
                        colorFilter = new ColorMatrixColorFilter(colorMatrix);
                        paint.setColorFilter(colorFilter);
                    }
                    canvas.drawBitmap(favicon, 0.0f, 0.0f, paint);
                    imageView.setImageBitmap(mutableBitmap);
                }
                if (horizontal)
                {
                    // Requires itemBackground's background to be a BackgroundDrawable. With
                    // cross-fade off, the 200 ms transition runs forward for the foreground tab
                    // and in reverse for others.
                    BackgroundDrawable background = (BackgroundDrawable) tabHolder.itemBackground.getBackground();
                    background.setCrossFadeEnabled(false);
                    if (view.isForegroundTab())
                    {
                        background.startTransition(200);
                    } else
                    {
                        background.reverseTransition(200);
                    }
                }
            }
        }
        
        @Override
        public int getItemCount()
        {
            // The tab count is read from the TabsManager on every call, so it follows tab
            // additions and removals.
            return getTabsManager().size();
        }
        
        public final class TabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
        {
            
            final TextView titleView;
            final ImageView faviconView;
            final ImageView closeIcon;
            final LinearLayout itemBackground;
            final FrameLayout deleteAction;
            
            public TabViewHolder(View itemView)
            {
                super(itemView);
                titleView = itemView.findViewById(R.id.textTab);
                faviconView = itemView.findViewById(R.id.faviconTab);
                closeIcon = itemView.findViewById(R.id.deleteButton);
                itemBackground = itemView.findViewById(R.id.tab_item_background);
                deleteAction = itemView.findViewById(R.id.deleteAction);
                // The close icon gets iconColor once, when the holder is created.
                closeIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                deleteAction.setOnClickListener(this);
                itemBackground.setOnClickListener(this);
                itemBackground.setOnLongClickListener(this);
            }
            
            @Override
            public void onClick(View v)
            {
                // A row that is being removed has no adapter position any more.
                if (getAdapterPosition() == RecyclerView.NO_POSITION)
                {
                    return;
                }
                // A delete tap removes the tab and a tap on the row shows it, both at the row's
                // current adapter position.
                if (v == deleteAction)
                {
                    browserController.deleteTab(getAdapterPosition());
                }
                if (v == itemBackground)
                {
                    browserController.showTab(getAdapterPosition());
                }
            }
            
            @Override
            public boolean onLongClick(View v)
            {
                // Long clicks are consumed even when the row has no position.
                if (getAdapterPosition() != RecyclerView.NO_POSITION)
                {
                    browserController.tabLongClicked(getAdapterPosition());
                }
                return true;
            }
        }
    }
}
