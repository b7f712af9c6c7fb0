/*
 * Shows DialogUtils' list dialogs from a plain AppCompatActivity, once with a literal title and
 * once with a title resource. Both rounds pass the same three options, the middle one disabled.
 * Every enabled option adds its title resource to the shared clicked list when run, and the
 * disabled one would add -1, so the list records which option a tap reached.
 */
package mobi.melvevo.downloadvideoplus.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.melvevo.downloadvideopro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** DialogUtils' list dialogs: only enabled options are listed; a tap runs its option and closes the dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    /**
     * Shared by both loop rounds and cleared at the start of each.
     */
    private final List<Integer> clicked = new ArrayList<>();

    /**
     * For a disabled option, the titled option built first is replaced by one made with the
     * enabled-flag constructor. Title is final so the anonymous class can capture it.
     */
    private DialogUtils.DialogOption option(final int title, boolean enabled) {
        DialogUtils.DialogOption option = new DialogUtils.DialogOption(title) {
            @Override
            public void onClick() {
                clicked.add(title);
            }
        };
        if (!enabled) {
            option = new DialogUtils.DialogOption(false) {
                @Override
                public void onClick() {
                    clicked.add(-1);
                }
            };
        }
        return option;
    }

    private ListView showAndList(Activity activity, boolean byRes) {
        if (byRes) {
            DialogUtils.showListDialogByRes(activity, R.string.action_rename, option(R.string.action_yes, true),
                    option(0, false), option(R.string.action_no, true));
        } else {
            DialogUtils.showListDialog(activity, "Pick", option(R.string.action_yes, true), option(0, false),
                    option(R.string.action_no, true));
        }
        // Idling lets the dialog finish showing so that its list view can be found by id.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
    }

    @Test
    public void listsEnabledOptionsAndRunsTheTappedOne() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        for (boolean byRes : new boolean[]{false, true}) {
            clicked.clear();
            ListView list = showAndList(activity, byRes);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(byRes ? activity.getString(R.string.action_rename) : "Pick",
                    ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
            // Three options were passed but the disabled middle one is left out, so the adapter
            // holds yes and then no, and position 1 is no.
            assertEquals(2, list.getAdapter().getCount());
            assertEquals(activity.getString(R.string.action_no), list.getAdapter().getItem(1));
            shadowOf(list).performItemClick(1);
            // A single entry, the no title, proves that the tap ran that option alone and never
            // reached the disabled one.
            assertEquals(List.of(R.string.action_no), clicked);
            assertFalse(dialog.isShowing());
        }
    }
}
