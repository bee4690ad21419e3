/*
 * Maps the usernotes reply into a result string and the list of UserNote entries.
 */
package com.obrazo.reception.model.response;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of usernotes: the notes of an alarm.
 */
@Root(name = "result", strict = false)
public class UserNotes {

    @Element(name = "result", required = false)
    private String result;
    /**
     * Has no initial value, so a reply without usernotes leaves getUserNotes returning null. The
     * result element is read independently of the list.
     */
    @ElementList(name = "usernotes", entry = "usernote", required = false)
    private ArrayList<UserNote> userNotes;

    public UserNotes() {
    }

    public String getResult() {
        return result;
    }

    public ArrayList<UserNote> getUserNotes() {
        return userNotes;
    }
}
