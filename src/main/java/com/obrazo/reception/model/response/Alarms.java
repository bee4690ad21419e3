package com.obrazo.reception.model.response;

import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of alarms: the user's alarms and when the server last sent a push. No alarms element leaves the stored alarms as they are.
 */
@Root(name = "result", strict = false)
public class Alarms {

    @ElementList(name = "alarms", entry = "alarm", required = false)
    private ArrayList<Alarm> alarms;
    @Element(name = "lastpush", required = false)
    private Date lastPush;

    public Alarms() {
    }

    public ArrayList<Alarm> getAlarms() {
        return alarms;
    }

    public Date getLastPush() {
        return lastPush;
    }
}
