package com.galvanix.openitemsdk.helpers.communication;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A visitor as recorded by a security check, keyed by the check and the visitor; its fields have
 * VisitorContract's names, so that JSONHelper.updateFrom copies them.
 */
public class SecurityCheckVisitorContract extends RealmObject {

    @PrimaryKey
    public String SecurityChecksVisitorUniqueKey;
    public String VisitorGuid;
    public String VisitorName;
    public String PersonIdentifier;
    public String PersonIdentifierType;
    public String Company;

    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }

    public void realmSet$SecurityChecksVisitorUniqueKey(String value) {
        SecurityChecksVisitorUniqueKey = value;
    }
}
