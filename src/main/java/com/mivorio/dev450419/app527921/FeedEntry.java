package com.mivorio.dev450419.app527921;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable parsing state for a single feed item.
 */
final class FeedEntry {
    /**
     * Section that owns this entry.
     */
    final FeedSection parent;
    /**
     * Feed link attached to the current entry.
     */
    String link;
    /**
     * Feed/item summary text accumulated from parser callbacks.
     */
    String summary;
    /**
     * Feed list accumulated while parsing.
     */
    List items;
    /**
     * Feed/item title text accumulated from parser callbacks.
     */
    String title;
    /**
     * Feed thumbnail or media URL accumulated from parser callbacks.
     */
    String thumbnail;

    /**
     * Fields start as empty strings and an empty list rather than null.
     */
    private FeedEntry(FeedSection parent) {
        this.parent = parent;
        title = "";
        link = "";
        thumbnail = "";
        summary = "";
        items = new ArrayList();
    }

    /**
     * Creates a new mutable parser-state object bound to a section.
     *
     * @param feedSection Section that owns this entry.
     */
    FeedEntry(FeedSection feedSection, byte b) {
        // The byte argument is ignored; it only delegates to the private constructor.
        this(feedSection);
    }
}
