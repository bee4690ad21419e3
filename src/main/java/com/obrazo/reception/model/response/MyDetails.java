/*
 * Maps the XML reply with the user's own details. Only administrationurl is read, and
 * getAdministrationurl returns null when the reply lacks it.
 */
package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of myself: the user's administration page.
 */
@Root(name = "result", strict = false)
public class MyDetails {

    @Element(name = "administrationurl", required = false)
    private String administrationurl;

    public MyDetails() {
    }

    public String getAdministrationurl() {
        return administrationurl;
    }
}
