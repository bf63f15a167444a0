package com.garbezo.openitemcore.lib.utils;

/**
 * The core's name for the SDK's UI guards.
 */
public class UIHelper extends com.galvanix.openitemsdk.helpers.UIHelper {
}
