/*
 * Maps the XML "result" element to an ad-user flag and an optional link, ignoring unknown
 * elements, and implements Parcelable so it can be written to and rebuilt from a Parcel.
 */
package com.obrazo.reception.model.response

import android.os.Parcel
import android.os.Parcelable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "result", strict = false)
data class CheckLoginResponse(@field:Element(name = "aduser") var adUser: Boolean = false,
                              @field:Element(name = "link", required = false) var link: String?) : Parcelable {

    /**
     * Reads adUser as a byte, where any non-zero value means true, and then link; writeToParcel
     * must keep this order.
     */
    constructor(parcel: Parcel) : this(
            parcel.readByte() != 0.toByte(),
            parcel.readString()) {
    }

    /**
     * Gives Simple XML a no-argument constructor for creating the object before it sets the
     * fields.
     */
    constructor() : this(false, null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (adUser) 1 else 0)
        parcel.writeString(link)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CheckLoginResponse> {
        override fun createFromParcel(parcel: Parcel): CheckLoginResponse {
            return CheckLoginResponse(parcel)
        }

        override fun newArray(size: Int): Array<CheckLoginResponse?> {
            return arrayOfNulls(size)
        }
    }
}
