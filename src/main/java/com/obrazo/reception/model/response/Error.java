/*
 * Maps an error body from XML and can be parcelled so it can pass between Android components; its
 * five strings are written and read in the same fixed order. Inside this package the simple name
 * Error refers to this class, not java.lang.Error, so code here that needs both must qualify one.
 */
package com.obrazo.reception.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Body of a failed call (HTTP status not 2xx): code is one of the ERROR_* values, additional is TWO_FACTOR_REQUIRED when a code must be entered, twofactorauthtype then google or sms.
 */
@Root(name = "error", strict = false)
public class Error implements Parcelable {

    @Element(name = "code", required = false)
    private String code;
    @Element(name = "msg", required = false)
    private String msg;
    @Element(name = "text", required = false)
    private String text;
    @Element(name = "additional", required = false)
    private String additional;
    @Element(name = "twofactorauthtype", required = false)
    private String twoFactorAuthType;

    public Error() {
    }

    /**
     * Reads code, msg, text, additional and twoFactorAuthType in the order writeToParcel wrote
     * them; readString returns null for a string written as null, so missing fields stay missing.
     */
    protected Error(Parcel in) {
        code = in.readString();
        msg = in.readString();
        text = in.readString();
        additional = in.readString();
        twoFactorAuthType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        dest.writeString(text);
        dest.writeString(additional);
        dest.writeString(twoFactorAuthType);
    }

    /**
     * Returns 0: only strings are written, and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getText() {
        return text;
    }

    public String getAdditional() {
        return additional;
    }

    public String getTwoFactorAuthType() {
        return twoFactorAuthType;
    }
}
