/*
 * Maps a respondent's ids, names, status flags, phone and Twilio client fields and a nested
 * Location. The root name result applies when the respondent is the whole reply. Inside
 * Respondents, the list's entry name respondent names each element instead.
 */
package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A respondent: the reply of getrespondent, or an entry of getrespondents.
 */
@Root(name = "result", strict = false)
public class Respondent {

    @Element(name = "respondentid", required = false)
    private String respondentId;
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "username", required = false)
    private String username;
    @Element(name = "initials", required = false)
    private String initials;
    @Element(name = "status", required = false)
    private String status;
    /**
     * Uses Boolean rather than boolean, so the value is null when the element is absent. Unboxing
     * isBusy or isLoggedIn directly then throws NullPointerException.
     */
    @Element(name = "busy", required = false)
    private Boolean busy;
    @Element(name = "loggedin", required = false)
    private Boolean loggedIn;
    @Element(name = "telephone", required = false)
    private String telephone;
    @Element(name = "twilioclient", required = false)
    private String twilioClient;
    /**
     * Parsed as a nested Location object. It stays null when the respondent has no location
     * element.
     */
    @Element(name = "location", required = false)
    private Location location;

    public Respondent() {
    }

    public String getRespondentId() {
        return respondentId;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getInitials() {
        return initials;
    }

    public String getStatus() {
        return status;
    }

    public Boolean isBusy() {
        return busy;
    }

    public Boolean isLoggedIn() {
        return loggedIn;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTwilioClient() {
        return twilioClient;
    }

    public Location getLocation() {
        return location;
    }
}
