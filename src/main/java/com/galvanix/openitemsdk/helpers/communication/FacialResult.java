package com.galvanix.openitemsdk.helpers.communication;

/**
 * The facial check of a transaction's person: whose identity, from which image, the face image
 * (Base64), the distance found and the result code (5013 verified, 5014 failed, 5015 enrolled,
 * 5018 cancelled or timed out, 5019 not enrolled).
 */
public class FacialResult {

    public String PersonIdentifier;
    public String ImageIdentity_Tag;
    public String FacialBase64;
    public float Distance;
    public int ResultCode;
}
