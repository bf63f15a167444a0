/*
 * Each method packs its fields into a map of strings and posts it as a form to a Bookings/ path
 * under the base URL, handing back the Single for the caller to subscribe to. Only requestBooking
 * merges in the booking's extras and encodes the booking's contacts as one JSON text field.
 */
package com.galvanix.accesscontrol.api.booking;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.DateHelper;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;

import io.reactivex.Single;

/** The server's booking calls: request a booking, list the member's PINs, delete a PIN. */
public class RequestBooking {

    /**
     * A missing date is sent as a null value instead of reaching serializeDate.
     */
    private static String date(Date date) {
        return date == null ? null : DateHelper.serializeDate(date);
    }

    /** Creates the booking; the answer holds its PIN and the message to share. */
    public Single<HttpResponseResult> requestBooking(Booking booking) throws JSONException {
        // A copy, so the booking's extras are not changed; the fixed fields put below overwrite
        // any extra with the same key.
        HashMap<String, String> form = new HashMap<>(booking.getExtras());
        form.put("MemberNumber", AppData.getInstance().getMemberNumber());
        form.put("BookingType", booking.getBookingType());
        form.put("StartDate", date(booking.getBookingStartDate()));
        form.put("EndDate", date(booking.getBookingEndDate()));
        form.put("CustomerID", booking.getCustomerID());
        // Sent as the text true or false.
        form.put("MultiUsePin", String.valueOf(booking.isMultiUsePin()));
        form.put("PurposeOfVisit", booking.getPurposeOfVisit());
        // Two contacts give a field like [{"ContactName":"A","ContactNumber":"1"},{...}], and an
        // empty list gives []; JSONObject.put declares JSONException, which is why this method
        // does too.
        JSONArray contacts = new JSONArray();
        for (Contact contact : booking.getContacts()) {
            contacts.put(new JSONObject().put("ContactName", contact.getContactName()).put("ContactNumber", contact.getContactNumber()));
        }
        form.put("Contacts", contacts.toString());
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("Bookings/RequestBooking"), form);
    }

    /** The member's current PINs of those booking types (comma-separated). */
    public Single<HttpResponseResult> getBookingPins(String memberNumber, String bookingTypes) {
        HashMap<String, String> form = new HashMap<>();
        form.put("MemberNumber", memberNumber);
        form.put("BookingTypes", bookingTypes);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("Bookings/GetBookingPins"), form);
    }

    /** Cancels a PIN. */
    public Single<HttpResponseResult> deleteBookingPin(String bookingGuid) {
        HashMap<String, String> form = new HashMap<>();
        form.put("BookingGuid", bookingGuid);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString("Bookings/DeleteBookingPin"), form);
    }
}
