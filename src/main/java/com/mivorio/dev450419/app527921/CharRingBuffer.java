package com.mivorio.dev450419.app527921;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
   final char[] buffer;
   int head;
   int size;
   int mask;

   public CharRingBuffer(int capacity) {
      // Round the capacity up to a power of two, at least 4.
      int roundedCapacity;
      if(capacity < 4) {
         roundedCapacity = 4;
      } else {
         int value = capacity - 1;
         int shifted1 = value >>> 1;
         int bits1 = value | shifted1;
         int shifted2 = bits1 >>> 2;
         int bits2 = bits1 | shifted2;
         int shifted4 = bits2 >>> 4;
         int bits4 = bits2 | shifted4;
         int shifted8 = bits4 >>> 8;
         int bits8 = bits4 | shifted8;
         int shifted16 = bits8 >>> 16;
         int bits16 = bits8 | shifted16;
         roundedCapacity = bits16 + 1;
      }

      char[] chars = new char[roundedCapacity];
      this.buffer = chars;
      int newMask = this.buffer.length - 1;
      this.mask = newMask;
   }

   public final int remaining() {
      return this.buffer.length - this.size;
   }

   public final void addFirst(char c) {
      int previous = this.head + -1;
      int newHead = previous & this.mask;
      this.head = newHead;
      char[] chars = this.buffer;
      int index = this.head;
      chars[index] = c;
      if(this.size != this.buffer.length) {
         ++this.size;
      }
   }

   public final boolean endsWith(CharSequence sequence) {
      boolean matches = true;
      int i = 0;
      if(this.size < sequence.length()) {
         matches = false;
      } else {
         int length = sequence.length();
         int start = this.head;
         int offset = this.size - sequence.length() + start;

         while(true) {
            if(i >= length) {
               break;
            }

            char[] chars = this.buffer;
            int position = offset + i;
            char stored = chars[position & this.mask];
            char expected = sequence.charAt(i);
            if(stored != expected) {
               matches = false;
               break;
            }

            ++i;
         }
      }

      return matches;
   }

   public final boolean endsWith(char[] sequence) {
      boolean matches = true;
      int i = 0;
      if(this.size < sequence.length) {
         matches = false;
      } else {
         int length = sequence.length;
         int start = this.head;
         int offset = this.size - sequence.length + start;

         while(true) {
            if(i >= length) {
               break;
            }

            char[] chars = this.buffer;
            int position = offset + i;
            char stored = chars[position & this.mask];
            char expected = sequence[i];
            if(stored != expected) {
               matches = false;
               break;
            }

            ++i;
         }
      }

      return matches;
   }

   public final char removeFirst() {
      if(this.size == 0) {
         throw new NoSuchElementException();
      } else {
         char first = this.buffer[this.head];
         int next = this.head + 1;
         int newHead = next & this.mask;
         this.head = newHead;
         --this.size;
         return first;
      }
   }

   public final char peekFirst() {
      return this.size == 0?'\u0000':this.buffer[this.head];
   }

   public final char peekLast() {
      return this.size == 0?'\u0000':this.buffer[this.head + this.size - 1 & this.mask];
   }

   // When full, the oldest character is overwritten.
   public final boolean addLast(char c) {
      int end = this.head + this.size;
      int index = end & this.mask;
      char[] chars = this.buffer;
      chars[index] = c;
      if(this.size == this.buffer.length) {
         int next = this.head + 1;
         int newHead = next & this.mask;
         this.head = newHead;
      } else {
         int newSize = this.size + 1;
         this.size = newSize;
      }

      return true;
   }

   public final String toString() {
      char[] result = new char[this.size];
      if(this.size > 0) {
         int end = this.head + this.size;
         int tail = end & this.mask;
         if(this.head < tail) {
            char[] chars = this.buffer;
            int start = this.head;
            int count = this.size;
            System.arraycopy(chars, start, result, 0, count);
         } else {
            if(this.head == 0) {
               char[] chars = this.buffer;
               int count = this.size;
               System.arraycopy(chars, 0, result, 0, count);
            } else if(this.head >= tail) {
               char[] chars = this.buffer;
               int capacity = this.buffer.length;
               int start = this.head;
               int firstPart = capacity - start;
               int from = this.head;
               System.arraycopy(chars, from, result, 0, firstPart);
               char[] wrapped = this.buffer;
               System.arraycopy(wrapped, 0, result, firstPart, tail);
            }

         }
      }
      return new String(result);
   }
}
