/*
 * Immutable holder for one inbox row: the constructor sets all seven String fields once, and the
 * getters return them without parsing time or seen.
 */
package com.garnolio.main.database;

/**
 * One row of the inbox table: the latest message of a thread.
 */
public class InboxItem {

    private final String name;
    private final String time;
    private final String lastMessage;
    private final String userId;
    /**
     * Kept as text, not a boolean; its values are whatever the caller stores.
     */
    private final String seen;
    private final String memberType;
    private final String messageId;

    /**
     * The order is fixed as name, time, lastMessage, userId, seen, memberType, messageId; a
     * swapped pair still compiles, so callers must match it.
     */
    public InboxItem(String name, String time, String lastMessage, String userId, String seen,
                     String memberType, String messageId) {
        this.name = name;
        this.time = time;
        this.lastMessage = lastMessage;
        this.userId = userId;
        this.seen = seen;
        this.memberType = memberType;
        this.messageId = messageId;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public String getUserId() {
        return userId;
    }

    public String getSeen() {
        return seen;
    }

    public String getMemberType() {
        return memberType;
    }

    public String getMessageId() {
        return messageId;
    }
}
