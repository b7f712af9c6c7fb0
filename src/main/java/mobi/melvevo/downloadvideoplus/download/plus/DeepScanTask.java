package mobi.melvevo.downloadvideoplus.download.plus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Html;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import mobi.melvevo.downloadvideoplus.app.ActivityHelper;
import mobi.melvevo.downloadvideopro.R;

/**
 * Probes candidate links with HEAD requests and keeps those answering with a video content type.
 * Only mode 1 shows a progress dialog, and dismissing it cancels the scan.
 */
public class DeepScanTask extends AsyncTask<String,Integer,ArrayList<TempDownloadDetail>>{
    int mode;
    ArrayList<TempDownloadDetail> results = new ArrayList<TempDownloadDetail>();
    ProgressDialog progressDialog;

    Activity activity;

    /**
     * Written on the UI thread and read by the background loop, hence volatile.
     */
    private volatile boolean cancelled = false;
    private volatile boolean finished = false;

    public DeepScanTask(final Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;

        if(this.mode == 1) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // A dismiss after a full pass is ignored. Before that, cancel(true) keeps
                    // AsyncTask from calling onPostExecute, so a copy of the partial results is
                    // finished here: a probe still running may add to the list afterwards.
                    if (!finished) {
                        cancelled = true;
                        DeepScanTask.this.cancel(true);
                        finishWith(new ArrayList<TempDownloadDetail>(results));
                    }
                }
            });
        }
    }

    protected void onPreExecute()
    {
        if(progressDialog != null)
        {
            progressDialog.setMessage(Html.fromHtml(activity.getResources().getString(R.string.deep_scan_processing, 0 ) ) );
            progressDialog.show();
        }
    }

    protected ArrayList<TempDownloadDetail> doInBackground(String... url)
    {
        // Probe every link, starting from the last one
        finished = false;

        for (int i = url.length-1; i >= 0; i--) {
            TempDownloadDetail d = probeLink(url[i]);

            if (d != null) {
                // Links with a known url or length are skipped
                boolean found = false;

                for(TempDownloadDetail dl : results)
                {
                    // A link is a duplicate if its url or its known length matches a kept one. Two
                    // links with equal length keep only the first; unknown lengths (-1) never match.
                    if(d.url.equals(dl.url) || (d.size >= 0 && d.size == dl.size))
                    {
                        found = true;
                    }
                }

                if(!found) {
                    results.add(d);
                    publishProgress(results.size() );
                }
            }

            // Abort requested
            if( cancelled )
            {
                return results;
            }
        }


        // Set only after a complete pass, so the dismiss in onPostExecute does not trigger a
        // cancel.
        finished = true;

        return results;
    }

    protected void onProgressUpdate(Integer... a) {
        if(progressDialog != null)
            progressDialog.setMessage(Html.fromHtml(activity.getResources().getString(R.string.deep_scan_processing, a[0] ) ) );
    }

    protected void onPostExecute(ArrayList<TempDownloadDetail> arr)
    {
        finishWith(arr);
    }

    // This probes the link to see if it returns a video, and returns the link only if so
    private TempDownloadDetail probeLink(String url)
    {
        long start = System.currentTimeMillis();

        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
            // HEAD fetches headers only, so type and length are known without downloading the
            // body.
            conn.setRequestMethod("HEAD");
            conn.setConnectTimeout(5000);
            conn.setRequestProperty("Connection", "close");
            // Redirects are followed by hand below so the cancel flag is checked between hops.
            conn.setInstanceFollowRedirects(false);

            // HTTP 301, 302, 303, 307 and 308 = redirect and we need to follow it
            int rCode = conn.getResponseCode();


            // Only these redirects are followed, to a Location resolved against this link; other
            // codes go to the content-type check. A missing Location throws, which ends in null.
            if( rCode == HttpURLConnection.HTTP_MOVED_PERM || rCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || rCode == HttpURLConnection.HTTP_SEE_OTHER || rCode == 307 || rCode == 308 )
            {
                String redirectUrl = new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
                conn.disconnect();

                return  cancelled ? null : probeLink(redirectUrl);
            }
            else
            {
                String type = conn.getContentType();
                // -1 when the server sends no length.
                int len = conn.getContentLength();

                if (type != null && type.toLowerCase().startsWith("video"))
                {
                    ActivityHelper.log("FilterVideoLinks", "Detect Video Link from Response: " + url +"\nLength : " + len +"\nTime:" + String.valueOf(System.currentTimeMillis() - start) );
                    conn.disconnect();

                    return new TempDownloadDetail(url, len );
                }
            }

            // Not a video
            conn.disconnect();
        }
        catch (Exception e)
        {
            ActivityHelper.log("FilterVideoLinks",e);
            if (conn != null)
            {
                conn.disconnect();
            }
        }

        // Error or nothing found
        return null;
    }

    protected void finishWith( ArrayList<TempDownloadDetail> result)
    {
        super.onPostExecute(result);

        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
