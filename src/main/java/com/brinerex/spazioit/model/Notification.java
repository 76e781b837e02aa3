package com.brinerex.spazioit.model;

/**
 * A push notification sent by the app, as listed by the server.
 */
public class Notification {
    /**
     * Gson fills these from keys of the same name; a missing key leaves the field null.
     */
    private String title;
    private String message;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
