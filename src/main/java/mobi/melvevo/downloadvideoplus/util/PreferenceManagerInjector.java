/*
 * Dagger members injector that fills PreferenceHolder.preferenceManager from a Provider. create
 * wraps the provider, and each injectMembers call asks the provider again, so the provider's
 * scoping decides whether holders share one PreferenceManager.
 */
package mobi.melvevo.downloadvideoplus.util;

import dagger.MembersInjector;
import javax.inject.Provider;

import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;

public final class PreferenceManagerInjector implements MembersInjector<PreferenceHolder> {
    private final Provider<PreferenceManager> preferenceManagerProvider;

    @Override
    public final void injectMembers(PreferenceHolder preferenceHolder) {
        if (preferenceHolder == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        preferenceHolder.preferenceManager = this.preferenceManagerProvider.get();
    }

    private PreferenceManagerInjector(Provider<PreferenceManager> provider) {
        // The assert is checked only when assertions are enabled; otherwise a null provider passes
        // and the first injection throws at get.
        assert provider != null;
        this.preferenceManagerProvider = provider;
    }

    public static MembersInjector<PreferenceHolder> create(Provider<PreferenceManager> provider) {
        return new PreferenceManagerInjector(provider);
    }
}
