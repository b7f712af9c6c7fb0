/*
 * Lists video downloads and lets the user play, pause, resume, cancel, rename, share, delete and
 * move files between a public mode and a private mode. onCreateView binds the views and builds a
 * VideosManagerAdapter whose row clicks come back to onItemClick. Download commands go out as
 * intents to DownloadService, and the service's broadcasts, received between onStart and onStop,
 * redraw, add or remove rows in the adapter. The adapter is resynced on resume, on pull-to-refresh
 * and on a change of the mode spinner. Entering private mode goes through a password check unless
 * the adapter already allows private items; the check ends in onConfirmed.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

import mobi.melvevo.downloadvideoplus.activity.BrowserActivity;
import mobi.melvevo.downloadvideoplus.ads.NativeAdManager;
import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.AdConfig;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.cast.CastMediaHelper;
import mobi.melvevo.downloadvideoplus.cast.LocalPlayerActivity;
import mobi.melvevo.downloadvideoplus.dialog.DialogConfirmPassword;
import mobi.melvevo.downloadvideoplus.dialog.DialogCreatePassword;
import mobi.melvevo.downloadvideoplus.download.plus.DownloadService;
import mobi.melvevo.downloadvideoplus.model.FileActionMessage;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;
import mobi.melvevo.downloadvideoplus.preference.PreferenceManager;
import mobi.melvevo.downloadvideoplus.util.FileUtils;
import mobi.melvevo.downloadvideoplus.util.PasswordHelper;
import mobi.melvevo.downloadvideoplus.util.PromoHelper;
import mobi.melvevo.downloadvideoplus.util.RateAppDialog;
import mobi.melvevo.downloadvideoplus.view.ItemClickListener;
import mobi.melvevo.downloadvideoplus.view.RecyclerViewEmptySupport;
import mobi.melvevo.downloadvideopro.R;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosManagerFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener,
        ItemClickListener, DialogConfirmPassword.PasswordConfirmListener {

    /**
     * Holds the item last tapped for playback. It is reassigned on every play tap, to null when
     * the position has no item.
     */
    private ItemDownload selectedItem = null;

    /**
     * Filled by the generated ViewBinder in onCreateView and nulled by ButterKnife.unbind in
     * onDestroyView, so these fields are only valid while the view exists.
     */
    @Bind(R.id.swipe_layout)
    SwipeRefreshLayout refreshLayout;

    @Bind(R.id.list_video)
    RecyclerViewEmptySupport listVideos;

    @Bind(R.id.list_empty)
    TextView emptyView;

    @Bind(R.id.video_mode)
    Spinner videoMode;

    @Bind(R.id.video_manager_tips)
    View tipLayout;

    @Bind(R.id.video_manager_tips_title)
    View tipActionView;

    /**
     * Both ad containers are handed to NativeAdManager in loadAds, so they must already be bound
     * when it runs.
     */
    @Bind(R.id.ad_banner_videos_manager_panel)
    AdView gNativeAd;

    @Bind(R.id.fan_native_videos_manager_layout)
    LinearLayout fNativeAdLayout;

    /**
     * Records the dismissal in preferences first, then hides the close button's parent as the tip
     * container. If the parent is not a View, the cast throws after the preference was saved, so
     * the tip stays hidden from the next updateTipVisibility on.
     */
    @OnClick(R.id.video_manager_tips_close)
    void onTip(View view) {
        try {
            preferenceManager.hideVideoTip();
            ((View) view.getParent()).setVisibility(View.GONE);
        } catch (ClassCastException e) {
            // The parent is not a view, so there is nothing to hide.
        }
    }

    /**
     * Set in onCreateView by casting the host; loadAds treats a null value as "view not created
     * yet".
     */
    private BrowserActivity activity;

    /**
     * Created in onCreateView. onRefresh and the receiver check it for null, while onResume relies
     * on onCreateView having run first.
     */
    VideosManagerAdapter adapter;

    /**
     * Never assigned in this class, so it has to be set by the injection in the constructor before
     * onCreateView reads it.
     */
    PreferenceManager preferenceManager;

    /**
     * Replaced with a new manager on every loadAds call.
     */
    NativeAdManager nativeAdManager;

    /**
     * Injects the dependencies of the fragment.
     */
    public VideosManagerFragment() {
        // Runs injection at construction, so injected fields are ready before any lifecycle
        // callback uses them.
        BrowserApp.getAppComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the FileDownloader service once, which onItemClick relies on when it reads live
        // statuses. Any failure is logged to Crashlytics instead of crashing creation.
        try {
            if (!FileDownloader.getImpl().isServiceConnected()) {
                FileDownloader.getImpl().bindService();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment assumes a BrowserActivity host; any other host throws ClassCastException
        // here.
        activity = (BrowserActivity) getActivity();

        View view = inflater.inflate(R.layout.video_manager_drawer, container,
                false);

        // Must run right after inflation; every bound field used below is null until then.
        ButterKnife.bind(this, view);

        refreshLayout.setOnRefreshListener(this);
        listVideos.setEmptyView(emptyView);
        listVideos.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new VideosManagerAdapter(getActivity());
        // Row clicks reach onItemClick through this listener, with the clicked child view and the
        // adapter position.
        adapter.setListener(this);
        listVideos.setAdapter(adapter);
        // Spinner entries come from the list_mode array. onItemSelected maps position 0 to mode 0
        // and every other position to mode 1.
        String[] mode = getResources().getStringArray(R.array.list_mode);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
                getActivity(), R.layout.item_mode, mode);

        videoMode.setAdapter(spinnerArrayAdapter);
        // Spinners report their initial selection once laid out. That first call does nothing when
        // position 0 matches the adapter's mode.
        videoMode.setOnItemSelectedListener(this);
        // Evaluated once the view exists; loadAds evaluates it again after ads start loading.
        updateTipVisibility();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields. activity, adapter and nativeAdManager are kept.
        ButterKnife.unbind(this);
    }

    /**
     * Starts loading ads with the given config into the two bound containers, then re-checks the
     * tip. Nothing happens before onCreateView has set activity.
     */
    public final void loadAds(AdConfig adConfig) {
        if (activity != null) {
            nativeAdManager = new NativeAdManager(activity, gNativeAd, fNativeAdLayout);
            nativeAdManager.load(adConfig);
            updateTipVisibility();
        }
    }

    /**
     * Shows the tip only when preferences still want it and BrowserActivity reports tips enabled.
     * Otherwise the tip is hidden. A tap on the title records the dismissal, opens PromoHelper and
     * hides the tip. The title listener is reattached on every visible call.
     */
    private void updateTipVisibility() {
        if (preferenceManager.shouldShowVideoTip() && BrowserActivity.isTipEnabled()) {
            tipLayout.setVisibility(View.VISIBLE);
            tipActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    preferenceManager.hideVideoTip();
                    PromoHelper.show(getActivity());
                    tipLayout.setVisibility(View.GONE);
                }
            });
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both conditions must hold: preferences say to ask, and the adapter reports completed items.
     * Otherwise nothing is shown.
     */
    public final void checkRating() {
        if (preferenceManager.shouldAskRating() && adapter.hasCompletedItems()) {
            RateAppDialog.show((BrowserActivity) getActivity(), preferenceManager);
        }
    }

    /**
     * Dispatches on the ID of the clicked child view within a row. The row body plays, the action
     * button pauses or resumes, the cancel button confirms a cancel, and the option button opens a
     * file menu. Any other ID is ignored.
     */
    @Override
    public final void onItemClick(final View view, final int position) {
        switch (view.getId()) {

            case R.id.item_download:
                ((BrowserActivity) getActivity()).runAction(new Runnable() {
                    @Override
                    public final void run() {
                        ItemDownload item = adapter.getItem(position);
                        VideosManagerFragment.this.selectedItem = item;
                        if (VideosManagerFragment.this.selectedItem != null) {
                            Intent intent = new Intent(getActivity(), LocalPlayerActivity.class);
                            // Builds a Cast MediaInfo for LocalPlayerActivity. The item name goes
                            // into the metadata title, the local file path into custom data under
                            // originPath, and the content URL comes from
                            // CastMediaHelper.getMediaUrl for that path.
                            MediaMetadata metadata = new MediaMetadata(1);
                            metadata.putString("com.google.android.gms.cast.metadata.TITLE", VideosManagerFragment.this.selectedItem.getName());
                            JSONObject customObject = new JSONObject();

                            // If put throws, the stack trace is printed and playback still starts,
                            // with the custom object lacking originPath.
                            try {
                                customObject.put("originPath", VideosManagerFragment.this.selectedItem.getPath());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("media", new MediaInfo.Builder(CastMediaHelper.getMediaUrl(getActivity(), VideosManagerFragment.this.selectedItem.getPath())).setStreamType(0).setContentType("video/mp4").setMetadata(metadata).setCustomData(customObject).build());
                            intent.putExtra("shouldStart", true);
                            intent.setAction("action_offline");
                            getActivity().startActivity(intent);
                        }
                    }
                });
                break;

            case R.id.item_download_action:
                // The status is read live from FileDownloader by the item's ID, not from the
                // adapter, so the button acts on the downloader's current state.
                final ItemDownload item = adapter.getItem(position);
                final int status = FileDownloader.getImpl()
                        .getStatusIgnoreCompleted(item.getId());


                // The first group sends RESUME and the second sends PAUSE. A status in neither
                // group, such as -3, matches no case and the tap does nothing.
                switch (status) {
                    // Statuses from which the download is resumed
                    case -4:
                    case -2:
                    case -1:
                    case 0:
                    case 2:
                    case 5:

                        // RESUME carries the item's ID, name, URL and path, while PAUSE below
                        // carries only the ID.
                        Intent resumeIntent = new Intent(getActivity(), DownloadService.class);
                        resumeIntent.setAction("mobi.melvevo.downloadvideoplus.service.download.action.RESUME");
                        resumeIntent.putExtra("id", item.getId());
                        resumeIntent.putExtra("name", item.getName());
                        resumeIntent.putExtra("url", item.getUrl());
                        resumeIntent.putExtra("path", item.getPath());
                        getActivity().startService(resumeIntent);

                        break;

                    // Statuses in which the download is paused
                    case 1:
                    case 3:
                    case 6:

                        Intent pauseIntent = new Intent(getActivity(), DownloadService.class);
                        pauseIntent.setAction("mobi.melvevo.downloadvideoplus.service.download.action.PAUSE");
                        pauseIntent.putExtra("id", item.getId());
                        getActivity().startService(pauseIntent);

                        break;
                }

                break;

            case R.id.item_download_cancel:
                // The keyboard is hidden before the dialog appears. The bounds check keeps an
                // out-of-range position away from getItem; in that case the tap is ignored.
                ActivityHelper.hideKeyboard(getActivity());
                if (position >= 0 && position < adapter.getItemCount()) {
                    // The ID is captured now, so Yes cancels this download even if the rows shift
                    // while the dialog is open.
                    final int id = adapter.getItem(position).getId();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                            getActivity());
                    alertDialog
                            .setMessage(
                                    getString(R.string.item_download_delete_message))
                            .setNegativeButton(R.string.button_no, null)
                            .setPositiveButton(R.string.button_yes,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            // The list is not changed here. The row leaves the
                                            // adapter only when downloadReceiver gets a CANCEL
                                            // broadcast for this ID.
                                            Intent intent = new Intent(getActivity(), DownloadService.class);
                                            intent.setAction("mobi.melvevo.downloadvideoplus.service.download.action.CANCEL");
                                            intent.putExtra("id", id);
                                            getActivity().startService(intent);
                                        }
                                    }).show();
                }

                break;

            case R.id.item_download_option:

                // getItem can yield null here, and then the tap is ignored.
                ItemDownload download = adapter.getItem(position);
                if (download != null) {
                    // The menu opens only for statuses -3 and 0. For any other status the tap does
                    // nothing, so an item whose status is one of the other resume or pause values
                    // gets no menu.
                    switch (FileDownloader.getImpl()
                            .getStatusIgnoreCompleted(download.getId())) {
                        case -3:
                        case 0:

                            PopupMenu popupMenu = new PopupMenu(getActivity(),
                                    view);
                            // Items in mode 0 get the public menu and every other mode gets the
                            // private menu. The switch below handles the items of both menus.
                            if (download.getMode() == 0) {
                                popupMenu.getMenuInflater().inflate(R.menu.menu_item_download_public, popupMenu.getMenu());
                            } else {
                                popupMenu.getMenuInflater().inflate(R.menu.menu_item_download_private, popupMenu.getMenu());
                            }

                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem menuItem) {
                                    // Every path returns true and marks the click handled,
                                    // including an ID that matches no case.
                                    switch (menuItem.getItemId()) {
                                        case R.id.action_rename:
                                            // The field is prefilled with the current name and the
                                            // cursor at its end. On confirm, renameFile receives a
                                            // file name that ItemDownload.generateFileName builds
                                            // from the item's mode and the typed text.
                                            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                                            dialog.setTitle(R.string.action_rename);
                                            View dialogView = getLayoutInflater().inflate(R.layout.dialog_with_edit_text, null);
                                            final EditText text = dialogView.findViewById(R.id.editText);
                                            text.setText(download.getName());
                                            text.setSelection(download.getName().length());
                                            dialog.setView(dialogView);
                                            dialog.setPositiveButton(R.string.action_rename, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    String newName = text.getText().toString();
                                                    FileActionMessage response = FileUtils.renameFile(getActivity(), download.getPath(), ItemDownload.generateFileName(download.getMode(), newName));
                                                    // The name, path and database row change only on
                                                    // success, and the new path is taken from the
                                                    // response data. The toast shows the response
                                                    // message in both outcomes.
                                                    if (response.isSuccess()) {
                                                        download.setName(newName);
                                                        download.setPath(response.getData());
                                                        BrowserApp.getInstance().downloadDatabase.updateDownload(download);
                                                        // The row index is looked up again by ID instead of
                                                        // reusing position, because rows can move while the
                                                        // dialog is open.
                                                        adapter.notifyItemChanged(adapter.indexOfId(download.getId()));
                                                    }

                                                    Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            });
                                            dialog.show();
                                            break;
                                        case R.id.action_share:
                                            FileUtils.shareFile(getActivity(), download);
                                            break;
                                        case R.id.action_public:
                                            AlertDialog.Builder publicDialog = new AlertDialog.Builder(getActivity());
                                            publicDialog.setMessage(R.string.item_download_public_confirm_message);
                                            publicDialog.setNegativeButton(R.string.button_no, null);
                                            publicDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        // The target is the download directory, a slash, the
                                                        // item's name and ".mp4"; for directory D and name
                                                        // clip it is D/clip.mp4.
                                                        String movedPath = preferenceManager.getDownloadDirectory() + "/" + download.getName() + ".mp4";
                                                        // The copy runs off the main thread. onPreExecute
                                                        // shows a non-cancellable progress dialog on the
                                                        // main thread first, and onPostExecute dismisses it
                                                        // before touching the item.
                                                        new AsyncTask<String[], Integer, String>() {

                                                            ProgressDialog progressDialog;

                                                            @Override
                                                            protected String doInBackground(String[]... params) {
                                                                // params[0] is the two-element array passed to
                                                                // execute: the source path, then the target path.
                                                                // The target path is returned as the new path.
                                                                FileUtils.copyFile(params[0][0], params[0][1]);

                                                                return params[0][1];
                                                            }

                                                            @Override
                                                            protected void onPostExecute(String s) {
                                                                progressDialog.dismiss();

                                                                super.onPostExecute(s);

                                                                // Once the copy is done, the item takes the new path
                                                                // and mode 0, is saved to the database, and is
                                                                // dropped from the current list right away instead
                                                                // of waiting for a sync.
                                                                download.setPath(s);
                                                                download.setMode(0);
                                                                BrowserApp.getInstance().downloadDatabase.updateDownload(download);
                                                                adapter.removeItem(download.getId());

                                                                AlertDialog.Builder finishDialog = new AlertDialog.Builder(getActivity());
                                                                finishDialog.setMessage(getString(R.string.item_download_moved_public));
                                                                finishDialog.setNegativeButton(getString(R.string.button_ok), null);
                                                                finishDialog.show();
                                                            }

                                                            @Override
                                                            protected void onPreExecute() {
                                                                progressDialog = new ProgressDialog(getActivity());
                                                                progressDialog.setMessage(getString(R.string.item_download_action_processing));
                                                                progressDialog.setCancelable(false);
                                                                progressDialog.show();
                                                                super.onPreExecute();
                                                            }
                                                        }.execute(new String[]{download.getPath(), movedPath});
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            publicDialog.show();
                                            break;
                                        case R.id.action_private:

                                            if (download != null) {

                                                // With no stored password, the user is offered
                                                // DialogCreatePassword and nothing is moved. The
                                                // move runs only when a password already exists.
                                                if (PasswordHelper.isEmpty(BrowserApp.getInstance().getPassword())) {
                                                    AlertDialog.Builder passDialog = new AlertDialog.Builder(getActivity());
                                                    passDialog.setMessage(getString(R.string.item_download_private_none_password_message));
                                                    passDialog.setNegativeButton(getString(R.string.button_cancel), null);
                                                    passDialog.setPositiveButton(getString(R.string.button_create), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            new DialogCreatePassword().show(getActivity().getSupportFragmentManager(), null);
                                                        }
                                                    });
                                                    passDialog.show();
                                                } else {
                                                    AlertDialog.Builder privateDialog = new AlertDialog.Builder(getActivity());
                                                    privateDialog.setMessage(getString(R.string.item_download_private_confirm_message));
                                                    privateDialog.setNegativeButton(getString(R.string.button_no), null);
                                                    privateDialog.setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            try {
                                                                // The private target name is the current time in
                                                                // milliseconds under the private directory, with no
                                                                // extension; a move at time t goes to privateDir/t.
                                                                String movedPath = BrowserApp.getInstance().getPrivateDirectory() + "/" + System.currentTimeMillis();
                                                                new AsyncTask<String[], Integer, String>() {

                                                                    ProgressDialog progressDialog;

                                                                    @Override
                                                                    protected String doInBackground(String[]... params) {
                                                                        FileUtils.copyFile(params[0][0], params[0][1]);

                                                                        return params[0][1];
                                                                    }

                                                                    @Override
                                                                    protected void onPostExecute(String s) {
                                                                        progressDialog.dismiss();

                                                                        super.onPostExecute(s);

                                                                        // This mirrors the public move: the item gets the
                                                                        // new path and mode 1, is saved, and leaves the
                                                                        // current list.
                                                                        download.setPath(s);
                                                                        download.setMode(1);
                                                                        BrowserApp.getInstance().downloadDatabase.updateDownload(download);
                                                                        adapter.removeItem(download.getId());

                                                                        AlertDialog.Builder finishDialog = new AlertDialog.Builder(getActivity());
                                                                        finishDialog.setMessage(getString(R.string.item_download_moved_private));
                                                                        finishDialog.setNegativeButton(getString(R.string.button_ok), null);
                                                                        finishDialog.show();
                                                                    }

                                                                    @Override
                                                                    protected void onPreExecute() {
                                                                        progressDialog = new ProgressDialog(getActivity());
                                                                        progressDialog.setMessage(getString(R.string.item_download_action_processing));
                                                                        progressDialog.setCancelable(false);
                                                                        progressDialog.show();
                                                                        super.onPreExecute();
                                                                    }
                                                                }.execute(new String[]{download.getPath(), movedPath});

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    privateDialog.show();
                                                }
                                            }
                                            break;
                                        case R.id.action_remove:
                                            // The confirmation text is the delete message followed
                                            // by the item's name and a question mark.
                                            ActivityHelper.hideKeyboard(getActivity());
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                                    getActivity());
                                            alertDialog
                                                    .setMessage(
                                                            getString(R.string.item_download_delete_message) + download.getName() + "?")
                                                    .setNegativeButton(R.string.button_no, null)
                                                    .setPositiveButton(R.string.button_yes,
                                                            new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                                    int which) {
                                                                    File file = new File(download.getPath());
                                                                    // The row is removed from the list and the database
                                                                    // whether or not the file still exists on disk.
                                                                    BrowserApp.getInstance().downloadDatabase.deleteDownload(download.getId());
                                                                    adapter.removeItem(download.getId());

                                                                    if (file.exists()) {
                                                                        file.delete();
                                                                    }
                                                                }
                                                            }).show();
                                            break;
                                    }

                                    return true;
                                }
                            });
                            popupMenu.show();

                            break;

                        default:
                            break;
                    }
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The filter lists all nine service actions. onReceive refreshes a row for any of them but
        // changes the list only for ADD and CANCEL.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mobi.melvevo.downloadvideoplus.service.download.action.ADD");
        filter.addAction("mobi.melvevo.downloadvideoplus.service.download.action.PROGRESS");
        filter.addAction("mobi.melvevo.downloadvideoplus.service.download.action.PAUSE");
        filter.addAction("mobi.melvevo.downloadvideoplus.service.download.action.RESUME");
        filter.addAction("mobi.melvevo.downloadvideoplus.service.download.action.CANCEL");
        filter.addAction("mobi.melvevo.downloadvideoplus.service.download.action.COMPLETE");
        filter.addAction("mobi.melvevo.downloadvideoplus.service.download.action.ERROR");
        filter.addAction("mobi.melvevo.downloadvideoplus.service.download.action.WARN");
        filter.addAction("mobi.melvevo.downloadvideoplus.service.download.action.PENDING");
        // Registered in onStart and unregistered in onStop, so the list reacts to the service only
        // while the fragment is started.
        getActivity().registerReceiver(downloadReceiver, filter);
    }

    /**
     * Every broadcast first redraws the row whose ID matches the intent's id extra. Then ADD
     * inserts a row and CANCEL removes one; the other actions rely on the redraw alone. For
     * example, PROGRESS for id 7 found at index 2 redraws row 2. A missing extra gives -1, and an
     * index outside 0 to count minus 1 is skipped.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            // The adapter is null until onCreateView runs, and then the broadcast is ignored.
            if (adapter != null) {
                int id = -1;
                // An exception here is swallowed, and the branches below use whatever id was read
                // before it, which is -1 if the read itself failed.
                try {
                    id = intent.getIntExtra("id", -1);
                    int index = adapter.indexOfId(id);
                    if (index >= 0 && index < adapter.getItemCount()) {
                        adapter.notifyItemChanged(index);
                    }
                } catch (Exception e) {
                }

                if ("mobi.melvevo.downloadvideoplus.service.download.action.ADD".equals(action)) {
                    // ADD hands only the id to the adapter.
                    adapter.addItem(id);
                } else if ("mobi.melvevo.downloadvideoplus.service.download.action.PROGRESS".equals(action)) {

                } else if ("mobi.melvevo.downloadvideoplus.service.download.action.PAUSE".equals(action)) {

                } else if ("mobi.melvevo.downloadvideoplus.service.download.action.RESUME".equals(action)) {

                } else if ("mobi.melvevo.downloadvideoplus.service.download.action.CANCEL".equals(action)) {
                    adapter.removeItem(id);
                } else if ("mobi.melvevo.downloadvideoplus.service.download.action.COMPLETE".equals(action)) {

                } else if ("mobi.melvevo.downloadvideoplus.service.download.action.ERROR".equals(action)) {

                } else if ("mobi.melvevo.downloadvideoplus.service.download.action.WARN".equals(action)) {

                } else if ("mobi.melvevo.downloadvideoplus.service.download.action.PENDING".equals(action)) {

                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resyncs on every resume to pick up changes made while the receiver was unregistered.
        // There is no null check because onCreateView precedes onResume for a fragment with a
        // view.
        adapter.syncData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must pair with the registration in onStart, because unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(downloadReceiver);
    }

    @Override
    public final void onRefresh() {
        // The pull indicator is cleared before the sync instead of after it.
        refreshLayout.setRefreshing(false);
        if (adapter != null) {
            adapter.syncData();
        }
    }

    /**
     * Position 0 means mode 0 and any other position means mode 1. Reselecting the adapter's
     * current mode returns at once. For example, with the adapter in mode 0, position 1 leads to
     * private handling and position 0 returns early.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        int newMode = position == 0 ? 0
                : 1;

        if (adapter == null || newMode == adapter.getMode()) {
            return;
        }

        if (newMode == 0) {
            adapter.setMode(0);
            adapter.syncData();
        } else {
            // Once the adapter has granted private access, later switches to private skip both
            // password dialogs.
            if (adapter.isPrivateAllowed()) {
                switchToPrivateMode();
            } else {
                // This check reads the password through preferenceManager, while the private move
                // in the file menu checks BrowserApp.getPassword.
                String pass = preferenceManager.getPassword(getActivity());
                if (PasswordHelper
                        .isEmpty(pass)) {
                    // The spinner is put back on position 0 before any dialog. The resulting
                    // onItemSelected call returns early because the adapter is still in mode 0, so
                    // the spinner shows public until switchToPrivateMode runs.
                    videoMode.setSelection(0);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.message_create_password)
                            .setPositiveButton(R.string.button_create,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            DialogCreatePassword dialogCreatePassword = new DialogCreatePassword();
                                            dialogCreatePassword.show(
                                                    getActivity()
                                                            .getSupportFragmentManager(),
                                                    null);
                                        }
                                    })
                            .setNegativeButton(R.string.button_cancel, null).show();
                } else {
                    videoMode.setSelection(0);
                    // Passing this makes the fragment the listener, so an accepted password
                    // reaches onConfirmed.
                    DialogConfirmPassword.newInstance(this).show(
                            getActivity()
                                    .getSupportFragmentManager(),
                            null);
                }
            }
        }
    }

    @Override
    public void onConfirmed() {
        switchToPrivateMode();
    }

    /**
     * Sets mode 1 and grants private access before moving the spinner to position 1. The
     * onItemSelected call that follows then sees mode 1 and returns without prompting again, and
     * the final sync loads the private list. synchronized locks on the fragment instance.
     */
    private synchronized void switchToPrivateMode() {
        adapter.setMode(1);
        adapter.allowPrivate();
        videoMode.setSelection(1);
        adapter.syncData();
    }

    /**
     * No selection leaves the mode as it is.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
