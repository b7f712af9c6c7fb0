package mobi.melvevo.downloadvideoplus.view;

import android.view.View;

/**
 * Called by the list adapters when a row, or a view within a row, is clicked.
 */
public interface ItemClickListener {
    void onItemClick(View view, int position);
}
