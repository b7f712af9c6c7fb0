/*
 * Fetches a web page on the shared IO executor and shows its title and plain text. fetch downloads
 * the HTML in the charset the server names, and extractTitle and extractText reduce it with
 * regular expressions, both using unescape for entities. The result is posted back to the UI
 * thread, where a failed fetch shows a failure message instead.
 */
package mobi.melvevo.downloadvideoplus.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideoplus.app.BrowserApp;
import mobi.melvevo.downloadvideopro.R;

/**
 * Reading mode: shows the title and the plain text of the page at the "ReadingUrl" extra.
 */
public class ReadingActivity extends AppCompatActivity {

    /**
     * DOTALL lets a title span lines, and the reluctant group stops at the first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Example: "text/html; charset=ISO-8859-1" gives ISO-8859-1; fetch strips the quotes from a
     * quoted value.
     */
    private static final Pattern CHARSET = Pattern.compile("charset=([^;\\s]+)", Pattern.CASE_INSENSITIVE);

    private TextView titleView;
    private TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);
        titleView = findViewById(R.id.reading_title);
        textView = findViewById(R.id.reading_text);

        final String url = getIntent().getStringExtra("ReadingUrl");
        BrowserApp.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // A failed fetch is logged and leaves html null, which the UI step shows as a
                // failure.
                String html = null;
                try {
                    html = fetch(url);
                } catch (IOException e) {
                    ActivityHelper.log("ReadingActivity", e);
                }
                final String page = html;
                // Views may only be touched on the UI thread, so the result is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (page == null) {
                            textView.setText(R.string.reading_failed);
                        } else {
                            titleView.setText(extractTitle(page));
                            textView.setText(extractText(page));
                        }
                    }
                });
            }
        });
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // UTF-8 is used when the server names no charset.
            String charset = "UTF-8";
            String type = connection.getContentType();
            if (type != null) {
                Matcher matcher = CHARSET.matcher(type);
                if (matcher.find()) {
                    charset = matcher.group(1).replace("\"", "");
                }
            }
            InputStream stream = connection.getInputStream();
            Reader reader = new InputStreamReader(stream, charset);
            StringBuilder html = new StringBuilder();
            char[] buffer = new char[8192];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                html.append(buffer, 0, count);
            }
            reader.close();
            return html.toString();
        } finally {
            // Runs whether the read succeeded or threw.
            connection.disconnect();
        }
    }

    /**
     * The text of the page's title element, or "" when it has none.
     */
    static String extractTitle(String html) {
        Matcher matcher = TITLE.matcher(html);
        if (!matcher.find()) {
            return "";
        }
        // Example: "<title>  Tom &amp;\n Jerry </title>" gives "Tom & Jerry".
        return unescape(matcher.group(1).replaceAll("\\s+", " ")).trim();
    }

    /**
     * The page's readable text: the head, scripts, styles, comments and tags go; runs of white
     * space become one space, and paragraphs, headings, list items and line breaks end a line;
     * entities are unescaped.
     */
    static String extractText(String html) {
        // Order matters. Comments and head, script, style and noscript blocks go first, so their
        // contents never reach the text. White space is collapsed before block ends become
        // newlines, so only those newlines split lines. Remaining tags are stripped last.
        String text = html
                .replaceAll("(?is)<!--.*?-->", "")
                .replaceAll("(?is)<(head|script|style|noscript)\\b.*?</\\1\\s*>", "")
                .replaceAll("\\s+", " ")
                .replaceAll("(?i)<br\\s*/?>|</(p|div|h[1-6]|li|tr|blockquote|pre)\\s*>", "\n")
                .replaceAll("<[^>]*>", "");
        // Entities are unescaped only after the tags are gone, so "&lt;b&gt;" shows as "<b>"
        // instead of being removed as a tag.
        text = unescape(text);
        StringBuilder result = new StringBuilder();
        // Each non-empty trimmed line becomes a paragraph followed by a blank line, and the
        // trailing blank line is trimmed at the end.
        for (String line : text.split("\n")) {
            line = line.trim();
            if (!line.isEmpty()) {
                result.append(line).append("\n\n");
            }
        }
        return result.toString().trim();
    }

    private static String unescape(String text) {
        // Decimal numeric entities are decoded first, e.g. "&#65;" becomes "A".
        Matcher matcher = Pattern.compile("&#(\\d{1,5});").matcher(text);
        StringBuffer decoded = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps a decoded "$" (from "&#36;") or backslash from being read as
            // a group reference.
            matcher.appendReplacement(decoded, Matcher.quoteReplacement(
                    new String(Character.toChars(Integer.parseInt(matcher.group(1))))));
        }
        matcher.appendTail(decoded);
        // &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" and not "<".
        return decoded.toString()
                .replace("&nbsp;", " ")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&quot;", "\"")
                .replace("&#39;", "'")
                .replace("&apos;", "'")
                .replace("&amp;", "&");
    }
}
