package com.galvanix.openitemsdk.lib.weighbridge;

import java.util.Date;

/**
 * A vehicle's visit to the weighbridge: the vehicle, its driver, the case it came in on and when.
 */
public class WeighBridgeContract {

    public String VehicleRegNo;
    public String DriverPersonIdentifier;
    public String CaseID;
    public Date DateTimeIn;
}
