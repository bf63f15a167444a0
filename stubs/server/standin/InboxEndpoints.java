/*
 * The constructor reads the seed, normalises every message into one shared list, and registers
 * handlers with the server, so the state lives as long as this object. Every handler works only on
 * messages whose ContactGUID matches the request's contact, through of and find. Changes edit the
 * stored JSONObjects in place, and answer sends out copies without ContactGUID.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The inbox area's endpoints: each contact's messages, seeded from inbox.json, listed, fetched,
 * marked received and read, answered, deleted; and the attachments the messages link to
 * (stubs/server/data/inbox-NAME for {base}Files/NAME). Dates are answered as "/Date(ms)/"; a change
 * to a message moves its LastModifiedDate to now.
 */
class InboxEndpoints {

    /**
     * Shared by all handlers and changed in place by them; dates are held as "/Date(ms)/" strings,
     * which millis parses back.
     */
    private final List<JSONObject> messages = new ArrayList<>();

    /**
     * Throws if the seed cannot be read or a CreationDate is not an ISO-8601 instant, such as
     * "2021-01-01T00:00:00Z".
     */
    InboxEndpoints(StandInServer server) throws Exception {
        JSONArray seed = StandInServer.readArray("inbox.json");
        for (int i = 0; i < seed.length(); i++) {
            // The placeholder is replaced in the message's whole JSON text, so every field that
            // names {base} points at this server.
            JSONObject message = new JSONObject(seed.getJSONObject(i).toString().replace("{base}", server.getBaseUrl()));
            long created = Instant.parse(message.getString("CreationDate")).toEpochMilli();
            // Both dates start at creation; "2021-01-01T00:00:00Z" becomes
            // "/Date(1609459200000)/". Active is true unless the seed gives it.
            message.put("CreationDate", date(created)).put("LastModifiedDate", date(created))
                    .put("Active", message.optBoolean("Active", true));
            // Absent keys become "" and present ones are kept.
            for (String key : new String[]{"FileUrl", "Thumbnail", "ResponseOptions", "ResponseOptionSelected", "Link1Name", "Link1Url", "Link2Name", "Link2Url"}) {
                message.put(key, message.optString(key, ""));
            }
            messages.add(message);
        }

        // Messages changed since LastModifiedDate (UTC, "yyyy-MM-dd'T'HH:mm:ss"), of the given
        // MessageTypes (all when empty), newest first, one page of start and limit.
        server.handle("/Contacts/Messages", request -> {
            // list lower-cases the requested types, and MessageType is lower-cased below, so the
            // match ignores case.
            List<String> types = list(request.form.get("MessageTypes"));
            // With no LastModifiedDate, since stays at Long.MIN_VALUE and every message passes the
            // date test.
            long since = Long.MIN_VALUE;
            String lastModified = request.form.get("LastModifiedDate");
            if (lastModified != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // A value in any other format throws ParseException out of the handler.
                since = format.parse(lastModified).getTime();
            }
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject message : of(request.contact)) {
                // Received messages are hidden only when hideReceived is exactly "true".
                if ((types.isEmpty() || types.contains(message.getString("MessageType").toLowerCase(Locale.ROOT)))
                        && millis(message, "LastModifiedDate") >= since
                        && !("true".equals(request.form.get("hideReceived")) && message.getBoolean("Received"))) {
                    found.add(message);
                }
            }
            // Sorted by CreationDate, newest first, not by LastModifiedDate.
            found.sort((a, b) -> Long.compare(millis(b, "CreationDate"), millis(a, "CreationDate")));
            // start is clipped to the count; with 5 found, start=3 and the default limit 100, end
            // is min(5, 103) = 5, so messages 3 and 4 are sent.
            int start = Math.min(found.size(), Integer.parseInt(request.form.getOrDefault("start", "0")));
            int end = Math.min(found.size(), start + Integer.parseInt(request.form.getOrDefault("limit", "100")));
            JSONArray page = new JSONArray();
            for (JSONObject message : found.subList(start, end)) {
                page.put(answer(message));
            }
            request.send(200, page);
        });

        server.handle("/Contacts/Message/", request -> {
            // The GUID is the rest of the path; find trims it and ignores case.
            JSONObject message = find(request.contact, request.pathAfter("/Contacts/Message/"));
            if (message == null) {
                request.sendResult(404, "Message not found.");
            } else {
                request.send(200, answer(message));
            }
        });

        // The count covers only flags that were false before; GUIDs that are already marked or
        // unknown add nothing.
        server.handle("/Contacts/ReceivedMessages/", request -> request.sendResult(200, mark(request, "Received") + " messages marked received."));

        server.handle("/Contacts/ReadMessages/", request -> request.sendResult(200, mark(request, "Read") + " messages marked read."));

