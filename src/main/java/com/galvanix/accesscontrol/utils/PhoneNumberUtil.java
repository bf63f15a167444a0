package com.galvanix.accesscontrol.utils;

/**
 * The app's name for the SDK's phone number checks.
 */
public class PhoneNumberUtil extends com.galvanix.openitemsdk.utils.PhoneNumberUtil {
}
