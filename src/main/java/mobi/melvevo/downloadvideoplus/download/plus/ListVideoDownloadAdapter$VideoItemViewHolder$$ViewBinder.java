/*
 * Connects a VideoItemViewHolder's fields to the views of an inflated download row through
 * ButterKnife. bind looks up each view by id in source and stores it, cast to the field's type, in
 * the matching field of target, and unbind sets every field back to null. The string passed with
 * each lookup names the field, so a failed lookup or cast reports which field it concerned. Each
 * id and field here pairs with an @Bind annotation on VideoItemViewHolder, so the two lists have
 * to change together.
 */
package mobi.melvevo.downloadvideoplus.download.plus;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import mobi.melvevo.downloadvideopro.R;

public class ListVideoDownloadAdapter$VideoItemViewHolder$$ViewBinder<T extends ListVideoDownloadAdapter.VideoItemViewHolder>
        implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws instead of returning null when source lacks the id, so every one of
     * these views must exist in the row layout. castView then fails if the view found is not of
     * the field's type.
     */
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.contentTitle = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.item_clip_local_title, "field 'contentTitle'"), R.id.item_clip_local_title, "field 'contentTitle'");
        // actionLayout is declared as a plain View, so it needs only the lookup and no cast check.
        target.actionLayout = (View) finder.findRequiredView(source, R.id.item_clip_download_action, "field 'actionLayout'");
        target.actionImage = (ImageView) finder.castView((View) finder.findRequiredView(source,
                R.id.item_clip_download_action_icon, "field 'actionImage'"), R.id.item_clip_download_action_icon
                , "field 'actionImage'");
        target.actionText = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.item_clip_download_action_status, "field 'actionText'"), R.id.item_clip_download_action_status,
                "field 'actionText'");
        target.mode = (ImageView) finder.castView((View) finder.findRequiredView(source,
                R.id.item_clip_local_mode, "field 'mode'"), R.id.item_clip_local_mode, "field 'mode'");
        target.cancel = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.item_clip_local_cancel,
                "field 'cancel'"), R.id.item_clip_local_cancel, "field 'cancel'");
        target.progressStatus = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.item_clip_local_status_title, "field 'progressStatus'"), R.id.item_clip_local_status_title,
                "field 'progressStatus'");
        target.progressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source,
                R.id.item_clip_local_downloadprogress, "field 'progressBar'"), R.id.item_clip_local_downloadprogress,
                "field 'progressBar'");
        target.progressText = (TextView) finder.castView((View) finder.findRequiredView(source,
                R.id.item_clip_local_progress_title, "field 'progressText'"), R.id.item_clip_local_progress_title,
                "field 'progressText'");
        target.thumbnail = (ImageView) finder.castView((View) finder.findRequiredView(source,
                R.id.item_clip_local_images, "field 'thumbnail'"), R.id.item_clip_local_images, "field 'thumbnail'");
    }

    /**
     * Nulls all ten fields so the holder no longer refers to the row's views.
     */
    @Override
    public void unbind(T target) {
        target.contentTitle = null;
        target.actionLayout = null;
        target.actionImage = null;
        target.actionText = null;
        target.mode = null;
        target.cancel = null;
        target.progressStatus = null;
        target.progressBar = null;
        target.progressText = null;
        target.thumbnail = null;
    }
}
