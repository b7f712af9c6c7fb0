/*
 * Checks the header list of the preference-based SettingsActivity and its guard on which fragments
 * it may show. Tapping the single header attaches its fragment. Launching the activity with any
 * other fragment class name in EXTRA_SHOW_FRAGMENT fails during setup.
 */
package mobi.melvevo.downloadvideoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import mobi.melvevo.downloadvideoplus.fragment.PrivacySettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void headersLeaveOutDebugAndOnlyListedFragmentsOpen() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListAdapter headers = activity.getListView().getAdapter();
        // Exactly one header is expected, so any header added to the activity's list breaks this
        // count.
        assertEquals(1, headers.getCount());
        assertEquals(PrivacySettingsFragment.class.getName(), ((PreferenceActivity.Header) headers.getItem(0)).fragment);

        activity.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Idling lets the fragment transaction run before the fragment manager is inspected.
        assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof PrivacySettingsFragment);

        Intent other = new Intent(activity, SettingsActivity.class).putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                "mobi.melvevo.downloadvideoplus.fragment.BookmarkSettingsFragment");
        // PreferenceActivity refuses fragment names that its isValidFragment check rejects. The
        // failure reaches the test wrapped inside the RuntimeException from setup, so the loop
        // unwraps down to the root cause and checks its message.
        Throwable refused = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(SettingsActivity.class, other).setup());
        while (refused.getCause() != null) {
            refused = refused.getCause();
        }
        assertTrue(refused.getMessage(), refused.getMessage().contains("Invalid fragment"));
    }
}
