package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The settings area's endpoints: a contact's identity documents (the last one given becomes the
 * contact's PersonIdentifier) and the estates a support request can name, seeded from settings.json.
 */
class SettingsEndpoints {

    /** The documents given, each with the ContactGUID of its contact. */
    final JSONArray documents = new JSONArray();
    final JSONArray estates;

    SettingsEndpoints(StandInServer server) throws Exception {
        estates = StandInServer.readArray("settings.json");

        server.handle("/Contacts/AddPersonIdentifier", request -> {
            String identifier = request.form.get("PersonIdentifier");
            if (identifier == null || identifier.trim().isEmpty()) {
                request.sendResult(400, "PersonIdentifier is required.");
                return;
            }
            JSONObject document = new JSONObject(request.form).put("ContactGUID", request.contact.optString("ContactGUID"));
            documents.put(document);
            request.contact.put("PersonIdentifier", identifier);
            request.sendResult(200, "Person identifier added.");
        });

        // Open: the support form is also for people whose device is not (or no longer) known.
        server.handle("/Registration/GetEstates", true, request -> {
            String filter = request.form.getOrDefault("Filter", "").trim().toLowerCase();
            JSONArray found = new JSONArray();
            for (int i = 0; i < estates.length(); i++) {
                JSONObject estate = estates.getJSONObject(i);
                if (estate.optString("Name").toLowerCase().contains(filter)) {
                    found.put(estate);
                }
            }
            request.send(200, found);
        });
    }
}
