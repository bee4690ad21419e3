package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One server setting. It is also written back as XML, one per key, into the user's preferences.
 */
@Root(name = "appsetting", strict = false)
public class AppSetting {

    @Element(name = "key", required = false)
    private String key;
    @Element(name = "defaultvalue", required = false)
    private String defaultValue;

    public AppSetting() {
    }

    public String getKey() {
        return key;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
