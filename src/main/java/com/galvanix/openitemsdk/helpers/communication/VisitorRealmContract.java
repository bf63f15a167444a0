package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.openitemsdk.helpers.StringHelper;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A visitor as the gate keeps it (the stored form of VisitorContract).
 */
public class VisitorRealmContract extends RealmObject {

    @PrimaryKey
    public String VisitorGuid;
    public String VisitorName;
    public String PersonIdentifier;
    public String Company;

    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }

    /** The last word of the name, e.g. "Berg" of "Anna Lee Berg"; "" without a name. */
    public String getSurname() {
        String[] names = StringHelper.isNullOrEmpty(VisitorName) ? new String[0] : VisitorName.trim().split("\\s+");
        return names.length == 0 ? "" : names[names.length - 1];
    }

    /** The first letter of each word of the name, e.g. "ALB" of "Anna Lee Berg". */
    public String getInitials() {
        StringBuilder initials = new StringBuilder();
        if (!StringHelper.isNullOrEmpty(VisitorName)) {
            for (String name : VisitorName.trim().split("\\s+")) {
                if (!name.isEmpty()) {
                    initials.append(name.charAt(0));
                }
            }
        }
        return initials.toString();
    }
}
