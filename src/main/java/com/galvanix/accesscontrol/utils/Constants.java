/*
 * Holds shared string constants: the clock-in and clock-out values and the vehicle and pedestrian
 * entry and exit values, each equal to its own name after the prefix.
 */
package com.galvanix.accesscontrol.utils;

public class Constants {

    // Clock In
    public static final String c_ClockIn = "ClockIn";
    public static final String c_ClockOut = "ClockOut";

    // Workflow Send Information
    public static final String c_enter_vehicle = "enter_vehicle";
    public static final String c_exit_vehicle = "exit_vehicle";
    public static final String c_enter_pedestrian = "enter_pedestrian";
    public static final String c_exit_pedestrian = "exit_pedestrian";
}
