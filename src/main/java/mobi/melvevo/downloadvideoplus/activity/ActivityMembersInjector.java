/*
 * Builds MembersInjector lambdas that copy values from Dagger providers into the fields of
 * SettingActivity, ThemableBrowserActivity and ThemableSettingsActivity. Each injection calls
 * get() on its providers again, so what each instance receives depends on how the provider is
 * scoped.
 */
package mobi.melvevo.downloadvideoplus.activity;

import dagger.MembersInjector;
import javax.inject.Provider;

import mobi.melvevo.downloadvideoplus.database.BrowserDatabase;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;

/**
 * Fills the package-private @Inject fields of this package's activities for AppComponent.
 */
public final class ActivityMembersInjector {

    private ActivityMembersInjector() {
    }

    public static MembersInjector<SettingActivity> settingActivity(
            final Provider<PreferenceManager> preferenceManagerProvider,
            final Provider<BrowserDatabase> databaseProvider) {
        // SettingActivity gets its preference manager and its database from separate providers,
        // and the preference manager is set first.
        return instance -> {
            instance.preferenceManager = preferenceManagerProvider.get();
            instance.database = databaseProvider.get();
        };
    }

    public static MembersInjector<ThemableBrowserActivity> themableBrowserActivity(
            final Provider<PreferenceManager> preferenceManagerProvider) {
        return instance -> instance.preferenceManager = preferenceManagerProvider.get();
    }

    public static MembersInjector<ThemableSettingsActivity> themableSettingsActivity(
            final Provider<PreferenceManager> preferenceManagerProvider) {
        return instance -> instance.preferenceManager = preferenceManagerProvider.get();
    }
}
