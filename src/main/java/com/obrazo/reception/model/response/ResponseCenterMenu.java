/*
 * Maps the result reply whose items element lists responsecentermenuitem entries.
 */
package com.obrazo.reception.model.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of responsecentermenu: the response center's menu items.
 */
@Root(name = "result", strict = false)
public class ResponseCenterMenu {

    /**
     * Starts as an empty list, so a reply without items yields an empty list. Items keep the order
     * in which they appear in the XML; nothing here sorts by their order field.
     */
    @ElementList(name = "items", entry = "responsecentermenuitem", required = false)
    private ArrayList<ResponseCenterMenuItem> items = new ArrayList<>();

    public ResponseCenterMenu() {
    }

    public ArrayList<ResponseCenterMenuItem> getItems() {
        return items;
    }
}
