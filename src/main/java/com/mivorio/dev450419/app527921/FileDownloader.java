/*
 * An IntentService that handles one intent at a time on its worker thread, while onStartCommand
 * runs on the main thread. A shared synchronized set of cancelled URIs is how the two threads
 * talk. Each download goes through three checks (cancel note, existing file, HTTP status and MIME
 * type) before any bytes are written. Every outcome is reported as a broadcast whose action ends
 * in DOWNLOADING, DOWNLOADED, CANCELLED or ERROR and which carries FROM_URI.
 */
package com.mivorio.dev450419.app527921;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Fetches FROM_URI over HTTP to TO_PATH, one request at a time. The body is written to
 * TO_PATH + ".tmp" and renamed to TO_PATH once complete, so TO_PATH only ever holds a whole file.
 * The CANCEL action stops the download of its FROM_URI, running or still queued.
 */
public class FileDownloader extends IntentService {
    /**
     * A cancel sent with this action carries FROM_URI, which names the download to stop.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev450419.app527921.FileDownloader.action.CANCEL";

    /**
     * URIs marked for cancel. Both threads use the set, so it is synchronized; each note is
     * consumed by the first remove that finds it.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * A cancel is noted at once, so the running download sees it; it still joins the queue, where
     * it ends the note.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the intent is queued, so a download that is running or waiting can see
        // the note at its next check.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI"));
        }
        // Passing the intent on still queues it, for both cancels and downloads.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a broadcast with an action such as
     * "com.mivorio.dev450419.app527921.FileDownloader.broadcast.DOWNLOADED", with the default
     * category and the source URI attached.
     */
    private Intent result(String event, String fromUri) {
        Intent i = new Intent("com.mivorio.dev450419.app527921.FileDownloader.broadcast." + event);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev450419.app527921.extra.FROM_URI", fromUri);
        return i;
    }

    private void broadcastError(String fromUri, String message) {
        Intent i = result("ERROR", fromUri);
        i.putExtra("com.mivorio.dev450419.app527921.extra.ERROR_MESSAGE", message);
        sendBroadcast(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fromUri = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.FROM_URI");
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Every download queued before this cancel is over now.
            cancelled.remove(fromUri);
            return;
        }
        // A download that was still queued when its cancel came ends here without any network
        // access. The later cancel intent then finds no note left to remove.
        if (cancelled.remove(fromUri)) {
            sendBroadcast(result("CANCELLED", fromUri));
            return;
        }
        String toPath = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.TO_PATH");
        boolean autoplay = intent.getBooleanExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", false);
        // If the file at TO_PATH already exists and OVERWRITE is false, the whole fetch is skipped
        // and DOWNLOADED is sent straight away.
        File target = new File(toPath);
        // Without OVERWRITE an existing file is kept and counts as downloaded.
        if (!target.exists() || intent.getBooleanExtra("com.mivorio.dev450419.app527921.extra.OVERWRITE", false)) {
            // The body goes to a sibling file with ".tmp" appended; every failure path deletes it.
            File temp = new File(toPath + ".tmp");
            HttpURLConnection connection = null;
            try {
                // The connection is opened inside the try so that the finally block can disconnect
                // it on every path, returns included.
                connection = (HttpURLConnection) new URL(fromUri).openConnection();
                String accept = intent.getStringExtra("com.mivorio.dev450419.app527921.extra.ACCEPT_HEADER");
                if (accept != null) {
                    connection.setRequestProperty("Accept", accept);
                }
                // Any status other than 200 (redirect statuses included) becomes an ERROR such as
                // "HTTP 404", and no file is written.
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    broadcastError(fromUri, "HTTP " + code);
                    return;
                }
                String contentType = connection.getContentType();
                ArrayList<String> refused = intent.getStringArrayListExtra("com.mivorio.dev450419.app527921.extra.UNACCEPTABLE_MIME_TYPES");
                if (contentType != null && refused != null) {
                    // Only the media type counts, lower-cased: "Audio/MPEG; charset=x" becomes
                    // "audio/mpeg" before it is compared with the refused list.
                    String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                    if (refused.contains(mimeType)) {
                        broadcastError(fromUri, "Unacceptable MIME type " + mimeType);
                        return;
                    }
                }
                // DOWNLOADING is sent only after the status and type checks pass, and it carries
                // TO_PATH.
                Intent downloading = result("DOWNLOADING", fromUri);
                downloading.putExtra("com.mivorio.dev450419.app527921.extra.TO_PATH", toPath);
                sendBroadcast(downloading);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        // The check happens after each read and before the write, so a cancel
                        // stops the download within one buffer of up to 8192 bytes and deletes the
                        // partial temp file.
                        if (cancelled.remove(fromUri)) {
                            out.close();
                            temp.delete();
                            sendBroadcast(result("CANCELLED", fromUri));
                            return;
                        }
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                // The target is replaced only if the rename succeeds; if it fails, the temp file
                // is removed and the target is left unchanged.
                if (!temp.renameTo(target)) {
                    temp.delete();
                    broadcastError(fromUri, "Could not write " + toPath);
                    return;
                }
            } catch (IOException e) {
                // A network or file error leaves no temp file behind and reports the exception
                // text as the error.
                temp.delete();
                broadcastError(fromUri, e.toString());
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // Reached both after a fresh download and when the existing file was kept; AUTOPLAY is
        // passed on from the request.
        Intent downloaded = result("DOWNLOADED", fromUri);
        downloaded.putExtra("com.mivorio.dev450419.app527921.extra.TO_PATH", toPath);
        downloaded.putExtra("com.mivorio.dev450419.app527921.extra.AUTOPLAY", autoplay);
        sendBroadcast(downloaded);
    }
}
