/*
 * Holds the activity, the chosen share method, the booking that was sent and the time the PIN
 * request started. onNext measures the time to the answer, logs it, picks a phone number from the
 * sent booking's contacts and shares the answer's message. onError turns the throwable into a
 * message for a dialog. Both switch to the UI thread first, because the answer may arrive on
 * another thread.
 */
package com.galvanix.accesscontrol.modules.booking.channels.advanced;

import android.app.Activity;
import android.util.Log;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.sharing.sharevia.IShareVia;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.openitemsdk.helpers.DialogHelper;
import com.galvanix.openitemsdk.helpers.LogHelper;

import java.util.concurrent.TimeoutException;

import io.reactivex.observers.DisposableObserver;

/**
 * The answer to an advanced booking request, on the UI thread: the PIN message is shared through
 * the chosen method (to the visitor's number when there is one visitor) and the screen closes; a
 * refusal, a failure or the request's timeout is shown in a dialog.
 */
public class BookingObserver extends DisposableObserver<Booking> {
    private static final String TAG = BookingObserver.class.getSimpleName();

    private final AdvancedBookingActivity mActivity;
    private final IShareVia mShareVia;
    private final Booking mBooking;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, taken when the request began.
     */
    private final long mPinStartTime;

    public BookingObserver(AdvancedBookingActivity activity, IShareVia shareVia, Booking booking, long pinStartTime) {
        mActivity = activity;
        mShareVia = shareVia;
        mBooking = booking;
        mPinStartTime = pinStartTime;
    }

    @Override
    public void onNext(Booking booking) {
        mActivity.runOnUiThread(() -> {
            // For example, a start of 1000 and a current time of 1450 give 450 ms.
            long elapsed = System.currentTimeMillis() - mPinStartTime;
            Log.d(TAG, "PIN " + booking.getPin() + " in " + elapsed + " ms");
            // The remote log gets the timing only when verbose logging is on; the local debug log
            // always gets it.
            if (AppData.getInstance().requireVerboseLogging()) {
                LogHelper.log(AppData.getInstance().getMemberNumber(), 0, "PinBooking", "Pin Generated in " + elapsed + " ms");
            }
            // The contacts come from the booking that was sent, and the message from the answer.
            // With zero contacts or several, the phone is null, so the share method gets no
            // number.
            String phone = mBooking.getContacts().size() == 1 ? mBooking.getContacts().get(0).getContactNumber() : null;
            mShareVia.share(mActivity, phone, booking.getMessage());
            // RESULT_OK tells the caller that the booking was made, before this screen closes.
            mActivity.setResult(Activity.RESULT_OK);
            mActivity.finish();
        });
    }

    @Override
    public void onError(Throwable e) {
        mActivity.runOnUiThread(() -> {
            // A TimeoutException gets the app's timeout text instead of its own message.
            String message = e instanceof TimeoutException ? mActivity.getString(R.string.booking_timeout) : e.getMessage();
            // Every failure is logged, with code 500, unlike the timing log, which depends on
            // verbose logging.
            LogHelper.log(AppData.getInstance().getMemberNumber(), 500, "PinBooking", "Failed to Book Pin: " + e);
            DialogHelper.showAlertDialog(mActivity, mActivity.getString(R.string.booking_failed), message);
        });
    }

    /**
     * Nothing to do on completion; the work happens in onNext.
     */
    @Override
    public void onComplete() {
    }
}
