/*
 * Maps a result reply that holds a list of drawer-menu objects. Inside this package the name
 * Object refers to the class declared here, not java.lang.Object.
 */
package com.obrazo.reception.model.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of objects.
 */
@Root(name = "result", strict = false)
public class Objects {

    /**
     * Has no initial value, so getObjects returns null when the reply has no objects element.
     */
    @ElementList(name = "objects", entry = "object", required = false)
    private ArrayList<Object> objects;

    public Objects() {
    }

    public ArrayList<Object> getObjects() {
        return objects;
    }
}
