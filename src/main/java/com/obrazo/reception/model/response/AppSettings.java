package com.obrazo.reception.model.response;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply of getappsettings: the settings the server gives this user.
 */
@Root(name = "result", strict = false)
public class AppSettings {

    @ElementList(name = "appsettings", entry = "appsetting", required = false)
    private ArrayList<AppSetting> appSettings;

    public AppSettings() {
    }

    public ArrayList<AppSetting> getAppSettings() {
        return appSettings;
    }
}
