/*
 * Maps one log row from XML through the Simple framework, which builds it with the empty
 * constructor and fills the fields; strict set to false makes child elements not mapped here
 * harmless.
 */
package com.obrazo.reception.model.response;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One line of an alarm's log.
 */
@Root(name = "alarmlogentry", strict = false)
public class AlarmLogEntry {

    @Element(name = "iconref", required = false)
    private String iconRef;
    @Element(name = "iconreffallback", required = false)
    private String iconRefFallback;
    @Element(name = "initials", required = false)
    private String initials;
    /**
     * Optional like every field here, so getUtc returns null when the row carries no time.
     */
    @Element(name = "utc", required = false)
    private Date utc;
    @Element(name = "value", required = false)
    private String value;

    public AlarmLogEntry() {
    }

    public String getIconRef() {
        return iconRef;
    }

    public String getIconRefFallback() {
        return iconRefFallback;
    }

    public String getInitials() {
        return initials;
    }

    public Date getUtc() {
        return utc;
    }

    public String getValue() {
        return value;
    }
}
