/*
 * Maps a result reply whose respondents list holds respondent elements, each parsed as a
 * Respondent.
 */
package com.obrazo.reception.model.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of getrespondents: the members of a group.
 */
@Root(name = "result", strict = false)
public class Respondents {

    /**
     * Left null when the list is absent, unlike Resources, whose list starts empty.
     */
    @ElementList(name = "respondents", entry = "respondent", required = false)
    private ArrayList<Respondent> respondents;

    public Respondents() {
    }

    public ArrayList<Respondent> getRespondents() {
        return respondents;
    }
}
