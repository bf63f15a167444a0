package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The stand-in server's remote endpoints: the checkpoints (seeded from remote.json), opening one
 * online, which records an access event, and visitor check-ins, one a visitor, checkpoint and day;
 * administrators' sign-in by their Auth codes (remote-admins.json) and the remotes' user manual.
 */
public class RemoteEndpoints {

    private static final List<String> ONLINE_TYPES = Arrays.asList("gc_Gate", "gc_GateBT", "ClockIn", "ClockOut");

    private final JSONArray mCheckpoints;
    /** The access events of online triggers, each {Barcode, CheckpointName, ContactGUID, WorkitemGUID, Time}. */
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mCheckins = new ArrayList<>();
    private final JSONArray mAdmins;
    /** The administrators signed in by their Auth codes, each {ContactGUID, DeviceContactGUID, Time}. */
    public final List<JSONObject> signIns = Collections.synchronizedList(new ArrayList<>());

    RemoteEndpoints(StandInServer server) throws Exception {
        mCheckpoints = StandInServer.readArray("remote.json");

        server.handle("/Remotes/AccessContracts", request -> request.send(200, mCheckpoints));

        server.handle("/Remotes/Trigger", request -> {
            JSONObject checkpoint = checkpoint(request.form.get("RemoteID"));
            JSONObject admin = admin(request.form.get("RemoteID"));
            if (admin != null) {
                signIns.add(new JSONObject().put("ContactGUID", admin.getString("ContactGUID"))
                        .put("DeviceContactGUID", request.contact.optString("ContactGUID")).put("Time", System.currentTimeMillis()));
                result(request, 200, admin.getString("FullName") + " signed in.");
            } else if (checkpoint == null) {
                request.sendResult(500, "Barcode not recognised: " + request.form.get("RemoteID"));
            } else if (isOlder(request.form.get("AppVersion"), checkpoint.optString("MinimumAppVersion", "0"))) {
                request.sendResult(703, "Please update the app to open " + checkpoint.getString("CheckpointName") + ".");
            } else if (!ONLINE_TYPES.contains(checkpoint.optString("CheckpointType"))) {
                result(request, 405, checkpoint.getString("CheckpointName") + " can not be opened online.");
            } else {
                events.add(new JSONObject()
                        .put("Barcode", checkpoint.getString("Barcode"))
                        .put("CheckpointName", checkpoint.getString("CheckpointName"))
                        .put("ContactGUID", request.contact.optString("ContactGUID"))
                        .put("WorkitemGUID", request.form.get("WorkitemGUID"))
                        .put("Time", System.currentTimeMillis()));
                result(request, 200, checkpoint.getString("CheckpointName") + " opened.");
            }
        });

        server.handle("/Remotes/VisitorCheckin", request -> {
            JSONObject checkpoint = checkpoint(request.form.get("RemoteID"));
            if (checkpoint == null) {
                result(request, 500, "Barcode not recognised: " + request.form.get("RemoteID"));
            } else if (!"VisitorCheckin".equals(checkpoint.optString("CheckpointType"))) {
                result(request, 405, checkpoint.getString("CheckpointName") + " is not a check-in point.");
            } else {
                String checkin = request.contact.optString("ContactGUID") + " " + checkpoint.getString("Barcode") + " " + LocalDate.now();
                if (mCheckins.contains(checkin)) {
                    result(request, 201, "Already checked in at " + checkpoint.getString("CheckpointName") + " today.");
                } else {
                    mCheckins.add(checkin);
                    result(request, 200, "Checked in at " + checkpoint.getString("CheckpointName") + ".");
                }
            }
        });

        // The Remotes screen: administrators' sign-in (Auth) codes, and the user manual that the
        // contact's MobileAppRemoteUserManual names on this server.
        mAdmins = StandInServer.readArray("remote-admins.json");
        server.handle("/Remotes/UserManual/", request ->
                request.sendBytes("application/pdf", Files.readAllBytes(Paths.get("stubs/server/data/user-manual.pdf"))));
    }

    private JSONObject admin(String authCode) throws Exception {
        for (int i = 0; i < mAdmins.length(); i++) {
            if (mAdmins.getJSONObject(i).getString("AuthCode").equals(authCode)) {
                return mAdmins.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject checkpoint(String barcode) throws Exception {
        for (int i = 0; i < mCheckpoints.length(); i++) {
            JSONObject checkpoint = mCheckpoints.getJSONObject(i);
            if (checkpoint.getString("Barcode").equals(barcode)) {
                return checkpoint;
            }
        }
        return null;
    }

    /** An answer the app reads from the body: HTTP 200 with ReturnCode and Message. */
    private static void result(StandInServer.Request request, int code, String message) throws Exception {
        request.send(200, new JSONObject().put("ReturnCode", code).put("Message", message));
    }

    /** Whether a dotted version is older than another; a missing one is the oldest. */
    private static boolean isOlder(String version, String minimum) {
        String[] have = version == null || version.isEmpty() ? new String[0] : version.split("\\.");
        String[] need = minimum.split("\\.");
        for (int i = 0; i < Math.max(have.length, need.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i].replaceAll("\\D", "0")) : 0;
            int b = i < need.length ? Integer.parseInt(need[i].replaceAll("\\D", "0")) : 0;
            if (a != b) {
                return a < b;
            }
        }
        return false;
    }
}
