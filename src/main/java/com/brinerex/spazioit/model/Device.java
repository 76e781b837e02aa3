package com.brinerex.spazioit.model;

/**
 * Push token registration: the app, the token and the card user, if any.
 */
public class Device {
    /**
     * The field names are the posted keys. user_id stays null without a card user, and by default
     * Gson then leaves the key out.
     */
    private String app_id;
    private String token;
    private String user_id;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
