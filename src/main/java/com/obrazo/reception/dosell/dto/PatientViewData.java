package com.obrazo.reception.dosell.dto;

import android.text.TextUtils;

/**
 * The patient as the screens show it.
 */
public class PatientViewData {
    private final String firstName;
    private final String lastName;

    public PatientViewData(String firstName, String lastName) {
        this.firstName = firstName == null ? "" : firstName;
        this.lastName = lastName == null ? "" : lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        return (firstName + " " + lastName).trim();
    }

    /**
     * True when the dispenser holds no patient, i.e. it is not configured yet.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName);
    }
}
