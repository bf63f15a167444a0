package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * The regular visitors' endpoints (stand-in server): the member's visitors, a regular when it has a
 * visitor schedule and a possible regular otherwise; a schedule's update (created when the visitor
 * has none) within the contact's MobileAppRegularsMaxDurationDays, each day's time code one of the
 * "15MinuteDailyIntervals" lookup items (a missing code disables the day); a schedule's removal; the
 * estate's schedules for its gate, with the visitor's vehicle and PIN.
 * State is seeded from data/regulars.json.
 */
class RegularsEndpoints {

    private static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};
    private static final String DISABLED = "-1,-1";

    private final JSONArray mVisitors;
    private final JSONArray mLookupItems;

    RegularsEndpoints(StandInServer server, JSONArray lookupItems) throws Exception {
        mVisitors = StandInServer.readArray("regulars.json");
        mLookupItems = lookupItems;
        server.handle("/RegularVisitors/GetRegularVisitors", request -> request.send(200, visitorsOf(request.contact)));
        server.handle("/RegularVisitors/UpdateRegularVisitor", this::update);
        // The estate's approved visitor schedules, for its gate (a path of the app's choice): the
        // schedules of the regulars of every member of the guard's estate, each approved once saved.
        server.handle("/RegularVisitors/GetApprovedVisitorSchedules", request -> {
            JSONArray schedules = new JSONArray();
            for (int i = 0; i < server.contacts.length(); i++) {
                JSONObject member = server.contacts.getJSONObject(i);
                JSONArray visitors = member.optString("CustomerName").equals(request.contact.optString("CustomerName")) ? visitorsOf(member) : new JSONArray();
                for (int j = 0; j < visitors.length(); j++) {
                    JSONObject visitor = visitors.getJSONObject(j), schedule = visitor.optJSONObject("VisitorSchedule");
                    if (schedule != null) {
                        schedules.put(new JSONObject().put("RegularGuid", schedule.getString("VisitorScheduleGuid"))
                                .put("PersonIdentifier", visitor.optString("PersonIdentifier")).put("VisitorName", visitor.optString("VisitorName"))
                                .put("VehicleRegNo", visitor.opt("VehicleRegNo")).put("PIN", visitor.opt("PIN")).put("Approved", true)
                                .put("StartDate", schedule.getString("StartDate")).put("EndDate", schedule.getString("EndDate")));
                    }
                }
            }
            request.send(200, schedules);
        });
        server.handle("/RegularVisitors/RemoveVisitorSchedule", request -> {
            JSONArray visitors = visitorsOf(request.contact);
            for (int i = 0; i < visitors.length(); i++) {
                JSONObject visitor = visitors.getJSONObject(i);
                JSONObject schedule = visitor.optJSONObject("VisitorSchedule");
                if (schedule != null && schedule.optString("VisitorScheduleGuid").equals(request.form.get("VisitorScheduleGuid"))) {
                    visitor.remove("VisitorSchedule");
                    request.sendResult(200, "The schedule of " + visitor.optString("VisitorName") + " was removed.");
                    return;
                }
            }
            request.sendResult(404, "No such schedule.");
        });
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    }

    private JSONArray visitorsOf(JSONObject contact) {
        JSONArray visitors = new JSONArray();
        for (int i = 0; i < mVisitors.length(); i++) {
            if (mVisitors.optJSONObject(i).optString("MemberNumber").equals(contact.optString("MemberNumber"))) {
                visitors.put(mVisitors.optJSONObject(i));
            }
        }
        return visitors;
    }

    private boolean isInterval(String code) {
        for (int i = 0; i < mLookupItems.length(); i++) {
            JSONObject item = mLookupItems.optJSONObject(i);
            if ("15MinuteDailyIntervals".equals(item.optString("GroupName")) && item.optString("Code").equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** The refusal of a schedule, or null. */
    private String refusal(JSONObject contact, Date start, Date end, boolean repeat) throws Exception {
        if (start == null || end == null) {
            return "A schedule needs a start and an end date.";
        }
        if (end.before(start)) {
            return "The schedule ends before it starts.";
        }
        long days = (end.getTime() - start.getTime()) / TimeUnit.DAYS.toMillis(1);
        int max = contact.optInt("MobileAppRegularsMaxDurationDays");
        if (max > 0 && days > max) {
            return "Schedules can be booked for a maximum of " + max + " days.";
        }
        if (repeat && days < 7) {
            return "A schedule on chosen days must run for at least a week.";
        }
        return null;
    }

    private void update(StandInServer.Request request) throws Exception {
        JSONObject visitor = null;
        JSONArray visitors = visitorsOf(request.contact);
        for (int i = 0; i < visitors.length(); i++) {
            if (visitors.getJSONObject(i).optString("VisitorGuid").equals(request.form.get("VisitorGuid"))) {
                visitor = visitors.getJSONObject(i);
            }
        }
        if (visitor == null) {
            request.sendResult(404, "No such visitor.");
            return;
        }
        String startText = request.form.get("StartDate"), endText = request.form.get("EndDate");
        Date start = startText == null || startText.isEmpty() ? null : format().parse(startText.replace(' ', 'T'));
        Date end = endText == null || endText.isEmpty() ? null : format().parse(endText.replace(' ', 'T'));
        boolean repeat = Boolean.parseBoolean(request.form.get("Repeat"));
        String refused = refusal(request.contact, start, end, repeat);
        JSONObject schedule = new JSONObject();
        for (String day : DAYS) {
            String code = request.form.getOrDefault(day + "_TimeCode", DISABLED);
            if (refused == null && !isInterval(code)) {
                refused = "Unknown time interval " + code + " for " + day + ".";
            }
            schedule.put(day, Boolean.parseBoolean(request.form.get(day))).put(day + "_TimeCode", code);
        }
        if (refused != null) {
            request.sendResult(400, refused);
            return;
        }
        JSONObject stored = visitor.optJSONObject("VisitorSchedule");
        schedule.put("VisitorScheduleGuid", stored != null ? stored.optString("VisitorScheduleGuid") : UUID.randomUUID().toString())
                .put("StartDate", format().format(start)).put("EndDate", format().format(end)).put("Repeat", repeat)
                .put("IsAdvancedSchedule", Boolean.parseBoolean(request.form.get("IsAdvancedSchedule")))
                .put("AfterHours", Boolean.parseBoolean(request.form.get("AfterHours")))
                .put("Biometric", Boolean.parseBoolean(request.form.get("Biometric")))
                .put("Comments", request.form.getOrDefault("Comments", ""));
        visitor.put("VisitorSchedule", schedule);
        if (request.form.containsKey("VisitorNumber")) {
            visitor.put("ContactNumber", request.form.get("VisitorNumber"));
        }
        if (!request.form.getOrDefault("FacialTemplatePhotoData", "").isEmpty()) {
            visitor.put("FacialTemplatePhotoGuid", request.form.get("FacialTemplatePhotoGuid"));
        }
        request.sendResult(200, "The schedule of " + visitor.optString("VisitorName") + " was saved.");
    }
}
