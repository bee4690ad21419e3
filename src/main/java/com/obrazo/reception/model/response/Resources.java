/*
 * Maps the result reply that lists resource elements, turning each one into a Resource.
 */
package com.obrazo.reception.model.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of resources: people that can be called.
 */
@Root(name = "result", strict = false)
public class Resources {

    /**
     * Starts as an empty list, so a reply without resources gives an empty list rather than null.
     */
    @ElementList(name = "resources", entry = "resource", required = false)
    private ArrayList<Resource> resources = new ArrayList<>();

    public Resources() {
    }

    public ArrayList<Resource> getResources() {
        return resources;
    }
}
