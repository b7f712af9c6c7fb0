/*
 * Fills the injected fields of a BrowserDatabase that already exists. injectMembers first runs the
 * injector for its SQLiteOpenHelper supertype, then takes a BookmarkDatabase and a
 * PreferenceManager from their providers and stores them in the instance's fields. Instances can
 * only be made through create, which passes in the three collaborators.
 */
package mobi.melvevo.downloadvideoplus.database;

import android.database.sqlite.SQLiteOpenHelper;

import dagger.MembersInjector;
import javax.inject.Provider;

import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;

public final class DatabaseMembersInjector implements MembersInjector<BrowserDatabase> {
  private final MembersInjector<SQLiteOpenHelper> supertypeInjector;
  private final Provider<BookmarkDatabase> bookmarkDatabaseProvider;
  private final Provider<PreferenceManager> preferenceManagerProvider;

  @Override
  public final void injectMembers(BrowserDatabase instance) {
    // A null target fails at once with a NullPointerException, before any injection is attempted.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector runs before this class sets its own fields, so members declared
    // higher in the hierarchy are filled first.
    supertypeInjector.injectMembers(instance);
    instance.bookmarkDatabase = bookmarkDatabaseProvider.get();
    instance.preferenceManager = preferenceManagerProvider.get();
  }

  private DatabaseMembersInjector(MembersInjector<SQLiteOpenHelper> supertypeInjector,
      Provider<BookmarkDatabase> bookmarkDatabaseProvider, Provider<PreferenceManager> preferenceManagerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bookmarkDatabaseProvider != null;
    this.bookmarkDatabaseProvider = bookmarkDatabaseProvider;
    assert preferenceManagerProvider != null;
    this.preferenceManagerProvider = preferenceManagerProvider;
  }

  public static MembersInjector<BrowserDatabase> create(MembersInjector<SQLiteOpenHelper> supertypeInjector,
      Provider<BookmarkDatabase> bookmarkDatabaseProvider, Provider<PreferenceManager> preferenceManagerProvider) {
    return new DatabaseMembersInjector(supertypeInjector, bookmarkDatabaseProvider, preferenceManagerProvider);
  }
}
