/*
 * Runs one remote trigger as a chain of Single stages built from strategies set through Builder or
 * the setters. doTrigger requires a remote ID, then, when a validation strategy is set, validates
 * first and copies its extras onto the remote; a validation error ends the chain with no retry or
 * fail over. _doTrigger runs the trigger strategy with up to mRetries retries, waiting 1 s between
 * attempts or waiting out a short BLE scan throttle. Any error left after retrying goes to
 * _doFailover, which runs the fail over strategy once or passes the error on. Each step is logged
 * on the remote.
 */
package com.galvanix.accesscontrol.modules.remote.lib;

import android.content.Context;
import android.util.Log;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.remote.lib.exceptions.UnspecifiedRemoteIDException;
import com.galvanix.accesscontrol.modules.remote.lib.triggers.ITriggerStrategy;
import com.galvanix.accesscontrol.modules.remote.lib.validators.IValidationStrategy;
import com.galvanix.accesscontrol.repositories.AppRepository;
import com.galvanix.openitemsdk.helpers.LogHelper;
import com.galvanix.openitemsdk.helpers.StringHelper;
import com.galvanix.openitemsdk.modules.ble.BLEException;
import com.polidea.rxandroidble2.exceptions.BleScanException;

import io.reactivex.Single;
import io.reactivex.exceptions.CompositeException;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Trigger Strategy: The strategy used to execute the trigger eg Bluetooth Scan
 *
 * Validation Strategy: The strategy used to validate the remote trigger (NOTE, this is optional), e.g Fingerprint, Passcode
 *
 * Fail over Strategy: If the trigger strategy fails, this is the trigger used as a fail over
 */
public class RemoteStrategy {
    private static final String TAG = "RemoteStrategy";
    /**
     * Longest throttle wait, in ms, that is waited out when a fail over exists; a longer wait
     * hands over to the fail over instead.
     */
    public static final int THROTTLE_THRESHOLD_MS = 2000;

    private IValidationStrategy mValidationStrategy;
    private ITriggerStrategy mTriggerStrategy;
    private ITriggerStrategy mFailoverStrategy;
    /**
     * Retries allowed after the first attempt, so 0 gives a single attempt and 2 gives at most
     * three.
     */
    private int mRetries;
    /**
     * The retries of the trigger running through this instance; each trigger starts again at 0.
     */
    private int mRetryAttempts = 0;

    public static final String PARAM_BARCODE = "Barcode";
    public static final String PARAM_IMAGE = "PhotoData";

    public int getRetries() {
        return mRetries;
    }

    public enum RemoteType {Online, OnlineBarcode, Bluetooth, BluetoothWithOnlineFailover, BluetoothBarcode, Authentication, VisitorCheckin}

    /**
     * Each Builder wraps one RemoteStrategy, and build returns that same instance. Setters called
     * after build therefore still change it, and calling build twice gives the same object.
     */
    public static class Builder {

        private RemoteStrategy mStrategy;
        public Builder() {
            mStrategy = new RemoteStrategy();
        }

        public Builder setTriggerStrategy(ITriggerStrategy strategy) {
            mStrategy.setTriggerStrategy(strategy);
            return this;
        }

        public Builder setValidationStrategy(IValidationStrategy strategy) {
            mStrategy.setValidationStrategy(strategy);
            return this;
        }

        public Builder setFailoverStrategy(ITriggerStrategy strategy) {
            mStrategy.setFailoverStrategy(strategy);
            return this;
        }

        public Builder setRetryAttempts(int retries) {
            mStrategy.setRetryAttempts(retries);
            return this;
        }

        public RemoteStrategy build() {
            return mStrategy;
        }
    }

    public void setTriggerStrategy(ITriggerStrategy strategy) {
        mTriggerStrategy = strategy;
    }

    public void setValidationStrategy(IValidationStrategy strategy) {
        mValidationStrategy = strategy;
    }

