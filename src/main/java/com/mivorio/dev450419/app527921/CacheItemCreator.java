/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel and allocates typed CacheItem arrays.
 */
package com.mivorio.dev450419.app527921;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
   public final Object createFromParcel(Parcel parcel) {
      return new CacheItem(parcel, (byte)0);
   }

   public final Object[] newArray(int size) {
      return new CacheItem[size];
   }
}
