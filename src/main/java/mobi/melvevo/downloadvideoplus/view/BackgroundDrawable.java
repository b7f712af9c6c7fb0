package mobi.melvevo.downloadvideoplus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;

import mobi.melvevo.downloadvideopro.R;

/**
 * A tab row's background: a transition from transparent (a background tab) to the selected
 * tab colour (the foreground tab). A transition runs only when it changes the row's state, so
 * a row bound again keeps its colour.
 */
public class BackgroundDrawable extends TransitionDrawable {

    private boolean selected;

    public BackgroundDrawable(Context context) {
        super(new Drawable[]{
                new ColorDrawable(Color.TRANSPARENT),
                new ColorDrawable(ContextCompat.getColor(context, R.color.selected_tab_background))
        });
    }

    @Override
    public void startTransition(int durationMillis) {
        if (!selected) {
            super.startTransition(durationMillis);
        }
        selected = true;
    }

    @Override
    public void reverseTransition(int duration) {
        if (selected) {
            super.reverseTransition(duration);
        }
        selected = false;
    }
}
