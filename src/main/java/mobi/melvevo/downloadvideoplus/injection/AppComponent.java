/*
 * Builds the app's object graph by hand from a single Context, so that screens and helpers share
 * one set of service objects. The constructor first wraps each service in a caching provider. It
 * then builds one members injector per activity or fragment type from those providers. Screens
 * call the matching inject overload to have their fields filled. Other code reads the shared
 * instances through the accessor methods.
 */
package mobi.melvevo.downloadvideoplus.injection;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import mobi.melvevo.downloadvideoplus.activity.ActivityMembersInjector;
import mobi.melvevo.downloadvideoplus.activity.SettingActivity;
import mobi.melvevo.downloadvideoplus.activity.ThemableBrowserActivity;
import mobi.melvevo.downloadvideoplus.activity.ThemableSettingsActivity;
import mobi.melvevo.downloadvideoplus.database.BookmarkDatabase;
import mobi.melvevo.downloadvideoplus.database.BrowserDatabase;
import mobi.melvevo.downloadvideoplus.database.DatabaseFactory;
import mobi.melvevo.downloadvideoplus.database.DatabaseMembersInjector;
import mobi.melvevo.downloadvideoplus.dialog.BookmarkDialogBuilder;
import mobi.melvevo.downloadvideoplus.fragment.FragmentMembersInjector;
import mobi.melvevo.downloadvideoplus.fragment.PrivacySettingsFragment;
import mobi.melvevo.downloadvideoplus.fragment.TabsBookmarksFragment;
import mobi.melvevo.downloadvideoplus.fragment.VideosManagerFragment;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;

/**
 * The app's object graph, written by hand. Each object below is made once, on first use, and then
 * shared by everything that asks for it.
 */
public final class AppComponent {

    /**
     * These providers are handed to every injector below, so each consumer receives the provider
     * itself and resolves it when the injector runs, not when this component is built.
     */
    private final Provider<PreferenceManager> preferenceManagerProvider;
    private final Provider<BookmarkDatabase> bookmarkDatabaseProvider;
    private final Provider<BrowserDatabase> browserDatabaseProvider;
    private final Provider<Bus> busProvider;
    private final Provider<BookmarkDialogBuilder> bookmarkDialogBuilderProvider;

    /**
     * One injector per screen type; each is built once here and reused for every instance of that
     * screen.
     */
    private final MembersInjector<SettingActivity> settingActivityInjector;
    private final MembersInjector<ThemableBrowserActivity> themableBrowserActivityInjector;
    private final MembersInjector<ThemableSettingsActivity> themableSettingsActivityInjector;
    private final MembersInjector<TabsBookmarksFragment> tabsBookmarksFragmentInjector;
    private final MembersInjector<VideosManagerFragment> videosManagerFragmentInjector;
    private final MembersInjector<PrivacySettingsFragment> privacySettingsFragmentInjector;

    /**
     * Providers must be assigned before the injector factories further down, because those calls
     * take the provider fields as arguments and would otherwise receive null.
     */
    public AppComponent(final Context context) {
        // Returns the same context object on every call, so nothing here ever builds a second
        // context.
        Provider<Context> contextProvider = () -> context;
        preferenceManagerProvider = singleton(() -> new PreferenceManager(context));
        bookmarkDatabaseProvider = singleton(() -> new BookmarkDatabase(context));
        // Does nothing: it stands in as the SQLiteOpenHelper supertype step, which has no fields
        // of its own to fill.
        MembersInjector<SQLiteOpenHelper> noSupertypeMembers = instance -> {
        };
        // DoubleCheck caches whatever the factory first returns, so each later get yields that
        // same database instance rather than opening another one.
        browserDatabaseProvider = DoubleCheck.provider(DatabaseFactory.create(
                DatabaseMembersInjector.create(noSupertypeMembers, bookmarkDatabaseProvider,
                        preferenceManagerProvider),
                contextProvider));
        busProvider = singleton(Bus::new);
        // The lambda reads bookmarkDatabaseProvider and busProvider only when get is first called,
        // so the builder shares the same database and bus as everything else.
        bookmarkDialogBuilderProvider = singleton(
                () -> new BookmarkDialogBuilder(bookmarkDatabaseProvider.get(), busProvider.get()));

        // The settings activity and the privacy fragment are the only injectors given the browser
        // database; the rest receive the preference manager and, for the tabs fragment, the bus
        // and bookmark objects.
        settingActivityInjector = ActivityMembersInjector.settingActivity(
                preferenceManagerProvider, browserDatabaseProvider);
        themableBrowserActivityInjector = ActivityMembersInjector.themableBrowserActivity(
                preferenceManagerProvider);
        themableSettingsActivityInjector = ActivityMembersInjector.themableSettingsActivity(
                preferenceManagerProvider);
        tabsBookmarksFragmentInjector = FragmentMembersInjector.tabsBookmarksFragment(busProvider,
                preferenceManagerProvider, bookmarkDialogBuilderProvider, bookmarkDatabaseProvider);
        videosManagerFragmentInjector = FragmentMembersInjector.videosManagerFragment(
                preferenceManagerProvider);
        privacySettingsFragmentInjector = FragmentMembersInjector.privacySettingsFragment(
                preferenceManagerProvider, browserDatabaseProvider);
    }

    /**
     * DoubleCheck creates the value on the first get and hands back that same object after that,
     * even when two threads call get at the same time.
     */
    private static <T> Provider<T> singleton(Provider<T> provider) {
        return DoubleCheck.provider(provider);
    }

    /**
     * Each overload forwards to the injector for its exact type, so a subclass instance passed in
     * is filled only with the fields that injector knows.
     */
    public void inject(SettingActivity activity) {
        settingActivityInjector.injectMembers(activity);
    }

    public void inject(ThemableBrowserActivity activity) {
        themableBrowserActivityInjector.injectMembers(activity);
    }

    public void inject(ThemableSettingsActivity activity) {
        themableSettingsActivityInjector.injectMembers(activity);
    }

    public void inject(TabsBookmarksFragment fragment) {
        tabsBookmarksFragmentInjector.injectMembers(fragment);
    }

    public void inject(VideosManagerFragment fragment) {
        videosManagerFragmentInjector.injectMembers(fragment);
    }

    public void inject(PrivacySettingsFragment fragment) {
        privacySettingsFragmentInjector.injectMembers(fragment);
    }

    /**
     * The accessors return the same cached instances that the injectors hand out.
     */
    public PreferenceManager preferenceManager() {
        return preferenceManagerProvider.get();
    }

    public BookmarkDatabase bookmarkDatabase() {
        return bookmarkDatabaseProvider.get();
    }

    public BrowserDatabase browserDatabase() {
        return browserDatabaseProvider.get();
    }

    public Bus bus() {
        return busProvider.get();
    }

    public BookmarkDialogBuilder bookmarkDialogBuilder() {
        return bookmarkDialogBuilderProvider.get();
    }
}
