/*
 * Provides MembersInjector objects that set the package-private fields of three fragments from
 * Dagger Providers. Each injector is a lambda that calls its providers only when injection runs.
 * So every injection asks the providers afresh, rather than reusing values fixed when the injector
 * was made.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import javax.inject.Provider;

import mobi.melvevo.downloadvideoplus.database.BookmarkDatabase;
import mobi.melvevo.downloadvideoplus.database.BrowserDatabase;
import mobi.melvevo.downloadvideoplus.dialog.BookmarkDialogBuilder;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;

/**
 * Fills the package-private fields of this package's fragments for AppComponent.
 */
public final class FragmentMembersInjector {

    private FragmentMembersInjector() {
    }

    public static MembersInjector<TabsBookmarksFragment> tabsBookmarksFragment(
            final Provider<Bus> busProvider,
            final Provider<PreferenceManager> preferenceManagerProvider,
            final Provider<BookmarkDialogBuilder> bookmarkDialogProvider,
            final Provider<BookmarkDatabase> bookmarkDatabaseProvider) {
        // The BookmarkDatabase goes into the field named bookmarkModel; the four assignments do
        // not depend on each other.
        return instance -> {
            instance.bus = busProvider.get();
            instance.preferenceManager = preferenceManagerProvider.get();
            instance.bookmarkDialog = bookmarkDialogProvider.get();
            instance.bookmarkModel = bookmarkDatabaseProvider.get();
        };
    }

    public static MembersInjector<VideosManagerFragment> videosManagerFragment(
            final Provider<PreferenceManager> preferenceManagerProvider) {
        return instance -> instance.preferenceManager = preferenceManagerProvider.get();
    }

    /**
     * Fills the settings of BasePreferenceFragment, then the database.
     */
    public static MembersInjector<PrivacySettingsFragment> privacySettingsFragment(
            final Provider<PreferenceManager> preferenceManagerProvider,
            final Provider<BrowserDatabase> databaseProvider) {
        return instance -> {
            // settings is declared package-private in BasePreferenceFragment, so only code in this
            // package can assign it.
            instance.settings = preferenceManagerProvider.get();
            instance.database = databaseProvider.get();
        };
    }
}
