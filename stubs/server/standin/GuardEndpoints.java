/*
 * Serves the guard routes from users seeded from guardUsers.json and from the server's contacts,
 * and keeps cases and text messages only in in-memory arrays; a PIN request appends its message to
 * sms and sends no actual text.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The guard area's endpoints: the estate's users (and their photos), the resident lookup and the
 * visitor PIN request, which opens a case and sends its PIN by SMS to the resident.
 */
class GuardEndpoints {

    /** The users, seeded from guardUsers.json; "Photo" is a user's photo, Base64. */
    final JSONArray users = StandInServer.readArray("guardUsers.json");
    /** The cases opened by PIN requests. */
    final JSONArray cases = new JSONArray();
    /** The SMS messages sent, each {To, Message}. */
    final JSONArray sms = new JSONArray();

    GuardEndpoints(StandInServer server) throws Exception {
        server.handle("/data/UserList.ashx", request -> {
            String types = request.query("UserTypeIDs");
            List<String> typeIds = types == null ? null : Arrays.asList(types.split(","));
            int limit = request.query("limit") == null ? Integer.MAX_VALUE : Integer.parseInt(request.query("limit"));
            JSONArray answer = new JSONArray();
            for (int i = 0; i < users.length() && answer.length() < limit; i++) {
                JSONObject user = new JSONObject(users.getJSONObject(i).toString());
                if (typeIds == null || typeIds.contains(String.valueOf(user.getInt("UserTypeID")))) {
                    user.remove("Photo");
                    answer.put(user);
                }
            }
            request.send(200, answer);
        });
        server.handle("/Visitors/FacialImageRaw", true, request -> {
            String id = request.query("id");
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if ((user.optString("UserGuid").equalsIgnoreCase(id) || user.optString("PersonIdentifier").equals(id)) && user.has("Photo")) {
                    request.sendBytes("image/png", Base64.getDecoder().decode(user.getString("Photo")));
                    return;
                }
            }
            request.sendResult(404, "No photo.");
        });
        server.handle("/Contacts/FindResident", request -> {
            JSONObject resident = residentOf(server, request.form.get("PersonIdentifier"));
            if (resident == null) {
                request.sendResult(404, "Resident not found.");
                return;
            }
            request.send(200, new JSONObject()
                    .put("ContactGUID", resident.optString("ContactGUID"))
                    .put("FullName", resident.optString("FullName"))
                    .put("PersonIdentifier", resident.optString("PersonIdentifier"))
                    .put("CustomerName", resident.optString("CustomerName")));
        });
        server.handle("/Cases/RequestPIN", request -> {
            JSONObject resident = residentOf(server, request.form.get("ResidentPersonIdentifier"));
            String visitor = request.form.get("VisitorPersonIdentifier");
            if (resident == null) {
                request.sendResult(404, "Resident not found.");
            } else if (visitor == null || visitor.isEmpty()) {
                request.sendResult(400, "The visitor is not identified.");
            } else {
                // Case numbers count up from a fixed start, and the texted PIN is only the case
                // ID's digits: the third case, CASE-48213, texts PIN 48213.
                String caseId = "CASE-" + (48211 + cases.length());
                JSONObject caseRecord = new JSONObject()
                        .put("CaseID", caseId)
                        .put("CustomerName", resident.optString("CustomerName"))
                        .put("ResidentPersonIdentifier", resident.optString("PersonIdentifier"))
                        .put("VisitorPersonIdentifier", visitor)
                        .put("VisitorName", request.form.getOrDefault("VisitorName", ""))
                        .put("VehicleRegNo", request.form.getOrDefault("VehicleRegNo", ""));
                cases.put(caseRecord);
                sms.put(new JSONObject().put("To", resident.optString("ContactNumber"))
                        .put("Message", "Your visitor " + caseRecord.getString("VisitorName") + " is at the gate. PIN: " + caseId.replaceAll("\\D", "")));
                request.send(200, new JSONObject().put("ReturnCode", 200).put("Message", "PIN sent.").put("Case", caseRecord));
            }
        });
    }

    /** The resident (a contact that is not a guard) with this identity number, or null. */
    private static JSONObject residentOf(StandInServer server, String personIdentifier) {
        for (int i = 0; i < server.contacts.length(); i++) {
            JSONObject contact = server.contacts.optJSONObject(i);
            if (!contact.optBoolean("Guard") && contact.optString("PersonIdentifier").equals(personIdentifier)) {
                return contact;
            }
        }
        return null;
    }
}
