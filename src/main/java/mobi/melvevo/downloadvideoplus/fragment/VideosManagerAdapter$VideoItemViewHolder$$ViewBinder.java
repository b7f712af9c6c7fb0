/*
 * Binds the eight child views of a download row into a VideoItemViewHolder's fields, then clears
 * them again. bind looks up each view by id with findRequiredView, and castView converts it to the
 * field's type. The quoted field name is used in the error ButterKnife raises when a view is
 * missing or of the wrong type. unbind sets every field back to null, so the holder stops
 * referring to the row's views.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import android.view.View;

import butterknife.ButterKnife;

import mobi.melvevo.downloadvideopro.R;

public class VideosManagerAdapter$VideoItemViewHolder$$ViewBinder<T extends VideosManagerAdapter.VideoItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, in the same order as the holder's field declarations.
    View view;
    view = finder.findRequiredView(source, R.id.item_download_thumbnail, "field 'thumbnail'");
    target.thumbnail = finder.castView(view, R.id.item_download_thumbnail, "field 'thumbnail'");
    view = finder.findRequiredView(source, R.id.item_download_title, "field 'title'");
    target.title = finder.castView(view, R.id.item_download_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.item_download_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.item_download_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.item_download_status, "field 'status'");
    target.status = finder.castView(view, R.id.item_download_status, "field 'status'");
    view = finder.findRequiredView(source, R.id.item_download_size, "field 'size'");
    target.size = finder.castView(view, R.id.item_download_size, "field 'size'");
    view = finder.findRequiredView(source, R.id.item_download_action, "field 'action'");
    target.action = finder.castView(view, R.id.item_download_action, "field 'action'");
    view = finder.findRequiredView(source, R.id.item_download_cancel, "field 'cancel'");
    target.cancel = finder.castView(view, R.id.item_download_cancel, "field 'cancel'");
    view = finder.findRequiredView(source, R.id.item_download_option, "field 'option'");
    target.option = finder.castView(view, R.id.item_download_option, "field 'option'");
  }

  @Override
  public void unbind(T target) {
    target.thumbnail = null;
    target.title = null;
    target.progress = null;
    target.status = null;
    target.size = null;
    target.action = null;
    target.cancel = null;
    target.option = null;
  }
}
