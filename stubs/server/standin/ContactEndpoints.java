package standin;

import org.json.JSONObject;

/** The contact's record and configuration, by the device token of the request. */
class ContactEndpoints {

    ContactEndpoints(StandInServer server) {
        server.handle("/Contacts/GetContactByDeviceToken", request -> {
            JSONObject record = new JSONObject(request.contact.toString());
            record.remove("DeviceToken");
            request.send(200, record);
        });
    }
}
