/*
 * Mutable builder for CacheItem. The copy constructor loads id, state, valid flag and name from an
 * existing item, and build() hands the builder itself to a CacheItem constructor.
 */
package com.mivorio.dev450419.app527921;

public final class CacheItemBuilder {
   int id;
   CacheState state;
   boolean valid;
   String name = "";

   public CacheItemBuilder() {
   }

   public CacheItemBuilder(CacheItem item) {
      int itemId = item.id;
      this.id = itemId;
      CacheState itemState = item.state;
      this.state = itemState;
      boolean itemValid = item.valid;
      this.valid = itemValid;
      String itemName = item.name;
      this.name = itemName;
   }

   public final CacheItem build() {
      return new CacheItem(this, (byte)0);
   }
}
