package com.garbezo.openitemcore.lib.coms.image;

/**
 * Where an image of a person came from; its tag is recorded with what is read from it.
 */
public enum ImageSource {
    USER_PHOTO("UserPhoto"),
    VISITOR_PHOTO("VisitorPhoto"),
    CAPTURED_PHOTO("CapturedPhoto");

    private final String mTAG;

    ImageSource(String tag) {
        mTAG = tag;
    }

    public String getTAG() {
        return mTAG;
    }
}
