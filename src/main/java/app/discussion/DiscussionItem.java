package app.discussion;

import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.model.DiscussionMemberChange;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Holds a single item of the Messages item. This is either
 * - A server discussion entry
 * - A member change to the discussion
 * - A header
 */
class DiscussionItem {
    /** The type of view */
    final public static int MESSAGE = 0;
    /**
     * The kind values are consecutive from MESSAGE: 0, 1 and 2, in that order.
     */
    final public static int MEMEBER_CHANGE = MESSAGE + 1;
    final public static int HEADER = MEMEBER_CHANGE + 1;
    /** The date of the entry */
    private final BkDeviceDate date;
    /** If this is a Message */
    private final DiscussionEntry message;
    /** If this is a discussion member change */
    private final DiscussionMemberChange entry;
    /** The type of view which will represent this item in the discussion */
    private final int kind;
    /** The header item */
    private final ReadStatus header;

    /**
     * Create a new message item.
     */
    DiscussionItem(final BkDeviceDate date, final DiscussionEntry message) {
        // The header and member change stay null, so the kind is MESSAGE if the message is
        // non-null.
        this(date, message, null, null);
    }

    /**
     * Create a member change entry.
     */
    DiscussionItem(final BkDeviceDate date, final DiscussionMemberChange change) {
        // With a null message and a non-null change the kind is MEMEBER_CHANGE.
        this(date, null, change, null);
    }

    /**
     * Creates a new header for the messages item.
     */
    DiscussionItem(BkDeviceDate date, ReadStatus header) {
        // Message and change are null here, so the kind always falls through to HEADER.
        this(date, null, null, header);
    }

    /**
     * Private base constructor which takes either a message, a member change or a header.
     */
    private DiscussionItem(BkDeviceDate date, DiscussionEntry message, DiscussionMemberChange entry, ReadStatus header) {
        this.date = date;
        this.message = message;
        this.entry = entry;
        this.header = header;
        // A message takes precedence over a change; with all three null the kind is still HEADER,
        // not an error.
        this.kind = message != null ? MESSAGE : (entry != null ? MEMEBER_CHANGE : HEADER);
    }

    /**
     * Get the date of the element.
     */
    public BkDeviceDate getDate() {
        return date;
    }

    /**
     * Non-null only for items built with the header constructor.
     */
    ReadStatus getHeader() {
        return header;
    }

    /**
     * Retrieve the discussion entry for the current element if it is a {@link #MESSAGE}
     *
     * @return The currently set discussion entry or null.
     */
    DiscussionEntry getMessage() {
        return message;
    }

    /**
     * Get the entry of the current element if its kind is {@link #MEMEBER_CHANGE}
     *
     * @return The currently set discussion member change or null.
     */
    DiscussionMemberChange getEntry() {
        return entry;
    }

    /**
     * Returns the kind of element
     * @return {@link #MESSAGE}, {@link #MEMEBER_CHANGE} or {@link #HEADER}
     */
    public int getKind() {
        return kind;
    }

}
