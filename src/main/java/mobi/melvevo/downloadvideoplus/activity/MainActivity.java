package mobi.melvevo.downloadvideoplus.activity;

/**
 * The launcher: the browser screen. The download notifications open it too.
 */
public class MainActivity extends BrowserActivity {
}
