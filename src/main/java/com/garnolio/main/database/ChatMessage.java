/*
 * Carries one chat row's user id and JSON text. ChatDatabaseHelper fills it through the
 * package-private no-argument constructor and setters; other callers use the two-argument
 * constructor.
 */
package com.garnolio.main.database;

public class ChatMessage {

    ChatMessage(){

    }

    public ChatMessage(String userId, String json) {
        this.userId = userId;
        this.json = json;
    }

    private String userId;
    private String json;


    public String getJson() {
        return json;
    }

    public String getUserId() {
        return userId;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setId(int parseInt) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
