package com.garbezo.openitemcore.lib.utils;

/**
 * The core's name for the SDK's string utilities.
 */
public class StringHelper extends com.galvanix.openitemsdk.helpers.StringHelper {
}
