package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of takecall: the result and the DTMF commands to play in the call.
 */
@Root(name = "result", strict = false)
public class TakeCall {

    @Element(name = "result", required = false)
    private String result;
    @Element(name = "dtmfcommands", required = false)
    private String dtmfCommands;

    public TakeCall() {
    }

    public String getResult() {
        return result;
    }

    public String getDtmfCommands() {
        return dtmfCommands;
    }
}
