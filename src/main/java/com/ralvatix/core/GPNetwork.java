/*
 * Runs HTTP GETs on a new thread per request and delivers the outcome to the listener on the main
 * looper, so listener code can touch UI and SDK state without locking. GPPlatformAPI builds its
 * server calls on this.
 */
package com.ralvatix.core;

import android.os.Handler;
import android.os.Looper;

import com.ralvatix.interfaces.GPLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GPNetwork {
    public interface GPNetworkListener {
        public void didFinished(HttpResponse response, String body);

        public void didFailed(String resultData);
    }

    /**
     * GETs url off the main thread and answers on the main looper. A status other than 200, or an
     * IOException, is reported through didFailed.
     */
    public static void sendAsyncRequest(final String url, final GPNetworkListener listener) {
        GPLog.pushLog("[GPNetwork] sendAsyncRequest : " + url);
        // Created on the caller's thread but bound to the main looper, so answers arrive on the
        // main thread whichever thread made the call.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    final int status = connection.getResponseCode();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // Only a 200 response has its body read. For any other status the loop reads
                    // nothing and body stays empty.
                    InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : null;
                    // Copies up to 4096 bytes at a time until read reports the end of the stream.
                    for (int n; in != null && (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    final String body = out.toString("UTF-8");
                    // The status and reason phrase are copied into an HttpResponse before
                    // disconnect, so the listener never touches the closed connection.
                    final HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, connection.getResponseMessage());
                    connection.disconnect();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, a 404 gives didFailed("status 404"), while a 200 passes
                            // its body to didFinished.
                            if (status == HttpURLConnection.HTTP_OK) listener.didFinished(response, body);
                            else listener.didFailed("status " + status);
                        }
                    });
                } catch (final IOException e) {
                    // Posted the same way, so connect and read failures also reach the listener on
                    // the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.didFailed(e.toString());
                        }
                    });
                }
            }
        }).start();
    }
}
