/*
 * Opens the inbox the way a user does, from MainActivity's Inbox tab into the InboxActivity it
 * starts, and checks the rows against the messages the server inherited through InboxServerTest
 * holds. Helpers read the visible rows' subjects and unread marks, pick items from the search
 * field's popup menu, and wait until the adapter count matches and the refreshing view is gone.
 * Most tests open the inbox, wait for the six starting rows, and then use search, chips,
 * selection, swipe, menu actions or retry. Each of these tests checks both the screen and what
 * serverMessages returns afterwards. One test uses InboxRepository alone to check its Realm
 * errors.
 */
package com.galvanix.accesscontrol.modules.inbox.view.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.selection.MutableSelection;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.MainActivity;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.inbox.InboxServerTest;
import com.galvanix.accesscontrol.modules.inbox.api.InboxRepository;
import com.galvanix.accesscontrol.modules.inbox.model.SearchAction;
import com.galvanix.accesscontrol.modules.inbox.model.filters.InboxFilterAll;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.realm.exceptions.RealmException;

/** The inbox list, opened from MainActivity's Inbox tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InboxFragmentTest extends InboxServerTest {

    /**
     * Set by open, or directly in the failed-load test, and read by every helper.
     */
    private InboxActivity activity;
    private RecyclerView list;

    /** MainActivity, its Inbox tab, then the InboxActivity it starts. */
    private void open() {
        // Waiting for the configuration keeps the tab press from running before AppData is loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppData.getInstance().hasConfiguration());
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_inbox);
        // Building InboxActivity from the intent MainActivity started gives it whatever the tab
        // put in that intent.
        Intent started = nextStarted(main);
        assertEquals(InboxActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(InboxActivity.class, started).setup().get();
        list = activity.findViewById(R.id.inbox);
    }

    private void awaitRows(int rows) {
        // A matching count alone could be read while a refresh is still showing, so rows count
        // only once the refreshing view is gone.
        await(() -> list.getAdapter().getItemCount() == rows && activity.findViewById(R.id.refreshing).getVisibility() == View.GONE);
    }

    /**
     * Reads only attached children; the h1000dp qualifier gives enough height for all six rows to
     * be laid out.
     */
    private List<String> subjects() {
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            subjects.add(((TextView) list.getChildAt(i).findViewById(R.id.subject)).getText().toString());
        }
        return subjects;
    }

    /**
     * Counts visible unread marks among the attached rows.
     */
    private int unreadMarks() {
        int unread = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            unread += list.getChildAt(i).findViewById(R.id.unread).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return unread;
    }

    /** Opens the search field's menu and picks the item at position. */
    private void menu(int position) {
        // The tests use position 0 for read all, 1 for export and 2 for delete all. The popup's
        // ListView is found by searching its content view.
        activity.findViewById(R.id.text_input_end_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        items.performItemClick(items.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView it meets, or null when the tree has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensWithTheServersMessagesAndSendsReceivedReceipts() throws Exception {
        open();
        awaitRows(6);

        assertEquals(List.of("Access request at the main gate", "Visitor Exit", "Visitor Entry", "Water outage",
                "Estate newsletter: May", "Deli special"), subjects());
        // Four of the six rows start unread.
        assertEquals(4, unreadMarks());
        // The first load asks only for these six types. The server also holds a Golf message,
        // which is why the receipt check below exempts that type.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/Contacts/Messages")
                && r.contains("MessageTypes=Enter,Exit,Newsletters,Promotions,Emergency,Access Request")));
        // The receipt request follows the load, so the test waits for it before reading the
        // server's Received flags.
        await(() -> server.requests.stream().anyMatch(r -> r.startsWith("/Contacts/ReceivedMessages/")));
        JSONArray held = serverMessages();
        for (int i = 0; i < held.length(); i++) {
            assertTrue(held.getJSONObject(i).getString("MessageType"),
                    held.getJSONObject(i).getBoolean("Received") || held.getJSONObject(i).getString("MessageType").equals("Golf"));
        }
    }

    @Test
    public void searchAndFilterChipNarrowTheList() {
        open();
        awaitRows(6);

        ((TextView) activity.findViewById(R.id.search_bar)).setText("gate");
        // The list narrows on the text change alone, with no submit; gate matches three messages.
        awaitRows(3);
        assertEquals(List.of("Access request at the main gate", "Visitor Exit", "Visitor Entry"), subjects());

        RecyclerView chips = activity.findViewById(R.id.filters);
        // Under the gate search, chip 1 reads Courtesy with a count of 1; tapping it leaves the
        // two visitor rows.
        assertEquals("Courtesy (1)", ((TextView) chips.getChildAt(1)).getText().toString());
        chips.getChildAt(1).performClick();
        awaitRows(2);
        assertEquals(List.of("Visitor Exit", "Visitor Entry"), subjects());
    }

    @Test
    public void readAllClearsTheUnreadMarks() {
        open();
        awaitRows(6);

        // After read all, the first chip still reads All, so the filter is not changed by it.
        menu(0);
        await(() -> unreadMarks() == 0);
        assertEquals("All", ((TextView) ((RecyclerView) activity.findViewById(R.id.filters)).getChildAt(0)).getText().toString());
    }

    @Test
    public void deleteSelectedRemovesTheRowsHereAndOnTheServer() throws Exception {
        open();
        awaitRows(6);

        // A long-press on the second row: down, a second of looper time, then up at the same
        // point, which leaves one row selected.
        View row = list.getChildAt(1);
        float x = row.getX() + 10, y = row.getY() + 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1 selected", ((TextView) activity.findViewById(R.id.selected)).getText().toString());

        // Delete asks first, and the positive button confirms.
        activity.findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitRows(5);

        assertTrue(!subjects().contains("Visitor Exit"));
        assertEquals(View.GONE, activity.findViewById(R.id.action_bar).getVisibility());
        JSONArray held = serverMessages();
        // Six remain on the server, so it held seven before: the six rows plus the Golf message
        // the list never shows.
        assertEquals(6, held.length());
        for (int i = 0; i < held.length(); i++) {
            assertTrue(!held.getJSONObject(i).getString("MessageType").equals("Exit"));
        }
    }

    @Test
    public void deleteAllDeletesTheSearchedMessagesHereAndOnTheServer() throws Exception {
        open();
        awaitRows(6);
        ((TextView) activity.findViewById(R.id.search_bar)).setText("gate");
        awaitRows(3);

        // Delete all removes every message matching the current search; once it is confirmed, the
        // empty view shows.
        menu(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.findViewById(R.id.inbox_empty).getVisibility() == View.VISIBLE);

        // Seven held less the three gate matches leaves four; clearing the search shows three of
        // them, with Golf still hidden.
        assertEquals(4, serverMessages().length());
        ((TextView) activity.findViewById(R.id.search_bar)).setText("");
        awaitRows(3);
        assertEquals(List.of("Water outage", "Estate newsletter: May", "Deli special"), subjects());
    }

    @Test
    public void swipeDeletesARowWithoutAsking() throws Exception {
        open();
        awaitRows(6);

        // A leftward drag on the first row starting 10 px inside its right edge, followed by a
        // lift near the left edge; no dialog is answered.
        View row = list.getChildAt(0);
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getWidth() - 10, y, 0));
        // Moves go in 30 px steps after 10 ms idles; for a 400 px row that is 360, 330 and so on
        // down to 30.
        for (int x = row.getWidth() - 40; x > 0; x -= 30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitRows(5);

        assertTrue(!subjects().contains("Access request at the main gate"));
        // Seven less the swiped message leaves six, so a swipe also deletes on the server.
        assertEquals(6, serverMessages().length());
    }

    @Test
    public void exportWritesTheVisibleMessagesAndSharesTheFile() throws Exception {
        open();
        awaitRows(6);
        ((TextView) activity.findViewById(R.id.search_bar)).setText("gate");
        awaitRows(3);

        // Export shares through a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the file's
        // URI.
        menu(1);
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent; polling repeats until nextStarted returns
        // one.
        await(() -> (started[0] = nextStarted(activity)) != null);

        Intent chooser = started[0];
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI's last segment is read as the file's name under the activity's files
        // directory.
        String name = ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
        List<String> csv = Files.readAllLines(new File(activity.getFilesDir(), name).toPath());
        assertEquals("\"creationDate\",\"messageTag\",\"subject\",\"body\"", csv.get(0));
        // One header line plus the three gate matches: only the searched messages are written.
        assertEquals(4, csv.size());
        // Only the end of the first data row is compared, leaving its leading creation date
        // unchecked.
        assertTrue(csv.get(1), csv.get(1).endsWith(",\"Access Request\",\"Access request at the main gate\",\"Lerato Nkosi asks to visit you. Grant or deny access.\""));
    }

    @Test
    public void withoutARealmReadAllAndExportsFail() {
        // A repository built directly, with no open Realm behind it, fails read all and both
        // export overloads, by search and by selection, with RealmException within ten seconds.
        InboxRepository repository = new InboxRepository();
        SearchAction all = new SearchAction("", new InboxFilterAll());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        repository.markAsRead(all).test().awaitDone(10, TimeUnit.SECONDS).assertError(RealmException.class);
        repository.export(RuntimeEnvironment.getApplication(), "inbox.csv", format, all).test()
                .awaitDone(10, TimeUnit.SECONDS).assertError(RealmException.class);
        repository.export(RuntimeEnvironment.getApplication(), "inbox.csv", format, new MutableSelection<>()).test()
                .awaitDone(10, TimeUnit.SECONDS).assertError(RealmException.class);
    }

    @Test
    public void aFailedLoadShowsTheErrorStateAndRetryLoads() {
        // Opens by hand instead of through open, so the device token can be swapped after
        // configuration loads and before the tab starts the inbox.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppData.getInstance().hasConfiguration());
        // With this token the load fails; the error view shows, refreshing ends, and the list
        // stays hidden.
        AppData.getInstance().setDeviceToken("revoked-device-token");
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.nav_inbox);
        activity = Robolectric.buildActivity(InboxActivity.class, nextStarted(main)).setup().get();
        list = activity.findViewById(R.id.inbox);

        await(() -> activity.findViewById(R.id.exception).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.refreshing).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.getVisibility());

        // Restoring the resident's token before retry lets the same activity load all six rows and
        // hide the error view.
        AppData.getInstance().setDeviceToken(RESIDENT_TOKEN);
        activity.findViewById(R.id.retry).performClick();
        awaitRows(6);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exception).getVisibility());
    }
}
