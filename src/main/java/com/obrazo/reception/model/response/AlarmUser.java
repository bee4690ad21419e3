/*
 * Maps the user element of an alarm reply through the Simple framework; strict set to false
 * ignores unknown child elements, and each field stays null when its element is missing.
 */
package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The person an alarm is about.
 */
@Root(name = "user", strict = false)
public class AlarmUser {

    @Element(name = "userid", required = false)
    private String userId;
    @Element(name = "telephone", required = false)
    private String telephone;
    @Element(name = "name", required = false)
    private String name;
    @Element(name = "email", required = false)
    private String email;
    @Element(name = "active", required = false)
    private Boolean active;

    public AlarmUser() {
    }

    public String getUserId() {
        return userId;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the boxed value, so a missing active element yields null, and unboxing it in a
     * condition throws NullPointerException.
     */
    public Boolean isActive() {
        return active;
    }
}
