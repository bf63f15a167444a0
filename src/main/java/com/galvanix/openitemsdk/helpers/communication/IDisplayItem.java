package com.galvanix.openitemsdk.helpers.communication;

/**
 * An item shown in a list or picker: its id, its one-line and selectable texts.
 */
public interface IDisplayItem extends Comparable<IDisplayItem> {

    String _id();

    String _displaySelect();

    String _display();

    void _set_display(String display);
}
