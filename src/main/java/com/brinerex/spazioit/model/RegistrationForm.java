/*
 * Carries the card sign-up fields posted to the server. A Gson converter writes them by field
 * name, so these names are the JSON keys. Gson skips null fields by default, so fields never set
 * are left out of the request.
 */
package com.brinerex.spazioit.model;

/**
 * Card sign-up data posted to the server.
 */
public class RegistrationForm {
    private String app_id;
    private String firstname;
    private String lastname;
    private String email;
    private String password;
    private String city;
    private String phone;
    /**
     * Sent as the text in the birthdate field; the registration test expects the picker's date in
     * year-month-day form, such as 1990-05-07.
     */
    private String birthdate;
    /**
     * The registration test expects M after tapping the male option.
     */
    private String gender;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
