/*
 * An immutable cache entry that can cross process boundaries as a Parcel. It is written and read
 * field by field in a fixed order, and it always holds a non-null state.
 */
package com.mivorio.dev450419.app527921;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry, built by CacheItemBuilder: id is the download progress, state its CacheState,
 * valid the cached flag and name the target path.
 */
public final class CacheItem implements Parcelable {
    /**
     * Rebuilds entries from a Parcel for Android's Parcelable machinery.
     */
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    /**
     * One shared entry built from a builder with no values set, so its state is NONE; empty()
     * always returns this same instance.
     */
    private static final CacheItem EMPTY = new CacheItemBuilder().build();

    /**
     * Download progress, as the CacheItem class comment states.
     */
    final int id;
    final CacheState state;
    final boolean valid;
    final String name;

    CacheItem(CacheItemBuilder builder, byte unused) {
        this.id = builder.id;
        // A builder that never set a state yields NONE, so writeToParcel can call state.name()
        // without a null check.
        this.state = builder.state != null ? builder.state : CacheState.NONE;
        this.valid = builder.valid;
        this.name = builder.name;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, int, string, int, string.
     * Changing one side without the other breaks every entry that is read back.
     */
    CacheItem(Parcel parcel, byte unused) {
        this.id = parcel.readInt();
        // The state travels as its enum name, so a name that CacheState does not define makes
        // valueOf throw.
        this.state = CacheState.valueOf(parcel.readString());
        // A boolean travels as an int; any value other than 0 reads back as true.
        this.valid = parcel.readInt() != 0;
        this.name = parcel.readString();
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    public final CacheState getState() {
        return state;
    }

    public final boolean isCached() {
        return valid;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        // The name is written so that the Parcel constructor can restore the same constant through
        // valueOf.
        parcel.writeString(state.name());
        parcel.writeInt(valid ? 1 : 0);
        parcel.writeString(name);
    }
}
