package com.galvanix.accesscontrol.modules.remote.lib.triggers;

import android.content.Context;

import com.galvanix.accesscontrol.modules.remote.lib.Remote;
import com.galvanix.accesscontrol.modules.remote.lib.RemoteTriggerResult;

import io.reactivex.Single;

/**
 * One way of opening a checkpoint (Bluetooth, online, check-in).
 */
public interface ITriggerStrategy {

    Single<RemoteTriggerResult> Trigger(Context context, Remote remote);

    String getTag();
}
