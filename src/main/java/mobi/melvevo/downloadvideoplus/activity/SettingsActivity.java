package mobi.melvevo.downloadvideoplus.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.anthonycr.grant.PermissionsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideopro.R;

/**
 * Header-based PreferenceActivity screen. Only fragments named by the loaded headers may be
 * opened.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class SettingsActivity extends ThemableSettingsActivity {
    /**
     * Fragment names that exist within the PreferenceActivity.
     */
    private static final List<String> validFragments = new ArrayList<>(7);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wrap the preference list in a layout that holds a toolbar
        ViewGroup contentView = findViewById(android.R.id.content);
        // Assumes the content's first child is a LinearLayout. removeAllViews must run before
        // addView, because a view that still has a parent cannot be added elsewhere.
        LinearLayout listContent = (LinearLayout) contentView.getChildAt(0);
        LinearLayout toolbarContainer = (LinearLayout) View.inflate(this, R.layout.toolbar_settings, null);
        contentView.removeAllViews();
        toolbarContainer.addView(listContent);
        contentView.addView(toolbarContainer);
        Toolbar toolbar = toolbarContainer.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The list is static, so it is rebuilt from scratch on each header load to match only the
     * current headers.
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Load the headers resource
        loadHeadersFromResource(R.xml.preferences_headers, target);
        // Clear the valid fragments list
        validFragments.clear();

        // Remove invalid headers
        Iterator<Header> iterator = target.iterator();
        while (iterator.hasNext()) {
            Header header = iterator.next();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // remove all icons on older versions
                header.iconRes = R.drawable.empty;
            }
            // The debug header is always removed, and its fragment is never added to the allowed
            // list.
            if (header.titleRes == R.string.debug_title) {
                BrowserApp.isDebug();
                iterator.remove();
            } else {
                // Add all valid fragments to the validFragments list
                validFragments.add(header.fragment);
            }
        }
    }

    /**
     * PreferenceActivity refuses any fragment name not in this list, including ones passed in an
     * intent.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Return true if fragmentName is in the list of valid fragments
        return validFragments.contains(fragmentName);
    }

    /**
     * Any menu item closes the screen. Returning true skips super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // respond to menu item selection
        finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The permission result is forwarded to the grant library before super, so its pending
        // requests get resolved.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
