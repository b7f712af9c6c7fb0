package mobi.melvevo.downloadvideoplus.fragment;

import android.preference.PreferenceFragment;

import mobi.melvevo.downloadvideoplus.database.BookmarkDatabase;

/**
 * Bookmark settings screen; holds the bookmark store BookmarkSettingsFragmentMembersInjector
 * fills in.
 */
public class BookmarkSettingsFragment extends PreferenceFragment {

    BookmarkDatabase database;
}
