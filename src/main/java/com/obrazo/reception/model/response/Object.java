/*
 * Maps one object element of the drawer menu into its title and its list of ObjectAction entries.
 * The Simple XML library fills the fields and ignores any other elements.
 */
package com.obrazo.reception.model.response;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * An object of the drawer menu with its actions.
 */
@Root(name = "object", strict = false)
public class Object {

    @Element(name = "title", required = false)
    private String title;
    /**
     * Starts as an empty list, so a reply without an objectactions element leaves an empty list
     * rather than null.
     */
    @ElementList(name = "objectactions", entry = "objectaction", required = false)
    private ArrayList<ObjectAction> objectActions = new ArrayList<>();

    public Object() {
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ObjectAction> getObjectActions() {
        return objectActions;
    }
}
