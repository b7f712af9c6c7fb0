/*
 * Builds MainActivity through Robolectric's full lifecycle and checks that it opens with one home
 * tab rendered in a WebView and a fragment attached in each drawer. It then dumps the window's
 * visible text and renders the window into a PNG file. The capture depends on setup() having
 * measured and laid out the decor view, because the bitmap takes that view's width and height, and
 * Bitmap.createBitmap throws when either is zero.
 */
package mobi.melvevo.downloadvideoplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import mobi.melvevo.downloadvideoplus.fragment.TabsBookmarksFragment;
import mobi.melvevo.downloadvideoplus.fragment.VideosManagerFragment;
import mobi.melvevo.downloadvideopro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: MainActivity under Robolectric. Prints the texts of the screen it shows and saves
 * a PNG of it to target/main-activity.png (README's start command runs this test alone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startsWithBrowserAndBothDrawers() throws Exception {
        // setup() drives create, start, post-create, resume and visible, so the view tree exists
        // and is laid out before any lookup below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(1, activity.getTabsManager().size());
        assertEquals("about:home", activity.getTabsManager().getCurrentTab().getUrl());
        // Only the first child of the content container is checked, so anything placed before the
        // WebView at index 0 fails this assertion.
        ViewGroup content = activity.findViewById(R.id.browser_content);
        assertTrue(content.getChildAt(0) instanceof WebView);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.left_drawer) instanceof TabsBookmarksFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.right_drawer) instanceof VideosManagerFragment);

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-activity.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect, and the
            // try-with-resources closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file itself is passed when it exists and null otherwise, so assertNotNull fails
        // exactly when no PNG was written.
        assertNotNull(png.exists() ? png : null);
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first and prints every non-empty TextView, including subclasses such as
     * Button, under its simple class name. Returning early at a non-visible view also skips its
     * whole subtree, so text inside INVISIBLE or GONE containers is never printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
