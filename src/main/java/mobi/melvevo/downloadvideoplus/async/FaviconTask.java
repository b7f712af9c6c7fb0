package mobi.melvevo.downloadvideoplus.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideoplus.database.BookmarkItem;
import mobi.melvevo.downloadvideoplus.util.UiUtils;

/**
 * Loads a bookmark's favicon (http(s)://host[:port]/favicon.ico) and shows it. Icons are cached
 * as PNG files in the app's cache directory, one per host, so each host is fetched once. When no
 * icon can be had, the default icon is used.
 */
public class FaviconTask extends AsyncTask<Void, Void, Bitmap> {

    private static final int TIMEOUT_MS = 10000;

    private final ImageView imageView;
    private final BookmarkItem item;
    private final Bitmap defaultIcon;
    private final BrowserApp app;

    public FaviconTask(ImageView imageView, BookmarkItem item, Bitmap defaultIcon, BrowserApp app) {
        this.imageView = imageView;
        this.item = item;
        this.defaultIcon = defaultIcon;
        this.app = app;
        // A recycled row may show another bookmark by the time the icon arrives; the tag tells.
        imageView.setTag(item);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Uri uri = Uri.parse(item.getUrl());
        String host = uri.getHost();
        if (host == null || host.isEmpty()) {
            return defaultIcon;
        }
        File cacheFile = new File(app.getCacheDir(), "favicon-" + host + ".png");
        if (cacheFile.exists()) {
            Bitmap cached = BitmapFactory.decodeFile(cacheFile.getPath());
            if (cached != null) {
                return cached;
            }
        }
        String scheme = "https".equals(uri.getScheme()) ? "https" : "http";
        Bitmap icon = download(scheme + "://" + uri.getEncodedAuthority() + "/favicon.ico");
        if (icon == null) {
            return defaultIcon;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile);
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // not cached this time; it is fetched again next time
        } finally {
            UiUtils.closeQuietly(out);
        }
        return icon;
    }

    private static Bitmap download(String iconUrl) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(iconUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            UiUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        item.setBitmap(bitmap);
        if (imageView.getTag() == item) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