    public void setFailoverStrategy(ITriggerStrategy strategy) {
        mFailoverStrategy = strategy;
    }

    public void setRetryAttempts(int retries) {
        mRetries = retries;
    }

    public Single<RemoteTriggerResult> doTrigger(Context context, Remote remote) {
        // A null or empty remote ID fails before any strategy runs.
        if(StringHelper.isNullOrEmpty(remote.getRemoteID())) {
            return Single.error(new UnspecifiedRemoteIDException());
        } else {
            Log.d(TAG, "Preform Trigger\n" + toString());

            if(mValidationStrategy != null) {

                Log.d(TAG, "Preform Validation Strategy: " + mValidationStrategy.getTag());
                remote.log("Preforming Validation Strategy: " + mValidationStrategy.getTag());

                // Taken when doTrigger is called, not when the Single is subscribed, so the logged
                // duration includes any wait before subscription.
                long validationStart = System.currentTimeMillis();
                return mValidationStrategy.doValidation(context, remote)
                        .doOnError(throwable -> {
                            // Each cause of a CompositeException is logged on its own line; the
                            // error still propagates, as doOnError only observes it.
                            if(throwable instanceof CompositeException) {
                                for(Throwable err : ((CompositeException) throwable).getExceptions()) {
                                    remote.log("Validation Exception: " + err.toString());
                                }
                            } else {
                                remote.log("Validation Exception: " + throwable.toString());
                            }
                        })
                        .flatMap(requestExtras -> {
                            // Pass the validation extras on to the remote
                            for(String key : requestExtras.keySet()) {
                                remote.addExtra(key, requestExtras.get(key));
                            }
                            remote.log("Validation Duration: " + (System.currentTimeMillis() - validationStart));
                            // Runs only after validation succeeds, so a validation error skips
                            // both the trigger and the fail over.
                            return _doTrigger(context, remote);
                        });
            } else {
                return _doTrigger(context, remote);
            }
        }
    }

