/*
 * Serves the booking routes from arrays read once from fixed paths relative to the working
 * directory and changed only in memory, so issued and cancelled PINs last only as long as the
 * process. Each booking request issues one PIN per visitor once refusal has checked the contact's
 * and residence's limits, and the three booking routes first refuse an expired contact.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The booking area's endpoints (stand-in server): bookings that issue one PIN a visitor within the
 * contact's configured limits, the member's PINs (list, cancel), the lookup items and the
 * contact's residences. State is seeded from data/booking.json. A contact whose ExpiryDate has
 * passed is refused with 403, as the app reads an expired user.
 */
class BookingEndpoints {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private final JSONArray mLookupItems;
    private final JSONArray mResidences;
    private final JSONArray mPins;
    private final Random mRandom = new Random();

    BookingEndpoints(StandInServer server) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data/booking.json")), StandardCharsets.UTF_8));
        mLookupItems = seed.getJSONArray("LookupItems");
        mResidences = seed.getJSONArray("Residences");
        mPins = seed.getJSONArray("Pins");
        new RegularsEndpoints(server, mLookupItems);

        server.handle("/LookupItems/GetLookupItems", request -> request.send(200, mLookupItems));
        server.handle("/Bookings/UserManual/", request ->
                request.sendBytes("application/pdf", Files.readAllBytes(Paths.get("stubs/server/data/user-manual.pdf"))));
        server.handle("/Contacts/GetLinkedCustomers", request -> request.send(200, residencesOf(request.contact)));
        server.handle("/Bookings/RequestBooking", request -> {
            if (!expired(request)) {
                requestBooking(request);
            }
        });
        server.handle("/Bookings/GetBookingPins", request -> {
            if (!expired(request)) {
                request.send(200, pinsOf(request.contact.optString("MemberNumber"), request.form.get("BookingTypes")));
            }
        });
        server.handle("/Bookings/DeleteBookingPin", request -> {
            if (!expired(request)) {
                deletePin(request);
            }
        });
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    /** A date as the app sends it ("yyyy-MM-dd HH:mm:ss") or as the seed holds it; null if none. */
    private static Date parse(String value) throws Exception {
        return value == null || value.isEmpty() ? null : format().parse(value.replace(' ', 'T'));
    }

    private boolean expired(StandInServer.Request request) throws Exception {
        Date expiry = parse(request.contact.optString("ExpiryDate", ""));
        if (expiry != null && expiry.before(new Date())) {
            request.sendResult(403, "Your access expired on " + request.contact.optString("ExpiryDate") + ". Please contact support.");
            return true;
        }
        return false;
    }

    private JSONArray residencesOf(JSONObject contact) throws Exception {
        JSONArray residences = new JSONArray();
        for (int i = 0; i < mResidences.length(); i++) {
            JSONObject residence = mResidences.getJSONObject(i);
            if (residence.optString("MemberNumber").equals(contact.optString("MemberNumber"))) {
                residences.put(residence);
            }
        }
        return residences;
    }

    private JSONArray pinsOf(String memberNumber, String bookingTypes) throws Exception {
        List<String> types = Arrays.asList((bookingTypes == null ? "" : bookingTypes).split(","));
        JSONArray pins = new JSONArray();
        for (int i = mPins.length() - 1; i >= 0; i--) {
            JSONObject pin = mPins.getJSONObject(i);
            if (pin.optString("MemberNumber").equals(memberNumber) && types.contains(pin.optString("BookingType"))
                    && !parse(pin.optString("EndDate")).before(new Date())) {
                pins.put(pin);
            }
        }
        return pins;
    }

    private void deletePin(StandInServer.Request request) throws Exception {
        for (int i = 0; i < mPins.length(); i++) {
            JSONObject pin = mPins.getJSONObject(i);
            if (pin.optString("BookingGuid").equals(request.form.get("BookingGuid"))
                    && pin.optString("MemberNumber").equals(request.contact.optString("MemberNumber"))) {
                mPins.remove(i);
                request.sendResult(200, "PIN " + pin.optString("Pin") + " cancelled.");
                return;
            }
        }
        request.sendResult(404, "No such PIN.");
    }

    /**
     * A PIN is a random zero-padded six-digit string (a draw of 42 gives 000042), redrawn until no
     * PIN still held in mPins has that value, so a cancelled PIN's value can be issued again.
     */
    private String newPin() throws Exception {
        while (true) {
            String pin = String.format(Locale.US, "%06d", mRandom.nextInt(1000000));
            boolean used = false;
            for (int i = 0; i < mPins.length() && !used; i++) {
                used = mPins.getJSONObject(i).optString("Pin").equals(pin);
            }
            if (!used) {
                return pin;
            }
        }
    }

