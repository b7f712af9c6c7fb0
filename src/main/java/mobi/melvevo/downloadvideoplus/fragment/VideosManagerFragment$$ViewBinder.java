/*
 * Binds the fragment's layout views to its fields and wires the tip close button, then clears
 * those fields again on unbind. bind looks up each view by resource ID through the finder, casts
 * it to the field's type where the field is more specific than View, and assigns it. The
 * description string names the field or method in any error the finder reports for a missing view.
 * unbind nulls the same eight fields, so the fragment keeps no view references once its view is
 * gone.
 */
package mobi.melvevo.downloadvideoplus.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import mobi.melvevo.downloadvideopro.R;

public class VideosManagerFragment$$ViewBinder<T extends VideosManagerFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipe_layout, "field 'refreshLayout'");
        target.refreshLayout = finder.castView(view, R.id.swipe_layout, "field 'refreshLayout'");
        view = finder.findRequiredView(source, R.id.list_video, "field 'listVideos'");
        target.listVideos = finder.castView(view, R.id.list_video, "field 'listVideos'");
        view = finder.findRequiredView(source, R.id.list_empty, "field 'emptyView'");
        target.emptyView = finder.castView(view, R.id.list_empty, "field 'emptyView'");
        view = finder.findRequiredView(source, R.id.video_mode, "field 'videoMode'");
        target.videoMode = finder.castView(view, R.id.video_mode, "field 'videoMode'");
        // tipLayout and tipActionView are declared as plain View, so the found view is assigned
        // without a cast.
        view = finder.findRequiredView(source, R.id.video_manager_tips, "field 'tipLayout'");
        target.tipLayout = view;
        view = finder.findRequiredView(source, R.id.video_manager_tips_title, "field 'tipActionView'");
        target.tipActionView = view;
        view = finder.findRequiredView(source, R.id.ad_banner_videos_manager_panel, "field 'gNativeAd'");
        target.gNativeAd = finder.castView(view, R.id.ad_banner_videos_manager_panel, "field 'gNativeAd'");
        view = finder.findRequiredView(source, R.id.fan_native_videos_manager_layout, "field 'fNativeAdLayout'");
        target.fNativeAdLayout = finder.castView(view, R.id.fan_native_videos_manager_layout, "field 'fNativeAdLayout'");
        // The close button is found only to attach a listener, and the debouncing listener from
        // ButterKnife keeps clicks in quick succession from each calling onTip.
        view = finder.findRequiredView(source, R.id.video_manager_tips_close, "method 'onTip'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onTip(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only field references are dropped here; the close button's listener stays on that view.
        target.refreshLayout = null;
        target.listVideos = null;
        target.emptyView = null;
        target.videoMode = null;
        target.tipLayout = null;
        target.tipActionView = null;
        target.gNativeAd = null;
        target.fNativeAdLayout = null;
    }
}
