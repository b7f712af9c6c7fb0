package mobi.melvevo.downloadvideoplus.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.melvevo.downloadvideoplus.util.ResourceUtils;
import mobi.melvevo.downloadvideopro.R;

/**
 * A collection of helper methods for building
 * dialogs.
 */
public final class DialogUtils {

    /**
     * A helper method to assist with building a list dialog.
     * Shows the dialog with a title taken from a string resource.
     *
     * @param activity    the Activity context to create the dialog
     * @param titleResId  the title resource id for the dialog
     * @param firstOption the first option for the dialog
     * @param options     the rest of the options for the dialog
     */
    public static void showListDialogByRes(Activity activity, int titleResId, DialogOption firstOption,
                                           DialogOption... options) {
        showListDialog(activity, activity.getString(titleResId), firstOption, options);
    }

    /**
     * A helper method to assist with building a list dialog.
     * This dialog with automatically only show the enabled
     * options.
     *
     * @param activity    the Activity context to create the dialog
     * @param title       the title for the dialog
     * @param firstOption the first option for the dialog
     * @param options     the rest of the options for the dialog
     */
    public static void showListDialog(Activity activity, String title, DialogOption firstOption,
                                      DialogOption... options) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.list_dialog, null);
        TextView titleLabel = root.findViewById(R.id.dialog_title);
        ListView listView = root.findViewById(R.id.dialog_list);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        final List<DialogOption> enabledOptions = new ArrayList<>(1);
        if (firstOption.enabled) {
            enabledOptions.add(firstOption);
        }
        if (options != null) {
            for (DialogOption option : options) {
                if (option.enabled) {
                    enabledOptions.add(option);
                }
            }
        }

        for (DialogOption option : enabledOptions) {
            arrayAdapter.add(activity.getString(option.titleResId));
        }

        if (!TextUtils.isEmpty(title)) {
            titleLabel.setText(title);
        }

        listView.setAdapter(arrayAdapter);
        listView.setDivider(null);
        builder.setView(root);
        final Dialog dialog = builder.show();
        resizeDialog(activity, dialog);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                enabledOptions.get(position).onClick();
                dialog.dismiss();
            }
        });
    }

    /**
     * Sizes the dialog to the maximum dialog width, but never
     * wider than the screen minus the padding on both sides.
     */
    public static void resizeDialog(Context context, Dialog dialog) {
        int maxWidth = ResourceUtils.getDimension(context, R.dimen.dialog_max_size);
        int minMargin = ResourceUtils.getDimension(context, R.dimen.dialog_padding);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        if (maxWidth > width - minMargin * 2) {
            width = width - minMargin * 2;
        } else {
            width = maxWidth;
        }
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Used to create a list of simple dialog options for list dialogs. This class
     * will set which options are enabled by default. Any option can be disabled
     * by passing false to the enabled argument in the constructor.
     */
    public static abstract class DialogOption {

        private final int titleResId;
        private boolean enabled;

        /**
         * Create a dialog option based on a string title
         * resource.
         *
         * @param titleResId the resource id of the title
         */

        public DialogOption(int titleResId) {
            this.enabled = true;
            this.titleResId = titleResId;
        }

        public DialogOption(boolean enabled) {
            this(R.string.dialog_open_incognito_tab);
            this.enabled = enabled;
        }

        /**
         * Do something when called, decided by the implementer
         */
        public abstract void onClick();

    }

    public interface StringChoiceListener {

        void onClick(String choice);

    }

}
