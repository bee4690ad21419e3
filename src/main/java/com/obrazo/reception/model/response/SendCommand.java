package com.obrazo.reception.model.response;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Reply of command: the result and a message to show the user.
 */
@Root(name = "result", strict = false)
public class SendCommand {

    @Element(name = "result", required = false)
    private String result;
    @Element(name = "message", required = false)
    private String message;

    public SendCommand() {
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}
