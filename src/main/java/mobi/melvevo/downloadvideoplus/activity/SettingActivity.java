/*
 * Settings screen that reads current values from the injected PreferenceManager into switches and
 * labels when created, and writes each switch change straight back through it. The activity is
 * itself a View.OnClickListener, and onClick picks an action by view id: homepage and startup-page
 * dialogs, password dialogs, history clearing, reset, or a folder picker. The picker answers in
 * onActivityResult under request code 1, which saves the folder only when it is writable and then
 * refreshes its label. The startupPageTitle label is shared state: onCreate fills it from the
 * saved homepage, and each homepage dialog rewrites it after a successful save.
 */
package mobi.melvevo.downloadvideoplus.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.io.File;

import javax.inject.Inject;

import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.database.BrowserDatabase;
import mobi.melvevo.downloadvideoplus.dialog.DialogChangePassword;
import mobi.melvevo.downloadvideoplus.dialog.DialogCreatePassword;
import mobi.melvevo.downloadvideoplus.dialog.DialogUtils;
import mobi.melvevo.downloadvideoplus.dialog.ForgotPasswordDialog;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideoplus.util.FileUtils;
import mobi.melvevo.downloadvideoplus.util.ResetHelper;
import mobi.melvevo.downloadvideoplus.util.WebUtils;
import mobi.melvevo.downloadvideopro.R;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled by the injection call at the start of onCreate, so it is null until then and no code
     * may read it earlier.
     */
    @Inject
    PreferenceManager preferenceManager;
    @Inject
    BrowserDatabase database;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Cached copy of the saved homepage, re-read from preferences before each use rather than
     * trusted from an earlier read.
     */
    String homepageUrl;
    Switch restoreTabSwitch;
    TextView hintView;
    TextView startupPageTitle;
    /**
     * This row and passwordSetView are shown one at a time by updatePasswordViews, depending on
     * whether a password exists.
     */
    private View createPasswordView;
    private View passwordSetView;

    /**
     * Static so any AppCompatActivity can open the create-password dialog; it is shown through
     * that activity's support fragment manager with no tag.
     */
    public static void showCreatePasswordDialog(AppCompatActivity appCompatActivity) {
        DialogCreatePassword dialog = new DialogCreatePassword();
        dialog.show(appCompatActivity.getSupportFragmentManager(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the first preferenceManager read in this method, or every read below
        // would hit a null field.
        BrowserApp.getAppComponent().inject(this);
        setContentView(R.layout.activity_setting);
        // Fills the toolbar field through the binder, which has to happen before
        // setSupportActionBar uses it.
        ButterKnife.bind(this);
        ActivityHelper.init(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home, which
        // finishes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.setting_title);

        startupPageTitle = findViewById(R.id.startup_page_tit);
        homepageUrl = preferenceManager.getHomepage();
        // Matching uses contains, so a saved "about:home" shows the action_homepage label, while a
        // value holding none of the three about: strings, such as a web URL, is shown as the raw
        // URL text.
        if (homepageUrl.contains("about:home")) {
            startupPageTitle.setText(getResources().getString(R.string.action_homepage));
        } else if (homepageUrl.contains("about:blank")) {
            startupPageTitle.setText(getResources().getString(R.string.action_blank));
        } else if (homepageUrl.contains("about:bookmarks")) {
            startupPageTitle.setText(getResources().getString(R.string.action_bookmarks));
        } else {
            startupPageTitle.setText(homepageUrl);
        }

        Switch switchEnableHistory = findViewById(R.id.enable_history);
        // The checked state is set before the listener is attached, so loading the saved value
        // does not write it back to preferences.
        switchEnableHistory.setChecked(preferenceManager.getHistoryEnabled());
        switchEnableHistory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setHistoryEnabled(isChecked);
            }
        });
        final Switch autoDetectVideoSwitch = findViewById(R.id.download_auto_detect_video);
        autoDetectVideoSwitch.setChecked(preferenceManager.getAutoDetectVideo());
        autoDetectVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setAutoDetectVideo(isChecked);
            }
        });
        final Switch downloadViaWifiOnlySwitch = findViewById(R.id.download_via_wifi_only);
        downloadViaWifiOnlySwitch.setChecked(preferenceManager.getDownloadViaWifiOnly());
        downloadViaWifiOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setDownloadViaWifiOnly(isChecked);
            }
        });
        //Restore lastPage Tab
        restoreTabSwitch = findViewById(R.id.restore_tab);
        restoreTabSwitch.setChecked(preferenceManager.getRestoreTabs());
        restoreTabSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setRestoreTabs(isChecked);
            }
        });
        // Opens the create dialog; which of the two password rows is visible is decided once here
        // by updatePasswordViews.
        createPasswordView = findViewById(R.id.create_password);
        createPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreatePasswordDialog(SettingActivity.this);
            }
        });
        passwordSetView = findViewById(R.id.password_setted);
        updatePasswordViews();

        updateDownloadLocationText();

        ((TextView) findViewById(R.id.setting_app_version)).setText("release1.8.p.180414");
        findViewById(R.id.application_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Activity activity = SettingActivity.this;
                // Starts empty so the about dialog still opens, with an empty version, if the
                // package lookup throws.
                String versionName = "";
                try {
                    versionName = activity.getPackageManager().getPackageInfo(
                            activity.getPackageName(), 0).versionName;
                } catch (Exception ignored) {
                }
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.settings_about)
                        .setMessage(activity.getString(R.string.dialog_about_message, versionName))
                        .setPositiveButton(R.string.button_ok, null)
                        .show();
            }
        });
    }

    /**
     * Reads the directory from preferences on each call; it runs at creation and again after a
     * writable folder is picked.
     */
    private void updateDownloadLocationText() {
        ((TextView) findViewById(R.id.download_location_setup_description)).setText(preferenceManager.getDownloadDirectory());
    }

    /**
     * Dispatches by the clicked view's id; an id with no case below is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_password:
                DialogChangePassword dialog = new DialogChangePassword();
                dialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.forget_password:
                ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog();
                forgotPasswordDialog.show(getSupportFragmentManager(), null);
                break;
            case R.id.homepage_setup:
                // Free-text homepage editor, pre-filled with the saved homepage.
                AlertDialog.Builder set_builder = new AlertDialog.Builder(this);
                final LayoutInflater inflater = getLayoutInflater();
                View viewDialog = inflater.inflate(R.layout.dialog_change_homepage_url, null);
                final EditText addressText = viewDialog.findViewById(R.id.url);
                addressText.setText(preferenceManager.getHomepage());
                set_builder.setTitle(getString(R.string.setting_set_homepage));
                set_builder.setView(viewDialog);
                set_builder.setNegativeButton(R.string.button_cancel, null);
                set_builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url;
                        try {
                            url = addressText.getText().toString();
                            // Text is saved only if it contains "http" or "about:"; for example
                            // "example.com" fails the check and the dialog closes without changing
                            // anything or showing a message.
                            if (url.contains("http") || url.contains("https") || url.contains("about:")) {
                                preferenceManager.setHomepage(url);
                                startupPageTitle.setText(url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                set_builder.show();
                break;
            case R.id.startup_page:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.home));
                // Chooser preselection uses exact matches, unlike the contains checks in onCreate:
                // "about:blank" preselects index 1, and any other value, such as a web URL,
                // preselects index 3, the custom entry.
                int selection;
                homepageUrl = preferenceManager.getHomepage();
                switch (homepageUrl) {
                    case "about:home":
                        selection = 0;
                        break;
                    case "about:blank":
                        selection = 1;
                        break;
                    case "about:bookmarks":
                        selection = 2;
                        break;
                    default:
                        selection = 3;
                        break;
                }
                builder.setSingleChoiceItems(R.array.homepage, selection,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // The zero-based row index is shifted to cases 1 to 4, so tapping
                                // index 2 reaches case 3 and saves "about:bookmarks". Each choice
                                // is saved as soon as it is tapped; the chooser's OK button has no
                                // listener and only dismisses it.
                                switch (item + 1) {
                                    case 1:
                                        preferenceManager.setHomepage("about:home");
                                        startupPageTitle.setText(getResources().getString(R.string.action_homepage));
                                        break;
                                    case 2:
                                        preferenceManager.setHomepage("about:blank");
                                        startupPageTitle.setText(getResources().getString(R.string.action_blank));
                                        break;
                                    case 3:
                                        preferenceManager.setHomepage("about:bookmarks");
                                        startupPageTitle.setText(getResources().getString(R.string.action_bookmarks));
                                        break;
                                    case 4: {
                                        // The custom entry opens a second dialog on top of the
                                        // chooser, holding an EditText with side margins taken
                                        // from dialog_padding.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                                        builder.setTitle(R.string.title_custom_homepage);
                                        final EditText input = new EditText(SettingActivity.this);
                                        // Set up the dialogBuilder dialog.
                                        int padding = getResources().getDimensionPixelSize(R.dimen.dialog_padding);
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.setMargins(padding, 0, padding, 0);
                                        input.setLayoutParams(layoutParams);
                                        // Pre-fills the current homepage only when it is a real
                                        // address; for an about: page the field starts with a
                                        // fixed default URL.
                                        homepageUrl = preferenceManager.getHomepage();
                                        if (!homepageUrl.startsWith("about:")) {
                                            input.setText(homepageUrl);
                                        } else {
                                            input.setText("https://www.google.com");
                                        }
                                        LinearLayout layout = new LinearLayout(SettingActivity.this);
                                        layout.addView(input, layoutParams);
                                        builder.setView(layout);

                                        builder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String url;
                                                try {
                                                    url = input.getText().toString();
                                                    // Uses the same acceptance rule as the homepage
                                                    // editor, so rejected text is dropped with no
                                                    // message.
                                                    if (url.contains("http") || url.contains("https") || url.contains("about:")) {
                                                        preferenceManager.setHomepage(url);
                                                        startupPageTitle.setText(url);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        AlertDialog dialog1 = builder.show();
                                        // resizeDialog receives the dialog returned by show, so it
                                        // runs only after the dialog has been shown.
                                        DialogUtils.resizeDialog(SettingActivity.this, dialog1);
                                        break;
                                    }
                                }
                            }
                        });
                builder.setPositiveButton(getResources().getString(R.string.action_ok), null);
                AlertDialog homepageDialog = builder.show();
                DialogUtils.resizeDialog(SettingActivity.this, homepageDialog);
                break;
            case R.id.download_location_setup:
                // Below Lollipop the folder picker intent is not available, so this row does
                // nothing there. Request code 1 is the value onActivityResult checks for.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.clear_history:
                AlertDialog.Builder cbuilder = new AlertDialog.Builder(this);
                cbuilder.setMessage(getString(R.string.setting_clear_history));
                cbuilder.setNegativeButton(R.string.button_cancel, null);
                cbuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Any exception from clearing is swallowed, so the dialog closes with
                            // no feedback whether or not the history was cleared.
                            WebUtils.clearHistory(SettingActivity.this, database);
                        } catch (Exception ignored) {
                        }
                    }
                });
                cbuilder.show();
                break;
            case R.id.reset_all:
                // Reset is started immediately on click, with no confirmation dialog in this
                // activity.
                ResetHelper.resetAll(SettingActivity.this);
                break;
        }
    }

    /**
     * A null password from BrowserApp shows the create row and hides the set row; any non-null
     * password reverses that.
     */
    public final void updatePasswordViews() {
        final BrowserApp app = BrowserApp.getInstance();
        String testPassword = app.getPassword();
        if (testPassword == null) {
            createPasswordView.setVisibility(View.VISIBLE);
            passwordSetView.setVisibility(View.GONE);
        } else {
            createPasswordView.setVisibility(View.GONE);
            passwordSetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow finishes the activity, and the item is still passed to super, whose
            // result is returned.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Only the folder-picker request is handled; other request codes fall through with no
        // effect.
        if (requestCode == 1) {
            Uri uri;
            String path = null;
            // path stays null when the user cancels or the device is below Lollipop, so the block
            // below is skipped and the saved directory is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resultCode == Activity.RESULT_OK) {
                uri = resultData.getData();
                // Takes a persistable write grant on the tree URI so access to the chosen folder
                // is kept beyond this result.
                getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                path = FileUtils.getPathFromTreeUri(this, uri);
            }
            if (path != null) {
                File file = new File(path);
                // Writability is tested on the resolved file path; an unwritable folder only shows
                // an alert, and the old directory stays saved.
                if (file.canWrite()) {
                    // can write
                    preferenceManager.setDownloadDirectory(path);
                    updateDownloadLocationText();
                } else {
                    // can not write
                    new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.downloading_path_can_not_write))
                            .setNegativeButton(R.string.button_ok, null).show();
                }
            }
        }
    }
}
