/*
 * Holds the contact request. A Gson converter serializes it by field name, so the field names, not
 * the setters, are the JSON keys, and app_id keeps its snake case.
 */
package com.brinerex.spazioit.model;

/**
 * Contact message posted to the server.
 */
public class ContactForm {
    private String app_id;
    private String name;
    private String email;
    private String body;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
