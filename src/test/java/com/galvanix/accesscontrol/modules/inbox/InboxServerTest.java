package com.galvanix.accesscontrol.modules.inbox;

import com.galvanix.accesscontrol.ServerTest;

import org.json.JSONArray;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Base of the inbox's tests: the stand-in server, and what it holds. */
public abstract class InboxServerTest extends ServerTest {

    /** The server's answer to a POST of form to path, with the resident's token. */
    protected String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("DeviceToken", RESIDENT_TOKEN);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        return new String((status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Every message of the resident that the server holds. */
    protected JSONArray serverMessages() throws Exception {
        return new JSONArray(post("Contacts/Messages", "start=0&limit=100"));
    }
}
