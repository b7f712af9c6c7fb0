/*
 * Copies views from an inflated tab-and-bookmark drawer layout into the matching fields of a
 * TabsBookmarksFragment, and clears those fields again. Butter Knife calls bind after the layout
 * is inflated and unbind when the fragment's view goes away.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.ads.AdView;

import mobi.melvevo.downloadvideopro.R;

public class TabsBookmarksFragment$$ViewBinder<T extends TabsBookmarksFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source)
    {
        // Each lookup is required, so if an id is absent from the layout, Butter Knife fails, and
        // the quoted field name appears in its error message.
        target.tabsLayout = (View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabsLayout'");
        target.bookmarksLayout = (View) finder.findRequiredView(source, R.id.bookmark_layout, "field 'bookmarksLayout'");
        target.itemTabTab = (View) finder.findRequiredView(source, R.id.item_menu_tabs, "field 'itemTabTab'");
        target.itemTabBookmark = (View) finder.findRequiredView(source, R.id.item_menu_bookmarks, "field 'itemTabBookmark'");
        // castView is needed where the field is narrower than View, here TextView and AdView, so a
        // view of the wrong type is reported against its id.
        target.tabsText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tab_text, "field 'tabsText'"), R.id.tab_text, "field 'tabsText'");
        target.bookmarksText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.bookmark_text, "field 'bookmarksText'"), R.id.bookmark_text, "field 'bookmarksText'");
        target.tabsFocus = (View) finder.findRequiredView(source, R.id.tab_focus, "field 'tabsFocus'");
        target.bookmarksFocus = (View) finder.findRequiredView(source, R.id.bookmark_focus, "field 'bookmarksFocus'");
        target.nativeAdView = (AdView) finder.castView((View) finder.findRequiredView(source, R.id.tabbookmark_native_ad, "field 'nativeAdView'"), R.id.tabbookmark_native_ad, "field 'nativeAdView'");
    }
    
    @Override
    public void unbind(T target)
    {
        // Nulling every bound field lets the fragment test for a missing view and drop its
        // references to the old layout.
        target.tabsLayout = null;
        target.bookmarksLayout = null;
        target.itemTabTab = null;
        target.itemTabBookmark = null;
        target.tabsText = null;
        target.bookmarksText = null;
        target.tabsFocus = null;
        target.bookmarksFocus = null;
        target.nativeAdView = null;
    }
}
