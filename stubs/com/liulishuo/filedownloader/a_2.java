// Stand-in for the download task of the FileDownloader library (not served to this build): a
// task built by l.a(url) with the calls the app chains on it. The transfer itself runs in l.
package com.liulishuo.filedownloader;

/**
 * One download of a url into a file path. Built with {@code l.a(url).a(path).a().a(listener)} and
 * started with {@link #e()}. Its id depends only on url and path, so it is known before the start
 * and the same for every task made for that pair.
 */
public class a_2 {

    final String url;
    String path;
    boolean resume;
    com.liulishuo.filedownloader.b.c listener;

    // Written and read under l.class.
    int status;
    long soFar;
    long total;

    a_2(String url) {
        this.url = url;
    }

    /**
     * Sets the file the download is written to.
     */
    public a_2 a(String path) {
        this.path = path;
        return this;
    }

    /**
     * Continues from the bytes already in the file at the path (a Range request) instead of
     * writing the file again from its first byte. Without it every start writes the file anew.
     */
    public a_2 a() {
        this.resume = true;
        return this;
    }

    /**
     * Sets the listener whose callbacks report this task's statuses on the main thread.
     */
    public a_2 a(com.liulishuo.filedownloader.b.c listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts the download and returns its id. If a task with the same id is still running, this
     * one does not start: its listener gets a warn callback instead.
     */
    public int e() {
        return l.start(this);
    }

    /**
     * The id: a hash of url and path.
     */
    public int g() {
        return (url + path).hashCode();
    }
}
