package com.obrazo.reception.dosell.repository.dto;

/**
 * The patient record kept on the dispenser. A dispenser not yet configured holds empty names.
 */
public class PatientData {

    /**
     * A placeholder that stands for "not read yet"; never read from a dispenser.
     */
    public static final PatientData INITIAL = new PatientData("", "");

    private final String firstName;
    private final String lastName;

    public PatientData(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isInitial() {
        return this == INITIAL;
    }
}
