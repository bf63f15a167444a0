package com.galvanix.accesscontrol.modules.remote.lib.validators;

import android.content.Context;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;

import io.reactivex.Single;

import java.util.Map;

/**
 * A check that runs before a trigger. The values it emits are added to the remote's extras; an
 * error stops the trigger.
 */
public interface IValidationStrategy {

    Single<? extends Map<String, ?>> doValidation(Context context, Remote remote);

    String getTag();
}
