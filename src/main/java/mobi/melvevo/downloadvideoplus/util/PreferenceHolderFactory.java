/*
 * Creates a fresh PreferenceHolder on each get: it takes a context from the provider, constructs
 * the holder with it, then lets the members injector fill the holder's remaining fields before
 * returning it. Nothing is cached, so two calls give two holders.
 */
package mobi.melvevo.downloadvideoplus.util;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PreferenceHolderFactory implements Factory<PreferenceHolder> {
    private final MembersInjector<PreferenceHolder> membersInjector;
    private final Provider<Context> contextProvider;

    @Override
    public final PreferenceHolder get() {
        PreferenceHolder preferenceHolder = new PreferenceHolder(this.contextProvider.get());
        // Injection runs after construction, so the context is already set when the injector fills
        // the holder's other field.
        this.membersInjector.injectMembers(preferenceHolder);
        return preferenceHolder;
    }

    private PreferenceHolderFactory(MembersInjector<PreferenceHolder> membersInjector, Provider<Context> provider) {
        // These asserts only run when assertions are enabled, so in a normal run null arguments
        // get through and fail later, inside get.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert provider != null;
        this.contextProvider = provider;
    }

    public static Factory<PreferenceHolder> create(MembersInjector<PreferenceHolder> membersInjector, Provider<Context> provider) {
        return new PreferenceHolderFactory(membersInjector, provider);
    }
}
