/*
 * Stand-in for Twilio Voice's com.twilio.voice.CallInvite (voice-android): an incoming call read
 * from push data by Voice.handleMessage. It can be accepted or rejected once.
 */
package com.twilio.voice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class CallInvite implements Parcelable {

    private final String callSid;
    private final String from;
    private final String to;

    CallInvite(String callSid, String from, String to) {
        this.callSid = callSid;
        this.from = from;
        this.to = to;
    }

    public String getCallSid() {
        return callSid;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** An invite that was cancelled, or already answered, fails to connect. */
    public Call accept(Context context, Call.Listener listener) {
        Call call = new Call(callSid, from, listener);
        call.startIncoming(Voice.answered(callSid));
        return call;
    }

    public void reject(Context context) {
        Voice.answered(callSid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
        dest.writeString(from);
        dest.writeString(to);
    }

    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override
        public CallInvite createFromParcel(Parcel in) {
            return new CallInvite(in.readString(), in.readString(), in.readString());
        }

        @Override
        public CallInvite[] newArray(int size) {
            return new CallInvite[size];
        }
    };
}
