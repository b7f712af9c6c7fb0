package mobi.melvevo.downloadvideoplus.fragment.animation;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * Tab list item animator used when the drawer shows tabs in the horizontal style.
 */
public class HorizontalItemAnimator extends DefaultItemAnimator {
}
