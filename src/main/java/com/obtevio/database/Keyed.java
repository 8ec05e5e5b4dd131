package com.obtevio.database;

/**
 * Value an item is ordered by: Contact returns its lowercase display name, Message its date as a
 * Long.
 */
public interface Keyed {
   public Object key();
}