    private Single<RemoteTriggerResult> _doTrigger(Context context, Remote remote) {
        if(mTriggerStrategy != null) {

            Log.d(TAG, "Preform Trigger Strategy: " + mTriggerStrategy.getTag());
            remote.log("Preform Trigger Strategy: " + mTriggerStrategy.getTag());

            // Reset when the chain is assembled, not on each subscription; retries keep the count
            // and duration started here.
            remote.resetRetryDuration();
            mRetryAttempts = 0;
            // Trigger is called once, and retryWhen resubscribes to the Single it returns. The
            // strategy's work must therefore happen on subscription for a retry to repeat it.
            return mTriggerStrategy.Trigger(context, remote)
                    .doOnError(throwable -> {
                        Log.d("RemoteTriggerException", "Trigger Exception: " + throwable.toString());
                        if(throwable instanceof CompositeException) {
                            for(Throwable err : ((CompositeException) throwable).getExceptions()) {
                                remote.log("Trigger Exception: " + err.toString());
                            }
                        } else {
                            remote.log("Trigger Exception: " + throwable.toString());
                        }
                    })
                    .retryWhen(flowable -> flowable.flatMapSingle(throwable -> {
                        Log.d(TAG, "Trigger Exception: " + throwable);

                        remote.log("Trigger Attempt Failed - Duration: " + remote.getRetryDuration());
                        remote.resetRetryDuration();

                        if (mRetryAttempts < getRetries()) {
                            mRetryAttempts++;
                            Log.d(TAG, "Retry Attempt: " + mRetryAttempts + " - " + remote.getTag());
                            remote.log("Retrying (Attempt: " + mRetryAttempts + ")");

                            // Scan throttled: reason 2147483646 is the undocumented scan throttle
                            if(throwable instanceof BleScanException && ((BleScanException)throwable).getReason() == BleScanException.UNDOCUMENTED_SCAN_THROTTLE) {
                                Date date = ((BleScanException)throwable).getRetryDateSuggestion();
                                // Time left until the suggested retry date, plus the buffer. A
                                // suggestion 1500 ms ahead gives 1550, which is within the
                                // threshold, so the trigger waits; 3000 ms ahead gives 3050 and
                                // goes to the fail over if one is set.
                                long timeout = (date.getTime() - System.currentTimeMillis()) + 50;// 50 millisec as buffer

                                // Wait if no fail over strategy is present or the wait is short, else hand over to the fail over
                                if(mFailoverStrategy == null || timeout <= THROTTLE_THRESHOLD_MS) {
                                    Log.d(TAG, "Unthrottled Exception: " + timeout);
                                    // A suggested date already passed gives a timeout of 0 or
                                    // less, which falls through to the 1 s retry below.
                                    if (timeout > 0) {
                                        remote.log("Scan Throttle: " + timeout);
                                        return Single.timer(timeout, TimeUnit.MILLISECONDS);
                                    }
                                } else {
                                    return Single.error(throwable);
                                }
                            } else if(throwable instanceof BLEException && ((BLEException)throwable).getReason() == 11) {
                                LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "GMBLETimeoutException", "UTC Time: " + new Date() + " Mismatch");
                                remote.log("Gatemagic timeout - indicates mismatch of time between and gate magic");
                                return Single.error(throwable);
                            }
                            Log.d("RemoteTrigger", "Retry Trigger");
                            // Default 1 s delay before the trigger is resubscribed.
                            return Single.timer(1, TimeUnit.SECONDS);
                        } else {
                            // With the retries used up, the last error goes on to the fail over.
                            return Single.error(throwable);
                        }
                    }))
                    .onErrorResumeNext(throwable -> {
                        // Fail over strategy
                        Log.d("RemoteTrigger", "Preform Trigger Failover");
                        return _doFailover(context, remote, throwable);
                    });
        } else {
            // Returned without running the fail over, even when one is set.
            return Single.error(new Exception("Trigger Strategy Not Provided"));
        }
    }

    /**
     * Called only from onErrorResumeNext, with the error that ended the trigger.
     */
    private Single<RemoteTriggerResult> _doFailover(Context context, Remote remote, Throwable throwable) {
        if(mFailoverStrategy != null) {

                // Refresh the app data in the background
                AppRepository.getContactByDeviceToken().subscribe((data, err) -> {
                    if (data != null && data.JSONObjectResult != null && data.Error == null) {
                        AppData.getInstance().parse(data.JSONObjectResult);
                    }
                });

            Log.d(TAG, "Preforming Failover Strategy: " + mFailoverStrategy.getTag() );
            remote.log("Preforming Failover Strategy: " + mFailoverStrategy.getTag());

            // Logged as a 500 before the fail over starts.
            LogHelper.log(remote.getTransactionID().toString(), 500, "TriggerMode: " + remote.getRemoteTypeIdentifier(), "RemoteTrigger", remote.getStackTrace() + " \n Duration: " + remote.getDuration() );
            // The fail over runs once, with no retries.
            return mFailoverStrategy.Trigger(context, remote);
        } else {
            // Without a fail over, the trigger's error reaches the caller unchanged.
            return Single.error(throwable);
        }
    }

    @Override
    public String toString() {
        // Unset strategies print as empty text; the fail over line uses toString rather than
        // getTag.
        return new StringBuilder().append("-------------------\n")
                                .append("Validation Strategy: ")
                                .append(mValidationStrategy == null ? "" : mValidationStrategy.getTag())
                                .append("\nTrigger Strategy: ")
                                .append(mTriggerStrategy == null ? "" : mTriggerStrategy.getTag())
                                .append("\nFail over Strategy: ")
                                .append(mFailoverStrategy == null ? "" : mFailoverStrategy.toString())
                                .append("\n")
                                .append("-------------------")
                                .toString();
    }
}
