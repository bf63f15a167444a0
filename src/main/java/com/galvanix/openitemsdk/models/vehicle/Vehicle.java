package com.galvanix.openitemsdk.models.vehicle;

/**
 * A vehicle at the gate, by its registration number.
 */
public class Vehicle {

    public String RegistrationNumber;

    public Vehicle(String registrationNumber) {
        RegistrationNumber = registrationNumber;
    }
}
