/*
 * Builds BrowserDatabase objects for dependency injection: get takes a Context from the provider,
 * constructs the database with it, then passes the new object to the members injector so its
 * injected fields are filled before it is returned.
 */
package mobi.melvevo.downloadvideoplus.database;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class DatabaseFactory implements Factory<BrowserDatabase> {
  private final MembersInjector<BrowserDatabase> membersInjector;
  private final Provider<Context> contextProvider;

  @Override
  public final BrowserDatabase get() {
    BrowserDatabase instance = new BrowserDatabase(contextProvider.get());
    // Injection happens after construction, so the injected fields are still unset while the
    // BrowserDatabase constructor runs.
    membersInjector.injectMembers(instance);
    return instance;
  }

  private DatabaseFactory(MembersInjector<BrowserDatabase> membersInjector, Provider<Context> contextProvider) {
    assert membersInjector != null;
    this.membersInjector = membersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  public static Factory<BrowserDatabase> create(MembersInjector<BrowserDatabase> membersInjector,
      Provider<Context> contextProvider) {
    return new DatabaseFactory(membersInjector, contextProvider);
  }
}
