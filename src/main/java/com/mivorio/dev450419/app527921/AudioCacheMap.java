/*
 * Keeps one CacheItem per cached URI. Each setter starts a CacheItemBuilder from the current item,
 * changes one field and stores the built item back through put. put compares the old and new state
 * and calls the listener only when the state differs. File names are the MD5 hex of the key inside
 * the shared directory, and the map is parcelled as an entry count followed by key and item pairs.
 */
package com.mivorio.dev450419.app527921;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The CacheStore the service keeps. It travels whole as a Parcelable: to AudioCacheSaver and back
 * from AudioCacheLoader. A setter on an unknown key adds the entry; the listener is not
 * parcelled and hears every state change.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    /** The cache files' folder, set by AudioCacheService.onCreate. */
    static String directory = "";

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        public AudioCacheMap createFromParcel(Parcel parcel) {
            AudioCacheMap map = new AudioCacheMap();
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                String key = parcel.readString();
                // Reads back in the order writeToParcel wrote: a key string, then its item,
                // repeated count times.
                map.items.put(key, (CacheItem) CacheItem.CREATOR.createFromParcel(parcel));
            }
            return map;
        }

        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * getStatus runs before the put, so it yields the old state, or the empty item's state for an
     * unknown key. Adding a new key therefore calls the listener only when its state differs from
     * that empty state.
     */
    private synchronized void put(String key, CacheItemBuilder builder) {
        CacheState old = getStatus(key);
        CacheItem item = builder.build();
        items.put(key, item);
        if (listener != null && item.state != old) {
            listener.onStatusChanged(key, item.state);
        }
    }

    /**
     * Starts the builder from the stored item, or from CacheItem.empty() for an unknown key, so
     * fields the setter does not touch keep their values.
     */
    private CacheItemBuilder edit(String key) {
        return new CacheItemBuilder(getItem(key));
    }

    @Override
    public final synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key reads as CacheItem.empty() without being added, so hasItem stays false
        // for it.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final String getDirectory() {
        return directory;
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final synchronized void setProgress(String key, int progress) {
        CacheItemBuilder b = edit(key);
        b.id = progress;
        put(key, b);
    }

    @Override
    public final synchronized void updateItem(String key, int progress, CacheState status) {
        CacheItemBuilder b = edit(key);
        b.id = progress;
        b.state = status;
        put(key, b);
    }

    @Override
    public final synchronized void setStatus(String key, CacheState status) {
        CacheItemBuilder b = edit(key);
        b.state = status;
        put(key, b);
    }

    @Override
    public final synchronized void setTargetPath(String key, String path) {
        CacheItemBuilder b = edit(key);
        b.name = path;
        put(key, b);
    }

    @Override
    public final synchronized void setFlag(String key, boolean cached) {
        CacheItemBuilder b = edit(key);
        b.valid = cached;
        put(key, b);
    }

    @Override
    public final synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    @Override
    public final boolean isCached(String key) {
        return getItem(key).valid;
    }

    @Override
    public final CacheState getStatus(String key) {
        return getItem(key).state;
    }

    @Override
    public final String getFilePath(String key) {
        return new File(getDirectory(), getCacheName(key)).getPath();
    }

    /**
     * The MD5 of the key in hex, so any URI gives a plain file name of its own.
     */
    @Override
    public final String getCacheName(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps each byte's leading zero and prints a negative byte unsigned, so the
                // 16-byte digest always gives 32 characters. For example, 0x0a adds "0a" and -1
                // adds "ff".
                name.append(String.format("%02x", b));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public final String getTempPath(String key) {
        return getFilePath(key) + ".tmp";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final synchronized void writeToParcel(Parcel parcel, int flags) {
        // The count goes first, and createFromParcel reads it to know how many pairs follow. The
        // lock keeps the count and the entries in agreement.
        parcel.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            parcel.writeString(entry.getKey());
            entry.getValue().writeToParcel(parcel, flags);
        }
    }
}
