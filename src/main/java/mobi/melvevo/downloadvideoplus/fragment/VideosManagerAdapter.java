/*
 * Feeds the download list: rows come from DownloadDatabase records of the current mode, and each
 * row's status and bytes so far are read from FileDownloader by download id when the row is bound.
 * The items list is the shared state. syncData replaces it with a fresh query, while addItem and
 * removeItem edit it in place and then send the matching RecyclerView notification. Mode 1 is kept
 * only after allowPrivate has been called.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.List;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.download.plus.DownloadDatabase;
import mobi.melvevo.downloadvideoplus.model.ItemDownload;
import mobi.melvevo.downloadvideoplus.util.FileUtils;
import mobi.melvevo.downloadvideoplus.view.ItemClickListener;
import mobi.melvevo.downloadvideopro.R;

public final class VideosManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Handed to each holder when it is created, so a later setListener call does not reach holders
     * that already exist.
     */
    private ItemClickListener listener;
    private Context context;
    private DownloadDatabase downloadDatabase;
    private int mode = 0; // 0 - normal, 1 - private
    /**
     * Gate for mode 1; only allowPrivate sets it, and nothing in this class clears it.
     */
    private boolean privateAllowed = false;
    private List<ItemDownload> items;

    public VideosManagerAdapter(Context context) {
        this.context = context;
        //Setup Download Manager
        downloadDatabase = BrowserApp.getInstance().downloadDatabase;
        items = downloadDatabase.getDownloadsByMode(mode);
    }

    // true once at least three items have completed: status -3, or 0 once the downloader has
    // let go of the completed download
    public boolean hasCompletedItems() {
        // Fewer than three records return false without asking the downloader; otherwise the scan
        // stops at the third match. For statuses 3, -3, 0, 1, -3, matches fall at indexes 1, 2 and
        // 4, giving true at index 4.
        if (items != null && items.size() >= 3) {
            int index = 0;
            int count = 0;
            while (index < items.size()) {
                int status = FileDownloader.getImpl().getStatusIgnoreCompleted(items.get(index).getId());
                if (status == -3 || status == 0) {
                    count++;
                    if (count >= 3) {
                        return true;
                    }
                }
                index++;
            }
        }
        return false;
    }

    /**
     * setMode alone reloads nothing, so this call is what applies a mode change.
     */
    synchronized public void syncData() {
        // check mode
        if (mode == 1 && !privateAllowed) {
            mode = 0;
        }
        items = downloadDatabase.getDownloadsByMode(mode);
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public ItemDownload getItem(int position) {
        // Out-of-range positions, such as -1 from a holder with no adapter position, give null
        // instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself; parent is
        // still passed so layout params resolve.
        View view = inflater.inflate(R.layout.item_download, parent, false);
        return new VideoItemViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VideoItemViewHolder holder = (VideoItemViewHolder) viewHolder;
        ItemDownload bean = items.get(position);

        int status = FileDownloader.getImpl().getStatusIgnoreCompleted(bean.getId());
        long sofar = FileDownloader.getImpl().getSoFar(bean.getId());
        long total = bean.getSize();

        String downloaded = FileUtils.formatSize(sofar);
        String sizeTxt = FileUtils.formatSize(total);
        // A total of 0 gives 0 percent instead of dividing by zero; with 25 MB of 100 MB, the
        // calculation gives 25. The product is computed as a long before the cast to int.
        int percent = (total == 0) ? 0 : (int) (sofar * 100 / total);

        holder.title.setText(bean.getName());
        // status codes reported by the file downloader
        switch (status) {
            // These four show the row as completed. Statuses -2 and -1 show pending with a play
            // icon, 3 shows progress with a pause icon, and 1, 5 and 6 show pending with a pause
            // icon; any other value changes only the title.
            case -4:
            case -3:
            case 0:
            case 4:
                holder.thumbnail.setVisibility(View.VISIBLE);
                holder.progress.setVisibility(View.GONE);
                holder.status.setText(R.string.item_download_status_completed);
                holder.size.setText(sizeTxt);

                holder.action.setVisibility(View.GONE);
                holder.cancel.setVisibility(View.GONE);
                holder.option.setVisibility(View.VISIBLE);
                File videoFile = new File(bean.getPath());
                // The thumbnail is loaded only when the file at the item's path exists; otherwise a
                // recycled row's earlier thumbnail is cleared.
                if (videoFile.exists()) {
                    Glide.with(holder.thumbnail.getContext()).load(bean.getPath()).into(holder.thumbnail);
                } else {
                    Glide.clear(holder.thumbnail);
                    holder.thumbnail.setImageResource(android.R.color.transparent);
                }
                break;
            case -2:
            case -1:
                holder.thumbnail.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.status.setText(R.string.item_download_status_pending);
                holder.size.setText(downloaded + "/" + sizeTxt);

                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                holder.cancel.setVisibility(View.VISIBLE);
                holder.option.setVisibility(View.GONE);
                break;
            case 3:
                holder.thumbnail.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setProgress(percent);
                holder.status.setText(R.string.item_download_status_progress);
                holder.size.setText(downloaded + "/" + sizeTxt);

                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_pause_black_24dp);
                holder.cancel.setVisibility(View.VISIBLE);
                holder.option.setVisibility(View.GONE);
                break;
            case 1:
            case 5:
            case 6:
                holder.thumbnail.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                holder.status.setText(R.string.item_download_status_pending);
                holder.progress.setProgress(percent);
                holder.size.setText(downloaded + "/" + sizeTxt);

                holder.action.setVisibility(View.VISIBLE);
                holder.action.setImageResource(R.drawable.ic_pause_black_24dp);
                holder.cancel.setVisibility(View.VISIBLE);
                holder.option.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isPrivateAllowed() {
        return privateAllowed;
    }

    public void allowPrivate() {
        privateAllowed = true;
    }

    public int indexOfId(int id) {
        // Linear scan that returns the first match, or -1 when the id is absent.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Add new Item to list and notify list changer
     *
     * @param id Item ID
     */
    public void addItem(int id) {
        // The record is added only if it is not yet listed, exists in the database and belongs to
        // the current mode; otherwise nothing changes and nothing is notified.
        ItemDownload item = downloadDatabase.getDownload(id);
        int index = indexOfId(id);
        if (index < 0 && item != null && item.getMode() == mode) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.add(0, item); // add new item to first Array
            // notify list changer
            if (items.size() == 1) { // it is first item.
                notifyDataSetChanged();
            } else {
                // Inserting at 0 shifts every existing row down by one, which this range
                // notification tells RecyclerView.
                notifyItemRangeInserted(0, 1);
            }
        }
    }

    /**
     * Remove Item from list
     *
     * @param id Item ID
     */
    public void removeItem(int id) {
        // An absent id is ignored; the index found before removal is the one reported to
        // RecyclerView.
        int index = indexOfId(id);
        if (index >= 0) {
            items.remove(index);
            // notify list changer
            notifyItemRemoved(index);
        }
    }

    /**
     * The row, action, cancel and option views all share onClick, so the listener tells them apart
     * by the view it receives.
     */
    public static class VideoItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @Bind(R.id.item_download_thumbnail) ImageView thumbnail;
        @Bind(R.id.item_download_title) TextView title;
        @Bind(R.id.item_download_progress) ProgressBar progress;
        @Bind(R.id.item_download_status) TextView status;
        @Bind(R.id.item_download_size) TextView size;
        @Bind(R.id.item_download_action) ImageView action;
        @Bind(R.id.item_download_cancel) ImageView cancel;
        @Bind(R.id.item_download_option) ImageView option;

        ItemClickListener listener;

        VideoItemViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            this.listener = listener;

            // Binding must come before the listener calls below, which use the bound action,
            // cancel and option views.
            ButterKnife.bind(this, itemView);

            // set listeners
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            action.setOnClickListener(this);
            cancel.setOnClickListener(this);
            option.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can be -1 (RecyclerView.NO_POSITION) while the row's position
                // is pending; getItem returns null for it.
                listener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // A long press is consumed whenever a listener is set, without calling it; with no
            // listener, returning false passes the press on.
            if (listener != null) {
                getAdapterPosition();
                return true;
            }
            return false;
        }
    }

}
