package mobi.melvevo.downloadvideoplus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Loopback HTTP server for tests: serves bodies with a content type (honouring a Range header),
 * 302 redirects and 404 for anything else. A body may be sent slowly, chunk by chunk.
 */
public final class TestServer implements AutoCloseable {
    private final HttpServer server;
    private final Map<String, Object[]> routes = new ConcurrentHashMap<>();
    /** Pause between chunks of 100 bytes, in milliseconds; 0 sends at once. */
    public volatile int chunkDelayMs;
    public volatile boolean acceptRanges = true;
    /** Whether a HEAD answer gives the body's length. */
    public volatile boolean sendLength = true;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The next service the app asked to start. Starts of the file downloader's service on the way
     * are run here, as Android would run them (in the app's process, as
     * assets/filedownloader.properties sets), with free space on the device's storage, which the
     * downloader checks before it writes.
     */
    public static Intent nextStartedService() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && intent.getComponent().getClassName().equals(FileDownloadService.SharedMainProcessService.class.getName())) {
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, intent).create().startCommand(0, 1);
        }
        return intent;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public TestServer body(String path, String contentType, byte[] body) {
        routes.put(path, new Object[]{contentType, body});
        return this;
    }

    public TestServer redirect(String path, String location) {
        routes.put(path, new Object[]{location});
        return this;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object[] route = routes.get(exchange.getRequestURI().getPath());
        if (route == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (route.length == 1) {
            exchange.getResponseHeaders().add("Location", (String) route[0]);
            exchange.sendResponseHeaders(302, -1);
        } else {
            byte[] body = (byte[]) route[1];
            int from = 0;
            int to = body.length;
            String range = exchange.getRequestHeaders().getFirst("Range");
            exchange.getResponseHeaders().add("Content-Type", (String) route[0]);
            if (range != null && acceptRanges) {
                String[] bounds = range.replaceAll("[^0-9-]", "").split("-");
                from = Integer.parseInt(bounds[0]);
                to = bounds.length > 1 ? Integer.parseInt(bounds[1]) + 1 : to;
                exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (to - 1) + "/" + body.length);
            }
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            if (head && sendLength) {
                exchange.getResponseHeaders().add("Content-Length", String.valueOf(to - from));
            }
            exchange.sendResponseHeaders(range != null && acceptRanges ? 206 : 200, head ? -1 : to - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = from; !head && i < to; i += 100) {
                    out.write(body, i, Math.min(100, to - i));
                    out.flush();
                    if (chunkDelayMs > 0) {
                        Thread.sleep(chunkDelayMs);
                    }
                }
            } catch (InterruptedException | IOException e) {
                // the client went away (a paused download)
            }
        }
        exchange.close();
    }

    @Override
    /** Stops the server, and the downloads and the downloader's binding that a test left. */
    public void close() {
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        server.stop(0);
    }
}
