package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * An action of an object: a translation key for its title and the URL to open.
 */
@Root(name = "objectaction", strict = false)
public class ObjectAction {

    @Element(name = "translationkey", required = false)
    private String translationkey;
    @Element(name = "url", required = false)
    private String url;

    public ObjectAction() {
    }

    public String getTranslationkey() {
        return translationkey;
    }

    public String getUrl() {
        return url;
    }
}
