/*
 * Shows a RecyclerView list of stored downloads, one row per ItemDownload. On each bind it asks
 * FileDownloader for the task's status and byte counts to decide what the row shows. A finished
 * status shows the file's size, a thumbnail and a delete icon, or a file-not-found state with
 * retry if the file is gone. Other statuses show a progress bar, a status text and a pause, resume
 * or retry action. Taps on the row, its action area, mode icon and cancel icon all go to one
 * ItemClickListener with the adapter position, and it tells them apart by the view passed. The
 * list is stored as passed, not copied, so changes to it show once the adapter is notified.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.List;

import mobi.melvevo.downloadvideoplus.model.ItemDownload;
import mobi.melvevo.downloadvideoplus.view.ItemClickListener;
import mobi.melvevo.downloadvideopro.R;

@Deprecated
public final class ListVideoDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Drawable shown in the mode icon of rows whose file exists. It is also set on the other rows,
     * but there the icon is hidden.
     */
    private int modeIconRes;
    private ItemClickListener clickListener;
    private List<ItemDownload> items;

    public ListVideoDownloadAdapter(List<ItemDownload> items, int modeIconRes, ItemClickListener clickListener) {
        this.items = items;
        this.modeIconRes = modeIconRes;
        this.clickListener = clickListener;
    }

    /**
     * Every row uses the same layout, so onBindViewHolder handles only case 0.
     */
    @Override
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView adds it to the parent
        // itself.
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clip_download, parent, false);
        return new VideoItemViewHolder(item, clickListener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0: {
                VideoItemViewHolder viewHolder = (VideoItemViewHolder) holder;
                ItemDownload obj = items.get(position);
                // Status and byte counts come from the downloader by the item's id, not from the
                // ItemDownload record, so a bind always shows the task's current state.
                int status = FileDownloader.getImpl().getStatusIgnoreCompleted(obj.getId());
                long sofar = FileDownloader.getImpl().getSoFar(obj.getId());
                long total = FileDownloader.getImpl().getTotal(obj.getId());
                String strFormat = viewHolder.progressText.getContext().getString(R.string.item_download_size_format);
                // Percent done is computed in float. For example, 2,621,440 of 10,485,760 bytes
                // gives 0.25 * 100 = 25. A total of 0 gives NaN or infinity, which the int cast
                // turns into 0 or Integer.MAX_VALUE, and setProgress then keeps that within the
                // bar's 0 to 100.
                int progress = (int) ((float) sofar / (float) total * 100);
                viewHolder.contentTitle.setText(obj.getName());
                // status codes reported by the downloader
                switch (status) {
                    // These four statuses are shown by whether a file exists at the item's path,
                    // not by the status itself.
                    case -4:
                    case -3:
                    case 0:
                    case 4: {
                        // An existing file shows the completed text, its size, a Glide thumbnail
                        // loaded from the path, the mode icon and a delete icon. The action area
                        // is hidden because there is nothing to pause or retry.
                        File videoFile = new File(obj.getPath());
                        if (videoFile.exists()) {
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.progressText.setVisibility(View.VISIBLE);
                            viewHolder.progressStatus.setText(R.string.item_download_status_completed);
                            // The size is bytes divided by 1024 twice. A 5,242,880-byte file gives
                            // 5120, then 5.0 for the format string.
                            float videoFileSize = (float) videoFile.length() / (float) 1024;
                            viewHolder.progressText.setText(String.format(strFormat, videoFileSize / 1024));
                            viewHolder.actionLayout.setVisibility(View.GONE);
                            Glide.with(viewHolder.thumbnail.getContext()).load(obj.getPath()).into(viewHolder.thumbnail);
                            viewHolder.mode.setVisibility(View.VISIBLE);
                            viewHolder.mode.setImageResource(modeIconRes);
                            viewHolder.cancel.setVisibility(View.VISIBLE);
                            viewHolder.cancel.setImageResource(R.drawable.ic_delete_black_24dp);
                        } else {
                            // A missing file shows the file-not-found text, the empty size text, a
                            // retry action and a delete icon, with no thumbnail and no mode icon.
                            viewHolder.progressBar.setVisibility(View.GONE);
                            viewHolder.progressText.setVisibility(View.VISIBLE);
                            viewHolder.progressStatus.setText(R.string.item_download_status_file_not_found);
                            viewHolder.progressText.setText(R.string.item_download_size_format_null);
                            viewHolder.actionLayout.setVisibility(View.VISIBLE);
                            viewHolder.actionImage.setImageResource(R.drawable.ic_refresh_white_36dp);
                            viewHolder.actionText.setText(R.string.action_download_retry);
                            viewHolder.thumbnail.setImageResource(android.R.color.transparent);
                            viewHolder.mode.setVisibility(View.GONE);
                            viewHolder.cancel.setVisibility(View.VISIBLE);
                            viewHolder.cancel.setImageResource(R.drawable.ic_delete_black_24dp);
                        }
                        break;
                    }
                    // Statuses -1, -2, 3, 5 and 6 share one display: a determinate bar at the
                    // percent, the bytes so far in the same 1024*1024 units, a cleared thumbnail,
                    // a hidden mode icon and a clear icon. They differ only in status text and
                    // action. This one uses the error text with a retry action.
                    case -1: {
                        float progressSize = (float) sofar / (float) 1024;
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(progress);
                        viewHolder.progressBar.setIndeterminate(false);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.progressStatus.setText(R.string.item_download_status_error);
                        viewHolder.progressText.setText(String.format(strFormat, progressSize / 1024));
                        viewHolder.actionLayout.setVisibility(View.VISIBLE);
                        viewHolder.actionImage.setImageResource(R.drawable.ic_refresh_white_36dp);
                        viewHolder.actionText.setText(R.string.action_download_retry);
                        viewHolder.thumbnail.setImageResource(android.R.color.transparent);
                        viewHolder.mode.setVisibility(View.GONE);
                        viewHolder.mode.setImageResource(modeIconRes);
                        viewHolder.cancel.setVisibility(View.VISIBLE);
                        viewHolder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                        break;
                    }
                    // Uses the paused text, and the action offers resume with the refresh icon.
                    case -2: {
                        float f = (float) sofar / (float) 1024;
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(progress);
                        viewHolder.progressBar.setIndeterminate(false);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.progressStatus.setText(R.string.item_download_status_paused);
                        viewHolder.progressText.setText(String.format(strFormat, f / 1024));
                        viewHolder.actionLayout.setVisibility(View.VISIBLE);
                        viewHolder.actionImage.setImageResource(R.drawable.ic_refresh_white_36dp);
                        viewHolder.actionText.setText(R.string.action_download_resume);
                        viewHolder.thumbnail.setImageResource(android.R.color.transparent);
                        viewHolder.mode.setVisibility(View.GONE);
                        viewHolder.mode.setImageResource(modeIconRes);
                        viewHolder.cancel.setVisibility(View.VISIBLE);
                        viewHolder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                        break;
                    }
                    // No size is shown, so the bar turns indeterminate and the size text is
                    // hidden. The action offers pause.
                    case 1: {
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(progress);
                        viewHolder.progressBar.setIndeterminate(true);
                        viewHolder.progressStatus.setText(R.string.item_download_status_pending);
                        viewHolder.progressText.setVisibility(View.GONE);
                        viewHolder.progressText.setText(R.string.item_download_size_format_null);
                        viewHolder.actionLayout.setVisibility(View.VISIBLE);
                        viewHolder.actionImage.setImageResource(R.drawable.ic_pause_white_36dp);
                        viewHolder.actionText.setText(R.string.action_download_pause);
                        viewHolder.thumbnail.setImageResource(android.R.color.transparent);
                        viewHolder.mode.setVisibility(View.GONE);
                        viewHolder.mode.setImageResource(modeIconRes);
                        viewHolder.cancel.setVisibility(View.VISIBLE);
                        viewHolder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                        break;
                    }
                    // Uses the progress text, and the action offers pause.
                    case 3: {
                        float progressSize = (float) sofar / (float) 1024;
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(progress);
                        viewHolder.progressBar.setIndeterminate(false);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.progressStatus.setText(R.string.item_download_status_progress);
                        viewHolder.progressText.setText(String.format(strFormat, progressSize / 1024));
                        viewHolder.actionLayout.setVisibility(View.VISIBLE);
                        viewHolder.actionImage.setImageResource(R.drawable.ic_pause_white_36dp);
                        viewHolder.actionText.setText(R.string.action_download_pause);
                        viewHolder.thumbnail.setImageResource(android.R.color.transparent);
                        viewHolder.mode.setVisibility(View.GONE);
                        viewHolder.mode.setImageResource(modeIconRes);
                        viewHolder.cancel.setVisibility(View.VISIBLE);
                        viewHolder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                        break;
                    }
                    // Uses the retry text with a retry action. The views are set in a different
                    // order from the other cases but end in the same shared display.
                    case 5: {
                        viewHolder.progressStatus.setText(R.string.item_download_status_retry);
                        viewHolder.actionLayout.setVisibility(View.VISIBLE);
                        viewHolder.actionImage.setImageResource(R.drawable.ic_refresh_white_36dp);
                        viewHolder.actionText.setText(R.string.action_download_retry);
                        float progressSize = (float) sofar / (float) 1024;
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.progressText.setText(String.format(strFormat, progressSize / 1024));
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(progress);
                        viewHolder.progressBar.setIndeterminate(false);
                        viewHolder.thumbnail.setImageResource(android.R.color.transparent);
                        viewHolder.mode.setVisibility(View.GONE);
                        viewHolder.mode.setImageResource(modeIconRes);
                        viewHolder.cancel.setVisibility(View.VISIBLE);
                        viewHolder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                        break;
                    }
                    // Uses the started text, and the action offers pause.
                    case 6: {
                        float progressSize = (float) sofar / (float) 1024;
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setProgress(progress);
                        viewHolder.progressBar.setIndeterminate(false);
                        viewHolder.progressText.setVisibility(View.VISIBLE);
                        viewHolder.progressStatus.setText(R.string.item_download_status_started);
                        viewHolder.progressText.setText(String.format(strFormat, progressSize / 1024));
                        viewHolder.actionLayout.setVisibility(View.VISIBLE);
                        viewHolder.actionImage.setImageResource(R.drawable.ic_pause_white_36dp);
                        viewHolder.actionText.setText(R.string.action_download_pause);
                        viewHolder.thumbnail.setImageResource(android.R.color.transparent);
                        viewHolder.mode.setVisibility(View.GONE);
                        viewHolder.mode.setImageResource(modeIconRes);
                        viewHolder.cancel.setVisibility(View.VISIBLE);
                        viewHolder.cancel.setImageResource(R.drawable.ic_clear_black_24dp);
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * The download's id serves as the row id. RecyclerView uses it only when stable ids are turned
     * on.
     */
    @Override
    public final long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }


    public static class VideoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ItemClickListener clickListener;

        @Bind(R.id.item_clip_local_title)
        TextView contentTitle;

        @Bind(R.id.item_clip_download_action) View actionLayout;
        @Bind(R.id.item_clip_download_action_icon) ImageView actionImage;
        @Bind(R.id.item_clip_download_action_status) TextView actionText;

        @Bind(R.id.item_clip_local_mode) ImageView mode;
        @Bind(R.id.item_clip_local_cancel) ImageView cancel;
        @Bind(R.id.item_clip_local_status_title) TextView progressStatus;
        @Bind(R.id.item_clip_local_downloadprogress) ProgressBar progressBar;
        @Bind(R.id.item_clip_local_progress_title) TextView progressText;
        @Bind(R.id.item_clip_local_images) ImageView thumbnail;

        /**
         * ButterKnife.bind must run before the lines below, which use the bound views. The bar's
         * max of 100 matches the percent computed in onBindViewHolder, and the secondary progress
         * always fills the bar.
         */
        VideoItemViewHolder(View itemView, ItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            ButterKnife.bind(this, itemView);

            progressBar.setMax(100);
            progressBar.setSecondaryProgress(100);
            // The row, action area, mode icon and cancel icon all share this holder as their click
            // listener, so onClick gets the tapped view to tell them apart.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            actionLayout.setOnClickListener(this);
            mode.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }

        /**
         * getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is being removed
         * or the data changed before the next layout. The listener gets that value as it is.
         */
        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onItemClick(v, getAdapterPosition());
            }
        }

        /**
         * With a listener set, the method returns true, consuming the long press without calling
         * the listener. With no listener it returns false, so the press counts as not handled.
         */
        @Override
        public boolean onLongClick(View v) {
            boolean callback = false;
            if (clickListener != null) {
                getAdapterPosition();
                callback = true;
            }
            return callback;
        }
    }
}
