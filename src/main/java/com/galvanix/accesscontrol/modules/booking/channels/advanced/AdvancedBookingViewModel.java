package com.galvanix.accesscontrol.modules.booking.channels.advanced;

import androidx.lifecycle.ViewModel;

import com.galvanix.accesscontrol.lib.sharing.sharevia.IShareVia;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.lib.BookingManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The advanced booking form's choices, and the one Booking that the form fills and the contact
 * selection later completes.
 */
public class AdvancedBookingViewModel extends ViewModel {

    /** The form of Date.toString(), in which the form's dates are remembered. */
    static final String c_DateToStringPattern = "EEE MMM dd HH:mm:ss zzz yyyy";

    private final Booking mBooking = BookingManager.createBooking();
    private IShareVia mShareVia;
    private String mResidence;
    private boolean mIsMultiUsePin;
    private String mPurposeOfVisit;
    private String mVisitorType;
    private Date mStartDate;
    private Date mEndDate;

    /** The same booking on every call. */
    public Booking getBooking() {
        return mBooking;
    }

    /** A remembered date (Date.toString()); now when there is none or it does not parse. */
    public Date formatBookingDate(String date) {
        if (date != null && !date.isEmpty()) {
            try {
                return new SimpleDateFormat(c_DateToStringPattern, Locale.US).parse(date);
            } catch (ParseException e) {
                // A value of another form counts as no date.
            }
        }
        return new Date();
    }

    public void setShareVia(IShareVia shareVia) {
        mShareVia = shareVia;
    }

    public void setResidence(String residence) {
        mResidence = residence;
    }

    public void setIsMultiUsePin(boolean isMultiUsePin) {
        mIsMultiUsePin = isMultiUsePin;
    }

    public String getPurposeOfVisit() {
        return mPurposeOfVisit;
    }

    public void setPurposeOfVisit(String purposeOfVisit) {
        mPurposeOfVisit = purposeOfVisit;
    }

    public void setVisitorType(String visitorType) {
        mVisitorType = visitorType;
    }

    public void setStartDate(Date startDate) {
        mStartDate = startDate;
    }

    public void setEndDate(Date endDate) {
        mEndDate = endDate;
    }
}