        server.handle("/Contacts/MessageResponse/", request -> {
            // Here the GUID comes from the form, not the path.
            JSONObject message = find(request.contact, request.form.get("ContactMessageGuid"));
            String response = request.form.get("ResponseOptionSelected");
            if (message == null) {
                request.sendResult(404, "Message not found.");
            } else if (response == null || response.trim().isEmpty()) {
                request.sendResult(400, "No response given.");
            } else {
                // Moving LastModifiedDate makes the message show up again in a listing with a
                // later since.
                message.put("ResponseOptionSelected", response).put("LastModifiedDate", date(System.currentTimeMillis()));
                request.sendResult(200, "Response saved.");
            }
        });

        server.handle("/Contacts/DeleteMessage/", request -> {
            JSONObject message = find(request.contact, request.pathAfter("/Contacts/DeleteMessage/"));
            if (message == null) {
                request.sendResult(404, "Message not found.");
            } else {
                messages.remove(message);
                request.sendResult(200, "Message deleted.");
            }
        });

        // Deletes the listed messages of the contact and answers the GUIDs it deleted.
        server.handle("/Contacts/DeleteMessages/", request -> {
            JSONArray deleted = new JSONArray();
            // GUIDs that are unknown or belong to another contact are skipped without an error.
            for (String guid : list(request.form.get("ids"))) {
                JSONObject message = find(request.contact, guid);
                if (message != null) {
                    messages.remove(message);
                    // The stored GUID is answered, so its case may differ from the request's.
                    deleted.put(message.getString("ContactMessageGuid"));
                }
            }
            // The body repeats the 200 status as ReturnCode.
            request.send(200, new JSONObject().put("ReturnCode", 200)
                    .put("Message", deleted.length() + " messages deleted.").put("MessageGuids", deleted));
        });

        // Attachments are fetched by the app's plain URL connection, without the device token.
        server.handle("/Files/", true, request -> {
            String name = request.pathAfter("/Files/");
            // "report.pdf" maps to stubs/server/data/inbox-report.pdf, relative to the process's
            // working directory.
            java.nio.file.Path file = Paths.get("stubs/server/data", "inbox-" + name);
            // Names containing "/" are refused, so only files directly in the data folder can be
            // served.
            if (name.contains("/") || !Files.isRegularFile(file)) {
                request.sendResult(404, "File not found.");
            } else {
                // Only ".pdf" gets its own content type; everything else is sent as octet-stream.
                request.sendBytes(name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream", Files.readAllBytes(file));
            }
        });
    }

    private static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    private static long millis(JSONObject message, String key) {
        String value = message.optString(key);
        // Takes the digits between the parentheses: "/Date(1609459200000)/" gives 1609459200000. A
        // value without them throws.
        return Long.parseLong(value.substring(value.indexOf('(') + 1, value.indexOf(')')));
    }

    /** The items of a comma-separated list, trimmed and in lower case, without empty ones. */
    private static List<String> list(String text) {
        List<String> items = new ArrayList<>();
        // A null text gives an empty list, which the listing treats as all types.
        for (String item : Arrays.asList(text == null ? new String[0] : text.split(","))) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim().toLowerCase(Locale.ROOT));
            }
        }
        return items;
    }

    private List<JSONObject> of(JSONObject contact) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject message : messages) {
            // A contact without ContactGUID is compared as "" and matches only messages whose
            // ContactGUID is "".
            if (message.getString("ContactGUID").equals(contact.optString("ContactGUID"))) {
                found.add(message);
            }
        }
        return found;
    }

    private JSONObject find(JSONObject contact, String guid) throws Exception {
        for (JSONObject message : of(contact)) {
            // A null GUID is compared as "", which matches no message whose GUID is not empty.
            if (message.getString("ContactMessageGuid").equalsIgnoreCase(guid == null ? "" : guid.trim())) {
                return message;
            }
        }
        return null;
    }

    /** Sets a flag on the contact's messages listed in the form's ids; the number changed. */
    private int mark(StandInServer.Request request, String flag) throws Exception {
        int changed = 0;
        for (String guid : list(request.form.get("ids"))) {
            JSONObject message = find(request.contact, guid);
            // Only a false flag is set; one that is already true keeps its LastModifiedDate and is
            // not counted.
            if (message != null && !message.getBoolean(flag)) {
                message.put(flag, true).put("LastModifiedDate", date(System.currentTimeMillis()));
                changed++;
            }
        }
        return changed;
    }

    /** A message as the app reads it: without the server's own ContactGUID. */
    private static JSONObject answer(JSONObject message) throws Exception {
        // Copied through its text, so removing the key leaves the stored message untouched.
        JSONObject answer = new JSONObject(message.toString());
        answer.remove("ContactGUID");
        return answer;
    }
}
