package com.galvanix.openitemsdk.lib.weighbridge;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The weighbridge record as one CSV line (RFC 4180), the text of the ticket's barcode that the
 * weighbridge reads: VehicleRegNo,DriverPersonIdentifier,CaseID,DateTimeIn (yyyy-MM-dd HH:mm:ss).
 */
public class WeighBridgeCSVSerializer {

    public String serialize(WeighBridgeContract contract) {
        String dateTimeIn = contract.DateTimeIn == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(contract.DateTimeIn);
        return field(contract.VehicleRegNo) + "," + field(contract.DriverPersonIdentifier) + "," + field(contract.CaseID) + "," + field(dateTimeIn);
    }

    private static String field(String value) {
        if (value == null) {
            return "";
        }
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }
}
