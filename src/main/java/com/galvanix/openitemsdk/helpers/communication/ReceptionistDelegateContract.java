/*
 * Display item whose identity and text both come from the id field; compareTo reports every pair
 * as equal, and the display text cannot be changed through _set_display.
 */
package com.galvanix.openitemsdk.helpers.communication;

public class ReceptionistDelegateContract implements IDisplayItem {

    public static final String c_Receptionist = "Receptionist";

    public long event_id;
    public String id;



    @Override
    public int compareTo(IDisplayItem compareTo) {
        return 0;
    }

    @Override
    public String _id() {
        return this.id;
    }

    @Override
    public String _displaySelect() {
        // Ends with a newline, and _display returns this same text.
        return "id: " + this.id + "\n";
    }

    @Override
    public String _display() {
        return this._displaySelect();
    }

    @Override
    public void _set_display(String sDisplay) {

    }
}
