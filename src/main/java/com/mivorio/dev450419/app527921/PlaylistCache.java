/*
 * Turns a playlist into one JSON object and back. The object holds the playlist's fields and
 * settings, plus an items array of uri, title, description and type. load reads the whole file
 * into memory, checking for a cancel between 4096-byte reads, and parses it only at the end. save
 * builds all the bytes first and opens the file only after one more cancel check. The state field
 * is the only value shared across threads; it goes from PENDING to RUNNING to FINISHED or FAILED,
 * and a CANCELLED set meanwhile is kept.
 */
package com.mivorio.dev450419.app527921;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads or saves a playlist as a JSON file in the app's private files, with the time it was
 * saved. A playlist manager runs it on its worker thread and may set state to CANCELLED from the
 * main thread; a cancelled load or save stops without throwing. A missing file throws
 * FileNotFoundException, any other failure IOException.
 */
public class PlaylistCache {

    /**
     * Volatile so a CANCELLED written on another thread is seen by the checks inside load and
     * save.
     */
    volatile TaskState state = TaskState.PENDING;
    /**
     * When the playlist was saved, in milliseconds since the epoch.
     */
    long timestamp;
    /**
     * Set by the saving constructor or by a successful load; read by toJson and toPlaylist.
     */
    private Playlist playlist;

    /**
     * For loading.
     */
    public PlaylistCache() {
    }

    /**
     * For saving the given playlist.
     */
    public PlaylistCache(Playlist playlist) {
        this.playlist = playlist;
    }

    void load(Context context, String filename) throws IOException {
        // A task cancelled before it started does nothing and leaves playlist as it was.
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        try {
            // A missing file's FileNotFoundException passes through the IOException catch below,
            // which marks FAILED and rethrows it unchanged.
            InputStream in = context.openFileInput(filename);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int count;
                // A cancel between chunks returns early; the finally still closes the stream, and
                // playlist and timestamp stay unchanged.
                while ((count = in.read(buffer)) != -1) {
                    if (state == TaskState.CANCELLED) {
                        return;
                    }
                    bytes.write(buffer, 0, count);
                }
            } finally {
                in.close();
            }
            // Decoded as UTF-8, the charset save encodes with.
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // getLong throws JSONException for a missing key, which the catch below turns into an
            // IOException.
            timestamp = json.getLong("timestamp");
            playlist = fromJson(json);
        } catch (JSONException e) {
            // The JSON error is rethrown as IOException with the cause kept, so callers handle a
            // single exception type.
            state = TaskState.FAILED;
            throw new IOException("Bad playlist file " + filename, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
        // A cancel arriving after the last check is not replaced by FINISHED, even though playlist
        // and timestamp are already set.
        if (state != TaskState.CANCELLED) {
            state = TaskState.FINISHED;
        }
    }

    void save(Context context, String filename) throws IOException {
        if (state == TaskState.CANCELLED) {
            return;
        }
        state = TaskState.RUNNING;
        try {
            // Taken before toJson, so the timestamp written to the file matches the field.
            timestamp = System.currentTimeMillis();
            byte[] bytes = toJson(playlist).toString().getBytes("UTF-8");
            // Checked before openFileOutput, which with MODE_PRIVATE replaces any existing file; a
            // cancel here leaves the old file untouched.
            if (state == TaskState.CANCELLED) {
                return;
            }
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                // The whole document is written in one call, and the finally closes the stream
                // even if the write fails.
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (JSONException e) {
            state = TaskState.FAILED;
            throw new IOException("Cannot write playlist file " + filename, e);
        } catch (IOException e) {
            state = TaskState.FAILED;
            throw e;
        }
        if (state != TaskState.CANCELLED) {
            state = TaskState.FINISHED;
        }
    }

    /**
     * The loaded playlist, or null before a load succeeded.
     */
    Playlist toPlaylist(Context context) {
        // For a saving cache, this is the playlist it was given.
        return playlist;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * Mirrors fromJson. Keys written with put are required on load. Keys written with putOpt are
     * left out when their value is null and read back as null.
     */
    private JSONObject toJson(Playlist playlist) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        json.put("id", playlist.getId());
        json.put("title", playlist.getTitle());
        json.put("currentIndex", playlist.getCurrentIndex());
        json.put("playOrder", playlist.getPlayOrder().name());
        json.put("repeatMode", playlist.getRepeatMode().name());
        // Stored by name; when updateMode is null the key is absent, and load keeps the new
        // playlist's own value.
        json.putOpt("updateMode", (playlist.updateMode != null) ? playlist.updateMode.name() : null);
        json.putOpt("ownerClass", playlist.ownerClass);
        json.putOpt("description", playlist.description);
        json.putOpt("image", playlist.image);
        json.putOpt("link", playlist.link);
        json.putOpt("category", playlist.category);
        json.putOpt("author", playlist.author);
        json.putOpt("options", playlist.options);
        json.put("created", playlist.created);
        json.put("lastModified", playlist.lastModified);
        JSONArray items = new JSONArray();
        // Items are written in the playlist's index order, the order fromJson adds them back.
        for (int i = 0; i < playlist.size(); i++) {
            AudioItem item = playlist.getItem(i);
            JSONObject entry = new JSONObject();
            entry.put("uri", item.getUri());
            entry.put("title", item.getTitle());
            entry.put("description", item.getDescription());
            entry.put("type", item.getTrackType().name());
            items.put(entry);
        }
        json.put("items", items);
        return json;
    }

    private static Playlist fromJson(JSONObject json) throws JSONException {
        // id and items are required. The playlist title, item titles and item descriptions become
        // empty strings when missing.
        Playlist playlist = new Playlist(json.getString("id"), json.optString("title"));
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject entry = items.getJSONObject(i);
            playlist.add(new AudioItem(entry.getString("uri"), entry.optString("title"),
                    entry.optString("description"), TrackType.valueOf(entry.getString("type"))));
        }
        // Falls back to -1 when the key is missing.
        playlist.setCurrentIndex(json.optInt("currentIndex", -1));
        playlist.setPlayOrder(PlayOrder.valueOf(json.getString("playOrder")));
        playlist.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        if (json.has("updateMode")) {
            playlist.updateMode = PlaylistUpdateMode.valueOf(json.getString("updateMode"));
        }
        // A null fallback keeps fields that were absent in the file null.
        playlist.ownerClass = json.optString("ownerClass", null);
        playlist.description = json.optString("description", null);
        playlist.image = json.optString("image", null);
        playlist.link = json.optString("link", null);
        playlist.category = json.optString("category", null);
        playlist.author = json.optString("author", null);
        playlist.options = json.optString("options", null);
        // optLong gives 0 when the key is missing.
        playlist.created = json.optLong("created");
        playlist.lastModified = json.optLong("lastModified");
        // SHUFFLE is applied after the items, current index and settings are set, as
        // PlaylistExpander.build does.
        if (playlist.getPlayOrder() == PlayOrder.SHUFFLE) {
            playlist.shuffle();
        }
        return playlist;
    }
}
