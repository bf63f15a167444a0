/*
 * Each decoding call returns an RxJava 3 Single that emits the decoded card info or an error, and
 * activate emits a Boolean result.
 */
package com.garbezo.rosetta;

import android.content.Context;

import com.garbezo.rosetta.lib.decoders.iso.ISO18013CardInfo;
import com.garbezo.rosetta.lib.decoders.sadl.SADLCardInfo;

import io.reactivex.rxjava3.core.Single;

/**
 * The decoding calls of an initialised Rosetta instance.
 */
public interface IOpenID {

    Single<SADLCardInfo> decode(byte[] barcode);

    Single<ISO18013CardInfo> decodeISO(byte[] data);

    Single<Boolean> activate(Context boundContext, String activationPin, String configPath, String encryptedData);

    void enable();

    void disable();
}
