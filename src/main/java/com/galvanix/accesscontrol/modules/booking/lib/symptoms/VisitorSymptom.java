package com.galvanix.accesscontrol.modules.booking.lib.symptoms;

/** The booking type of an ordinary visitor, the default of the quick invites. */
public class VisitorSymptom {

    public static final String c_Visitor = "Visitor";

    public String getSymptom() {
        return c_Visitor;
    }
}
