/*
 * Checks, under Robolectric, what callers of FacebookHelper and FileUtils get back: the Facebook
 * link chosen by whether the app is installed, text read from a stream, a file moved to a new
 * path, a Bundle saved and loaded once, and a tree URI turned into a file path. Every test uses
 * the one Application for its package manager, files and cache folders and storage manager.
 */
package mobi.melvevo.downloadvideoplus.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The public helpers of FacebookHelper and FileUtils, from a caller's side. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void facebookUrlIsTheAppLinkOnlyWhenTheAppIsInstalled() {
        // Nothing is installed yet, so the fallback page URL is expected.
        assertEquals(FacebookHelper.facebookPageUrl, FacebookHelper.getFacebookUrl(app));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals("fb://page/" + FacebookHelper.facebookPageId, FacebookHelper.getFacebookUrl(app));
    }

    @Test
    public void readTextJoinsLinesWithoutBreaks() throws Exception {
        // Both \n and \r\n endings are dropped and the trailing newline adds nothing, so
        // "one\ntwo\r\nthree\n" reads as "onetwothree".
        assertEquals("onetwothree", FileUtils.readText(new ByteArrayInputStream("one\ntwo\r\nthree\n".getBytes()), "UTF-8"));
    }

    @Test
    public void copyFileMovesTheFile() throws Exception {
        File source = new File(app.getFilesDir(), "a.mp4");
        Files.write(source.toPath(), "video".getBytes());
        File target = new File(app.getCacheDir(), "b.mp4");
        // Pre-filling the target with "old" shows that its content is overwritten.
        Files.write(target.toPath(), "old".getBytes());
        assertTrue(FileUtils.copyFile(source.getPath(), target.getPath()));
        assertFalse(source.exists());
        assertEquals("video", new String(Files.readAllBytes(target.toPath())));
        // The source is gone after the first call, so a second call reports false.
        assertFalse(FileUtils.copyFile(source.getPath(), target.getPath()));
    }

    @Test
    public void savedBundleComesBackOnceAndItsFileIsGone() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("URLS", new java.util.ArrayList<>(java.util.Arrays.asList("http://a.example/", "about:blank")));
        FileUtils.saveBundle(app, bundle, "SAVED");
        File file = new File(app.getFilesDir(), "SAVED");
        // The file may appear only after saveBundle returns, so this polls every 20 ms for up to
        // 5000 ms.
        for (long end = System.currentTimeMillis() + 5000; !file.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        // A file that exists may still be mid-write, so this gives the write a moment to finish.
        Thread.sleep(100);
        assertEquals(bundle.getStringArrayList("URLS"), FileUtils.loadBundle(app, "SAVED").getStringArrayList("URLS"));
        // Loading consumes the file, so a second load finds nothing and returns null.
        assertFalse(file.exists());
        assertNull(FileUtils.loadBundle(app, "SAVED"));
    }

    @Test
    public void treeUriBecomesAPath() {
        // The primary volume's root is registered so that the "primary" prefix of the document id
        // resolves to /storage/emulated/0.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                new File("/storage/emulated/0"), "Internal", Process.myUserHandle(), "mounted").setIsPrimary(true).build());
        // The document id "primary:Movies/Clips" splits into the volume "primary" and the relative
        // path Movies/Clips, which is joined to that root.
        Uri uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Movies/Clips");
        assertEquals("/storage/emulated/0/Movies/Clips", FileUtils.getPathFromTreeUri(app, uri));
        assertNull(FileUtils.getPathFromTreeUri(app, null));
    }
}
