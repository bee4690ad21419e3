/*
 * Maps one respondentgroup element: its id, description, the selected and forced flags and two
 * respondent counts. Every element is optional, so each getter may return null.
 */
package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A group of respondents; selected when this user is in it, forced when that cannot be changed.
 */
@Root(name = "respondentgroup", strict = false)
public class RespondentGroup {

    @Element(name = "id", required = false)
    private String id;
    @Element(name = "description", required = false)
    private String description;
    /**
     * Both flags are Boolean objects that stay null when their element is missing, so compare them
     * with Boolean.TRUE rather than unboxing.
     */
    @Element(name = "selected", required = false)
    private Boolean selected;
    @Element(name = "forced", required = false)
    private Boolean forced;
    /**
     * The counts are Integer and are null when absent, so any arithmetic on them must handle null
     * first.
     */
    @Element(name = "activerespondents", required = false)
    private Integer activeRespondents;
    @Element(name = "totalrespondents", required = false)
    private Integer totalRespondents;

    public RespondentGroup() {
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public Boolean isSelected() {
        return selected;
    }

    public Boolean isForced() {
        return forced;
    }

    public Integer getActiveRespondents() {
        return activeRespondents;
    }

    public Integer getTotalRespondents() {
        return totalRespondents;
    }
}
