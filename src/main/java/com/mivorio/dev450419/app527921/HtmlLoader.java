/*
 * An AsyncTask that fetches a stream server's status page, pulls out the text between the body
 * tags and parses it into a LoadedTrack. The background step records an error code in a field, and
 * onPostExecute reads that field on the main thread to report to the callback. Cancellation is
 * checked while reading and again before delivery.
 */
package com.mivorio.dev450419.app527921;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads a live stream's status from its SHOUTcast server's 7.html page. The page's body holds
 * comma-separated values: current listeners, status, peak listeners, max listeners, unique
 * listeners, bitrate and the song title.
 */
public final class HtmlLoader extends AsyncTask<String, Void, LoadedTrack> implements Cancelable {
    /**
     * The server answered without the page, or the stream URI gives no URL. The listeners record
     * the URI and do not ask again.
     */
    static final int ERROR_NO_PAGE = -1;
    /**
     * The server could not be reached or stopped answering.
     */
    static final int ERROR_NETWORK = -2;
    /**
     * The page holds no status values. The listeners record the URI and do not ask again.
     */
    static final int ERROR_NO_STATUS = -3;

    private static final String BODY_START = "<body>";
    private static final String BODY_END = "</body>";
    /**
     * Applies to both connecting and reading; a timeout ends up as ERROR_NETWORK through
     * IOException.
     */
    private static final int TIMEOUT_MS = 15000;

    private PlaybackCallback listener;
    private String url;
    /**
     * Set on the background thread only when no track is returned; onPostExecute reads it after
     * the task ends.
     */
    private int error;

    public HtmlLoader(final PlaybackCallback callback) {
        listener = callback;
    }

    @Override
    protected final LoadedTrack doInBackground(final String... params) {
        // The stream URI is kept so that onPostExecute can report it in onError.
        url = params[0];
        HttpURLConnection connection = null;
        try {
            // The page sits at the root of the stream's server, e.g. http://host:8000/7.html.
            connection = (HttpURLConnection) new URL(new URL(url), "/7.html").openConnection();
            // The server gives the page to browsers only; other clients get the stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // A redirect or any other status than 200 counts as a missing page.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                error = ERROR_NO_PAGE;
                return null;
            }
            final String body = readBody(new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8")));
            // A page without a body or with malformed values, or a cancelled read, all end up as
            // ERROR_NO_STATUS.
            final LoadedTrack track = body != null ? parse(body) : null;
            if (track == null) {
                error = ERROR_NO_STATUS;
            }
            return track;
        } catch (final MalformedURLException e) {
            error = ERROR_NO_PAGE;
        } catch (final IOException e) {
            error = ERROR_NETWORK;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * @return the text between &lt;body&gt; and &lt;/body&gt;, or null when the page has no body or
     *         the task is cancelled while reading.
     */
    private String readBody(final Reader reader) throws IOException {
        // Holds the last characters read, lower-cased, to spot the tags.
        final CharRingBuffer last = new CharRingBuffer(BODY_END.length());
        final StringBuilder body = new StringBuilder();
        boolean inBody = false;
        int c;
        // Checking isCancelled() for every character lets a cancel stop a long read quickly.
        while (!isCancelled() && (c = reader.read()) != -1) {
            // Only the ring gets the lower-cased character, so tags are found in any case
            // ("<BODY>" as well), while the body keeps its original case.
            last.addLast(Character.toLowerCase((char) c));
            if (inBody) {
                body.append((char) c);
                if (last.endsWith(BODY_END)) {
                    // The closing tag was already appended one character at a time, so its 7
                    // characters are cut back off the end.
                    body.setLength(body.length() - BODY_END.length());
                    return body.toString();
                }
            } else if (last.endsWith(BODY_START)) {
                inBody = true;
            }
        }
        // Reached when the stream ends or the task is cancelled before "</body>" appears.
        return null;
    }

    /**
     * @return the status the body's values give, or null when they are not six numbers and a
     *         title.
     */
    private static LoadedTrack parse(final String body) {
        // The title is last and may itself hold commas.
        final String[] values = body.split(",", 7);
        // For example, "12,1,40,100,30,128" has only six values and is rejected.
        if (values.length < 7) {
            return null;
        }
        // "12,1,40,100,30,128,Song, Part 2" gives 12 current listeners, status 1, bitrate 128 and
        // the title "Song, Part 2".
        try {
            return new LoadedTrack(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()),
                    Integer.parseInt(values[2].trim()), Integer.parseInt(values[3].trim()),
                    Integer.parseInt(values[4].trim()), Integer.parseInt(values[5].trim()), values[6].trim());
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected final void onCancelled() {
        // A cancelled load delivers nothing.
        listener = null;
    }

    /**
     * A failed load reports its error, then an empty status, so the item is still shown.
     */
    @Override
    protected final void onPostExecute(final LoadedTrack track) {
        // A cancelled task never delivers, even if it finished before the cancel.
        if (!isCancelled() && listener != null) {
            if (track != null) {
                listener.onTrackLoaded(track);
            } else {
                // The error code is always one of the three ERROR_ constants, because error is set
                // on every path that returns null.
                listener.onError(url, error);
                listener.onTrackLoaded(LoadedTrack.empty());
            }
        }
    }
}
