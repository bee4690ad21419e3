/*
 * Maps one resource element: a person's name, relation and three telephone fields. Every element
 * is optional, so any getter may return null, and unknown elements in the XML are skipped.
 */
package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A person to call, with up to three numbers.
 */
@Root(name = "resource", strict = false)
public class Resource {

    @Element(name = "name", required = false)
    private String name;
    @Element(name = "relation", required = false)
    private String relation;
    /**
     * The numbers are three separate fields, not a list. A caller wanting every number must read
     * each getter and skip nulls or empty values.
     */
    @Element(name = "telephone1", required = false)
    private String telephone1;
    @Element(name = "telephone2", required = false)
    private String telephone2;
    @Element(name = "telephone3", required = false)
    private String telephone3;

    public Resource() {
    }

    public String getName() {
        return name;
    }

    public String getRelation() {
        return relation;
    }

    public String getTelephone1() {
        return telephone1;
    }

    public String getTelephone2() {
        return telephone2;
    }

    public String getTelephone3() {
        return telephone3;
    }
}
