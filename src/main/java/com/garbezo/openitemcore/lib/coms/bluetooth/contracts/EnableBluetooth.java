package com.garbezo.openitemcore.lib.coms.bluetooth.contracts;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Asks the user to turn Bluetooth on; the result tells whether they did.
 */
public class EnableBluetooth extends ActivityResultContract<Void, Boolean> {

    @Override
    public Intent createIntent(Context context, Void input) {
        return new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK;
    }
}
