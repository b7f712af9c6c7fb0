/*
 * Fills a BookmarkSettingsFragment's dependencies. injectMembers first runs the injector for the
 * PreferenceFragment parent type, then sets the fragment's database field from the provider.
 * Instances come only from create, because the constructor is private. The asserts reject null
 * arguments only when Java assertions are enabled.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import android.preference.PreferenceFragment;

import dagger.MembersInjector;
import javax.inject.Provider;

import mobi.melvevo.downloadvideoplus.database.BookmarkDatabase;

public final class BookmarkSettingsFragmentMembersInjector
    implements MembersInjector<BookmarkSettingsFragment> {
  private final MembersInjector<PreferenceFragment> parentInjector;
  private final Provider<BookmarkDatabase> databaseProvider;

  private BookmarkSettingsFragmentMembersInjector(
      MembersInjector<PreferenceFragment> parentInjector,
      Provider<BookmarkDatabase> databaseProvider) {
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public void injectMembers(BookmarkSettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent members go first, so the superclass part is filled before this class's own field; the
    // database is asked of the provider on every injection.
    parentInjector.injectMembers(instance);
    instance.database = databaseProvider.get();
  }

  public static MembersInjector<BookmarkSettingsFragment> create(
      MembersInjector<PreferenceFragment> parentInjector,
      Provider<BookmarkDatabase> databaseProvider) {
    return new BookmarkSettingsFragmentMembersInjector(parentInjector, databaseProvider);
  }
}
