/*
 * Holds one message with its receivers, text, time and seen state, set once by the constructor and
 * read by the getters. Messages sort by time, earliest first.
 */
package com.garnolio.main.model.records;

import com.garnolio.main.model.ReceiverItem;

import java.util.ArrayList;
import java.util.Date;

public class Message2 implements Comparable<Message2> {
    private Date time;
    private String  userMessage, timeString, messageId;;
    private boolean seen;
    private ArrayList<ReceiverItem> receiverItem;

    /**
     * The receiver list is stored and later returned as the same reference, so changes that the
     * caller or a getter user makes to it show up in this message.
     */
    public Message2(ArrayList<ReceiverItem> receiverItem, Date time, String userMessage, String timeString, String messageId, boolean seen) {
        this.time = time;
        this.userMessage = userMessage;
        this.timeString = timeString;
        this.messageId = messageId;
        this.receiverItem = receiverItem;
        this.seen = seen;
    }

    public ArrayList<ReceiverItem> getReceiverItems() {
        return receiverItem;
    }

    public String getTimeString() {
        return timeString;
    }

    public boolean getSeen() {
        return seen;
    }

    public Date getTime() {
        return time;
    }

    public String getUserMessage(){
        return userMessage;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Throws NullPointerException when either message's time is null.
     */
    @Override
    public int compareTo(Message2 message) {
        return time.compareTo(message.time);
    }

    }
