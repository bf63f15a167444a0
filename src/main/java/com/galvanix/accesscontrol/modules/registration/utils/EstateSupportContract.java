package com.galvanix.accesscontrol.modules.registration.utils;

/** An estate the support request can be about, and the address that registers its residents. */
public class EstateSupportContract {
    public String name;
    public String registrationEmail;

    public EstateSupportContract(String name, String registrationEmail) {
        this.name = name;
        this.registrationEmail = registrationEmail;
    }

    @Override
    public String toString() {
        return name;
    }
}
