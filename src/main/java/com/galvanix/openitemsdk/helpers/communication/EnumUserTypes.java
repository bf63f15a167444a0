package com.galvanix.openitemsdk.helpers.communication;

/**
 * The server's user types, known here by their ids only (see UserContract.c_DefaultUserTypes).
 */
public class EnumUserTypes {

    public static String getStringValueFromInt(int userTypeId) {
        return "User Type " + userTypeId;
    }
}