    /** The refusal of a booking past the contact's limits, or null. */
    private String refusal(JSONObject contact, JSONArray visitors, Date start, Date end, String purpose,
                           JSONObject residence, String customerID, boolean multiUse, int adults, int minors) throws Exception {
        if (visitors.length() == 0) {
            return "Please select at least one visitor.";
        }
        for (int i = 0; i < visitors.length(); i++) {
            if (visitors.getJSONObject(i).optString("ContactNumber", "").isEmpty()) {
                return "Visitor " + visitors.getJSONObject(i).optString("ContactName") + " has no phone number.";
            }
        }
        int min = contact.optInt("MinGroupBooking"), max = contact.optInt("MaxGroupBooking");
        if (visitors.length() > 1 && (visitors.length() < min || visitors.length() > max)) {
            return "A group booking must have between " + min + " and " + max + " visitors.";
        }
        if (end.before(start)) {
            return "The booking ends before it starts.";
        }
        int maxDays = contact.optInt("ShortTermRental".equals(purpose) ? "MobileAppShortTermRentalMaxDurationDays" : "MobileAppAdvancedBookingsMaxDurationDays");
        if (maxDays > 0 && (end.getTime() - start.getTime()) / DAY > maxDays) {
            return "A booking may last at most " + maxDays + " days.";
        }
        if (customerID != null && residence == null) {
            return "Unknown residence " + customerID + ".";
        }
        int maxPeople = residence != null ? residence.optInt("MaxNumberOfPeople") : contact.optInt("MobileAppAdvancedBookingsNumberOfPeople");
        int maxMinors = residence != null ? residence.optInt("MaxNumberOfMinors") : contact.optInt("MobileAppAdvancedBookingsNumberOfMinors");
        if (adults > maxPeople || minors > maxMinors) {
            return "At most " + maxPeople + " adults and " + maxMinors + " minors may visit.";
        }
        if (multiUse && !contact.optBoolean("MobileAppAllowMultiUsePins")) {
            return "Multi-use PINs are not allowed.";
        }
        return null;
    }

    private void requestBooking(StandInServer.Request request) throws Exception {
        JSONObject contact = request.contact;
        JSONArray visitors = new JSONArray(request.form.getOrDefault("Contacts", "[]"));
        Date start = parse(request.form.get("StartDate"));
        start = start == null ? new Date() : start;
        Date end = parse(request.form.get("EndDate"));
        if (end == null) {
            Calendar endOfDay = Calendar.getInstance();
            endOfDay.setTime(start);
            endOfDay.set(Calendar.HOUR_OF_DAY, 23);
            endOfDay.set(Calendar.MINUTE, 59);
            endOfDay.set(Calendar.SECOND, 0);
            end = endOfDay.getTime();
        }
        String purpose = request.form.get("PurposeOfVisit");
        String customerID = request.form.get("CustomerID");
        customerID = customerID == null || customerID.isEmpty() ? null : customerID;
        JSONObject residence = null;
        JSONArray residences = residencesOf(contact);
        for (int i = 0; i < residences.length(); i++) {
            if (residences.getJSONObject(i).optString("CustomerID").equals(customerID)) {
                residence = residences.getJSONObject(i);
            }
        }
        boolean multiUse = Boolean.parseBoolean(request.form.get("MultiUsePin"));
        int adults = Integer.parseInt(request.form.getOrDefault("TotalAdults", "0"));
        int minors = Integer.parseInt(request.form.getOrDefault("TotalMinors", "0"));
        String refused = refusal(contact, visitors, start, end, purpose, residence, customerID, multiUse, adults, minors);
        if (refused != null) {
            request.sendResult(400, refused);
            return;
        }

        String place = residence != null ? residence.optString("CustomerName") + ", " + residence.optString("Address") : contact.optString("CustomerName");
        JSONArray issued = new JSONArray();
        StringBuilder message = new StringBuilder();
        for (int i = 0; i < visitors.length(); i++) {
            JSONObject visitor = visitors.getJSONObject(i);
            JSONObject pin = new JSONObject()
                    .put("BookingGuid", UUID.randomUUID().toString())
                    .put("MemberNumber", contact.optString("MemberNumber"))
                    .put("Pin", newPin())
                    .put("BookingType", request.form.getOrDefault("BookingType", "Visitor"))
                    .put("ContactName", visitor.optString("ContactName"))
                    .put("ContactNumber", visitor.optString("ContactNumber"))
                    .put("PurposeOfVisit", purpose == null ? "" : purpose)
                    .put("CustomerID", customerID == null ? contact.optString("CustomerID") : customerID)
                    .put("MultiUsePin", multiUse)
                    .put("TotalAdults", adults)
                    .put("TotalMinors", minors)
                    .put("StartDate", format().format(start))
                    .put("EndDate", format().format(end))
                    .put("BookingDateTime", format().format(new Date()));
            mPins.put(pin);
            issued.put(pin);
            message.append(visitors.length() == 1
                    ? contact.optString("FullName") + " has invited you to " + place + " from " + pin.getString("StartDate")
                        + " to " + pin.getString("EndDate") + ". Your PIN is " + pin.getString("Pin") + "."
                    : (i == 0 ? visitors.length() + " visitors invited to " + place + ":" : "") + "\n" + pin.getString("ContactName") + ": " + pin.getString("Pin"));
        }
        request.send(200, new JSONObject().put("ReturnCode", 200).put("Message", message.toString())
                .put("Pin", issued.getJSONObject(0).getString("Pin")).put("Pins", issued));
    }
}
