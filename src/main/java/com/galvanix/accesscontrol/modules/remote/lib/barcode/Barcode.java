package com.galvanix.accesscontrol.modules.remote.lib.barcode;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A scanned code and what it is: "Auth:<code>" signs an administrator in; an access point's code is
 * its controller's serial and relay, e.g. "100000000001.1". Anything else is Unknown.
 */
public class Barcode {

    public enum Type { Auth, AccessPoint, Unknown }

    private static final String AUTH_PREFIX = "auth:";
    private static final Pattern ACCESS_POINT = Pattern.compile("\\w+\\.\\d+");

    private final String mText;
    private final Type mType;
    private final String mBarcode;

    public Barcode(String text) {
        mText = text == null ? "" : text.trim();
        if (mText.toLowerCase(Locale.ROOT).startsWith(AUTH_PREFIX)) {
            mType = Type.Auth;
            mBarcode = mText.substring(AUTH_PREFIX.length()).trim();
        } else if (ACCESS_POINT.matcher(mText).matches()) {
            mType = Type.AccessPoint;
            mBarcode = mText;
        } else {
            mType = Type.Unknown;
            mBarcode = mText;
        }
    }

    public Type getType() {
        return mType;
    }

    /** The code without its type's prefix. */
    public String getBarcode() {
        return mBarcode;
    }

    @Override
    public String toString() {
        return mType + ": " + mText;
    }
}
