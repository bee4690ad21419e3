/*
 * Maps one response center menu item: a title, separate Android and iOS app fields, an external
 * and an internal URL, and a numeric order. Every field is optional, so any getter may return null
 * and the caller picks which target to open.
 */
package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A menu item opening an app, an external or an internal URL.
 */
@Root(name = "responsecentermenuitem", strict = false)
public class ResponseCenterMenuItem {

    @Element(name = "title", required = false)
    private String title;
    @Element(name = "androidapp", required = false)
    private String androidApp;
    @Element(name = "iosapp", required = false)
    private String iosApp;
    @Element(name = "externalurl", required = false)
    private String externalUrl;
    @Element(name = "internalurl", required = false)
    private String internalUrl;
    /**
     * Uses Integer rather than int, so the value is null when the order element is missing, and
     * unboxing it would throw.
     */
    @Element(name = "order", required = false)
    private Integer order;

    public ResponseCenterMenuItem() {
    }

    public String getTitle() {
        return title;
    }

    public String getAndroidApp() {
        return androidApp;
    }

    public String getIosApp() {
        return iosApp;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getInternalUrl() {
        return internalUrl;
    }

    public Integer getOrder() {
        return order;
    }
}
