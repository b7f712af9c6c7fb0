/*
 * Shows a list of download links, each row with its URL, formatted size and a radio button, and
 * keeps one row selected. The selection is a single index that starts at 0. A tap on any row calls
 * setSelectedPosition, which redraws the list so the radio buttons follow the index.
 * getSelectedItem reads the item at that index.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import mobi.melvevo.downloadvideoplus.util.FileUtils;
import mobi.melvevo.downloadvideopro.R;

public final class DownloadLinkAdapter extends ArrayAdapter<TempDownloadDetail> {

    /**
     * Index of the checked row, so the first link is selected before any tap. On an empty list
     * getSelectedItem still reads index 0, and the list lookup throws.
     */
    private int selectedPosition = 0;

    public DownloadLinkAdapter(Context context, List<TempDownloadDetail> links) {
        super(context, R.layout.item_download_link, links);
    }

    public final TempDownloadDetail getSelectedItem() {
        return getItem(this.selectedPosition);
    }

    /**
     * Tapping the already selected row does nothing. Any other tap makes notifyDataSetChanged
     * rebind every visible row, so the old row unchecks and the new one checks.
     */
    public final void setSelectedPosition(int position) {
        if (position != this.selectedPosition) {
            this.selectedPosition = position;
            this.notifyDataSetChanged();
        }

    }

    /**
     * A recycled row is reused with the ItemViewHolder stored as its tag, and a new row is
     * inflated and tagged otherwise. The click listener is set again on every call because a
     * recycled row may now show a different position.
     */
    public final View getView(final int position, View view, ViewGroup parent) {
       LayoutInflater inflater = LayoutInflater.from(parent.getContext());
       TempDownloadDetail item = this.getItem(position);
       DownloadLinkAdapter.ItemViewHolder holder;
       if (view == null) {
          view = inflater.inflate(R.layout.item_download_link, parent, false);
          holder = new DownloadLinkAdapter.ItemViewHolder();
          holder.urlText = (TextView)view.findViewById(R.id.item_url);
          holder.sizeText = (TextView)view.findViewById(R.id.item_size);
          holder.divider = view.findViewById(R.id.item_divider);
          holder.checkBox = (RadioButton)view.findViewById(R.id.item_check);
          view.setTag(holder);
       } else {
          holder = (DownloadLinkAdapter.ItemViewHolder)view.getTag();
       }

        view.setOnClickListener(new View.OnClickListener() {
           public final void onClick(View clicked) {
              DownloadLinkAdapter.this.setSelectedPosition(position);
           }
        });
       holder.urlText.setText(item.url);
       holder.sizeText.setText(FileUtils.formatSize(item.size));
       // Both branches are needed, because a recycled row can still be checked from the position
       // it showed before.
       if (position == this.selectedPosition) {
          holder.checkBox.setChecked(true);
       } else {
          holder.checkBox.setChecked(false);
       }

       if (position == this.getCount() - 1) {
          // Only the last row hides its divider.
          holder.divider.setVisibility(View.GONE);
       } else {
          holder.divider.setVisibility(View.VISIBLE);
       }

       return view;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById.
     */
    public static final class ItemViewHolder {
        public TextView urlText;
        public TextView sizeText;
        public RadioButton checkBox;
        public View divider;
    }
}
