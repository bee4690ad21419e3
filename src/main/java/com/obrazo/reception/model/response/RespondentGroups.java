/*
 * Maps the result reply that lists respondentgroup elements, turning each one into a
 * RespondentGroup.
 */
package com.obrazo.reception.model.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of getrespondentgroups.
 */
@Root(name = "result", strict = false)
public class RespondentGroups {

    /**
     * Has no initial value, so when the reply has no respondentgroups element, getRespondentGroups
     * returns null rather than an empty list.
     */
    @ElementList(name = "respondentgroups", entry = "respondentgroup", required = false)
    private ArrayList<RespondentGroup> respondentGroups;

    public RespondentGroups() {
    }

    public ArrayList<RespondentGroup> getRespondentGroups() {
        return respondentGroups;
    }
}
