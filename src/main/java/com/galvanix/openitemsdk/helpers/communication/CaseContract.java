package com.galvanix.openitemsdk.helpers.communication;

import com.galvanix.openitemsdk.helpers.StringHelper;

/**
 * A visitor's case at the entrance: its id (from which the visitor's PIN comes) and customer.
 */
public class CaseContract {

    public String CaseID;
    public String CustomerName;

    public String _CustomerName() {
        return CustomerName;
    }

    public String getPIN() {
        return StringHelper.getPINfromCaseId(CaseID);
    }
}
