/*
 * Drives the inbox message screen under Robolectric against the test server and checks the shown
 * views, the local Realm copy and the server's record after each action. A message is opened in
 * one of three ways: by GUID extra through open(), by an InboxMessage extra, or by tapping a row
 * of the Inbox tab's list through openFromList(). Each way ends in show(), which stores the
 * activity in the field that text() and the assertions read, so every test must open a message
 * first. held() posts to the server's message path and parses the reply, and stored() queries
 * Realm's default instance.
 */
package com.galvanix.accesscontrol.modules.inbox.view.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.inbox.InboxServerTest;
import com.galvanix.accesscontrol.modules.inbox.view.inbox.InboxActivity;
import com.galvanix.openitemsdk.helpers.communication.InboxMessage;
import com.garbezo.openitemcore.lib.storage.StorageManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import io.realm.Realm;

/** The message screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InboxMessageActivityTest extends InboxServerTest {

    /**
     * GUIDs of messages the server holds; NEWSLETTER is the message at list row 4 and carries
     * three attachments and a date, ACCESS_REQUEST takes a grant response, and GOLF is reused as a
     * base message.
     */
    private static final String NEWSLETTER = "7d1e2f30-0003-4c1a-9b7e-3a5c6d7e8f03";
    private static final String ACCESS_REQUEST = "7d1e2f30-0006-4c1a-9b7e-3a5c6d7e8f06";
    private static final String GOLF = "7d1e2f30-0007-4c1a-9b7e-3a5c6d7e8f07";

    /**
     * Set only by show(), so it stays null until a test has opened a message.
     */
    private InboxMessageActivity activity;

    /** Opens a message by its GUID, as a notification would, and waits for it to show. */
    private void open(String guid) {
        // The intent carries only the GUID, so the activity must find the message in Realm or
        // fetch it from the server itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InboxMessageActivity.class)
                .putExtra(InboxMessageActivity.MESSAGE_GUID_EXTRA, guid);
        show(Robolectric.buildActivity(InboxMessageActivity.class, intent).setup().get());
    }

    private void show(InboxMessageActivity opened) {
        activity = opened;
        // The content view turns visible only once the message has been loaded, so waiting on it
        // rather than on setup() covers a fetch from the server.
        await(() -> activity.findViewById(R.id.content).getVisibility() == View.VISIBLE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first Realm row whose messageGuid matches, or null when none is stored; the
     * callers wrap it in await because the writes it observes land after the UI updates.
     */
    private static InboxMessage stored(String guid) {
        return Realm.getDefaultInstance().where(InboxMessage.class).equalTo("messageGuid", guid).findFirst();
    }

    /**
     * An empty POST to the message path returns that message's JSON, or after a deletion a body
     * whose ReturnCode is 404.
     */
    private JSONObject held(String guid) throws Exception {
        return new JSONObject(post("Contacts/Message/" + guid, ""));
    }

    /** Opens the message at row of the list that MainActivity's Inbox tab shows; returns the list. */
    private RecyclerView openFromList(int row) {
        // The Inbox tab is selected only after the configuration has loaded, because the
        // navigation depends on it being present.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppData.getInstance().hasConfiguration());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_inbox);
        // Robolectric records the activity the tab starts but does not launch it, so InboxActivity
        // is built from the intent that MainActivity started.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = inbox.findViewById(R.id.inbox);
        // Both the six loaded rows and the end of the refresh are awaited, so row indices are
        // stable before a row is tapped.
        await(() -> list.getAdapter().getItemCount() == 6 && inbox.findViewById(R.id.refreshing).getVisibility() == View.GONE);
        // getChildAt indexes laid-out children; the class's h1000dp qualifier gives the list a
        // tall screen to lay out its rows in.
        list.getChildAt(row).performClick();

        // The message travels in a parcel, as between two activities.
        Parcel parcel = Parcel.obtain();
        // Writing the started intent and reading it back pushes the InboxMessage extra through its
        // Parcelable code instead of passing the same object along.
        nextStarted(inbox).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent started = Intent.CREATOR.createFromParcel(parcel);
        // Without the message class's loader the unparceled extras could not rebuild the
        // InboxMessage.
        started.setExtrasClassLoader(InboxMessage.class.getClassLoader());
        show(Robolectric.buildActivity(InboxMessageActivity.class, started).setup().get());
        return list;
    }

    @Test
    public void openingAnUnreadMessageFromTheListMarksItReadHereAndOnTheServer() throws Exception {
        // Row 4 is the newsletter, which is unread until this screen opens it.
        openFromList(4);

        assertEquals("Estate newsletter: May", text(R.id.subject));
        // The external-link button is expected to be visible for the newsletter.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_external_link).getVisibility());
        RecyclerView attachments = activity.findViewById(R.id.attachments);
        // The newsletter has three attachments, and the third is labelled by its display name
        // rather than a file name.
        assertEquals(3, attachments.getAdapter().getItemCount());
        assertEquals("Clubhouse map", ((TextView) attachments.getChildAt(2)).getText().toString());
        // Marking a message read on the server runs after the screen shows, so the test waits for
        // the synced flag before reading the local and server read flags.
        await(() -> stored(NEWSLETTER).isSynced());
        assertTrue(stored(NEWSLETTER).isRead());
        assertTrue(held(NEWSLETTER).getBoolean("Read"));
    }

    @Test
    public void aLinkWithoutAFileIsAnAttachment() throws Exception {
        // The golf message is rebuilt from the server's JSON, then given a link name and URL but
        // no file, to show that such a link alone counts as an attachment.
        InboxMessage golf = new InboxMessage(held(GOLF));
        golf.setLink1Name("Entry form");
        golf.setLink1Url("https://www.example.org/golf");
        // The message object goes in MESSAGE_EXTRA, so no GUID lookup or fetch happens.
        show(Robolectric.buildActivity(InboxMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), InboxMessageActivity.class)
                .putExtra(InboxMessageActivity.MESSAGE_EXTRA, golf)).setup().get());

        RecyclerView attachments = activity.findViewById(R.id.attachments);
        // The only attachment is the added link, labelled with its link name.
        assertEquals(1, attachments.getAdapter().getItemCount());
        assertEquals("Entry form", ((TextView) attachments.getChildAt(0)).getText().toString());
    }

    @Test
    public void aMessageNotStoredIsFetchedFromTheServerAndStored() {
        // In a fresh test the access request is not in Realm, so opening it by GUID must fetch it
        // from the server.
        open(ACCESS_REQUEST);

        assertEquals("Access request at the main gate", text(R.id.subject));
        assertEquals("Lerato Nkosi asks to visit you. Grant or deny access.", text(R.id.tv_body));
        // The server logs each request as its path plus its body, so this entry shows that the
        // fetch posted an empty JSON object.
        assertTrue(server.requests.contains("/Contacts/Message/" + ACCESS_REQUEST + " {}"));
        // The fetched message is written to Realm with its message type.
        assertEquals("Access Request", stored(ACCESS_REQUEST).getMessageType());
    }

    @Test
    public void grantSendsStoresAndShowsTheResponse() throws Exception {
        open(ACCESS_REQUEST);
        // The access request type shows response buttons before any answer has been given.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.response_buttons).getVisibility());

        activity.findViewById(R.id.btn_yes).performClick();
        // The selected response appears only after the send completes, so it is awaited before the
        // texts are checked.
        await(() -> activity.findViewById(R.id.response_selected).getVisibility() == View.VISIBLE);

        assertEquals("Access Granted", text(R.id.tv_response_selected));
        assertEquals(View.GONE, activity.findViewById(R.id.response_buttons).getVisibility());
        // The server already stores the response, while the local Realm copy is awaited below
        // because it may be written later.
        assertEquals("Access Granted", held(ACCESS_REQUEST).getString("ResponseOptionSelected"));
        await(() -> "Access Granted".equals(stored(ACCESS_REQUEST).getResponseOptionSelected()));
    }

    @Test
    public void deleteRemovesTheMessageHereAndOnTheServer() throws Exception {
        open(ACCESS_REQUEST);

        activity.findViewById(R.id.btn_delete_message).performClick();
        // The screen finishes itself after the delete, and the server and Realm checks wait for
        // that.
        await(() -> activity.isFinishing());

        // The server answers 404 for the GUID once the message is gone.
        assertEquals(404, held(ACCESS_REQUEST).getInt("ReturnCode"));
        await(() -> stored(ACCESS_REQUEST) == null);
    }

    @Test
    public void aMessageDeletedHereIsGoneFromTheListOnGoingBack() {
        // The list that openFromList returns still belongs to the InboxActivity underneath, so the
        // deletion must reach that adapter.
        RecyclerView list = openFromList(0);

        activity.findViewById(R.id.btn_delete_message).performClick();
        await(() -> activity.isFinishing());

        // Six rows drop to five, and the message that followed row 0 moves up to take its place.
        await(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Visitor Exit", ((TextView) list.getChildAt(0).findViewById(R.id.subject)).getText().toString());
    }

    @Test
    public void aPdfAttachmentDownloadsWithProgressToAPdfFileAndOpens() throws Exception {
        open(NEWSLETTER);
        RecyclerView attachments = activity.findViewById(R.id.attachments);
        // The newsletter's first attachment is a PDF file, named by its file name.
        assertEquals("agm-agenda.pdf", ((TextView) attachments.getChildAt(0)).getText().toString());

        attachments.getChildAt(0).performClick();
        // A one-element array lets the polling lambda hand back the intent it found.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = nextStarted(activity)) != null);

        // The started intent wraps the viewer intent in EXTRA_INTENT, which is the shape of a
        // chooser.
        Intent view = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Exactly one file must land in the downloads directory of the document storage, and it
        // must carry the .pdf suffix.
        File[] files = new File(StorageManager.getInstance().getDocumentStorageDirectory(activity, "//downloads/")).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".pdf"));
        // The viewer's URI ends in the encoded file name, which ties the opened document to the
        // downloaded file.
        assertEquals(Uri.encode(files[0].getName()), view.getData().getLastPathSegment());
        // A size equal to the server's source PDF shows that the whole file was written.
        assertEquals(Files.size(new File("stubs/server/data/inbox-agm-agenda.pdf").toPath()), files[0].length());
        // The download sheet is gone once the viewer has been started.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DownloadSheet"));
    }

    @Test
    public void theCalendarOptionInsertsAnEventAtTheMessagesDate() throws Exception {
        open(NEWSLETTER);
        // The message date is shown in the yyyy-MM-dd HH:mm form that the assertion below parses.
        assertEquals("2024-06-12 18:30", text(R.id.tv_linkifydate));

        activity.findViewById(R.id.tv_linkifydate).performClick();
        // Tapping the date opens the CalendarSheet bottom sheet, whose options fill in afterwards,
        // so the sheet and then its single option are both awaited.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("CalendarSheet") != null);
        BottomSheetDialogFragment sheet = (BottomSheetDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CalendarSheet");
        RecyclerView options = sheet.getDialog().findViewById(R.id.options);
        await(() -> options.getChildCount() == 1);
        options.getChildAt(0).findViewById(R.id.option).performClick();

        // The tapped option starts an insert into the calendar's events table.
        Intent insert = nextStarted(activity);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        // SimpleDateFormat parses in the default time zone, so the begin time must equal the shown
        // date as local time in milliseconds.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-06-12 18:30").getTime(),
                insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // The event title joins the subject, a colon and the start of the message body.
        assertTrue(insert.getStringExtra(CalendarContract.Events.TITLE).startsWith("Estate newsletter: May: The annual general meeting"));
    }
}
