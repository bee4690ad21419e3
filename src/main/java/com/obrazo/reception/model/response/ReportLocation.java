package com.obrazo.reception.model.response;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of reportlocation: the result and the ids of the alarms at that location.
 */
@Root(name = "result", strict = false)
public class ReportLocation {

    @Element(name = "result", required = false)
    private String result;
    @ElementList(name = "alarms", entry = "alarmid", required = false)
    private ArrayList<String> alarms;

    public ReportLocation() {
    }

    public String getResult() {
        return result;
    }

    public ArrayList<String> getAlarms() {
        return alarms;
    }
}
