/*
 * Runs the contact backup, history and detail screens against a local HTTP server started before
 * each test, with the user info pointed at it and given a token. The server records each upload
 * and answers the history request with one backup. It answers a download with the body of the
 * first upload, so a restore returns exactly what was backed up. The main test backs up the
 * phone's contact, restores it and views it; the others check the history list and how a recycled
 * history row routes its clicks.
 */
package com.pelrofen.camcard.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Base64;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.cardholder.ImportPhoneContactsActivityTest.PhoneContacts;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.contactsync.ContactSyncHistory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/** Backing the phone's contacts up to the cloud from the contact backup screen. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncActivityTest {
    private HttpServer server;
    /**
     * Uploads arrive on the server's thread while the test reads them, hence a copy-on-write list.
     * Each entry is the raw query, a newline, then the body.
     */
    private final List<String> uploads = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().equals("/contact_sync/upload")) {
                uploads.add(exchange.getRequestURI().getRawQuery() + "\n" + body);
            }
            String path = exchange.getRequestURI().getPath();
            // History returns one backup. Download returns the first upload's base64 gzip body as
            // its data, but only once something was uploaded. Every other path gets a bare ret 0.
            byte[] reply = (path.equals("/contact_sync/history")
                    ? "{\"ret\":0,\"data\":{\"total\":1,\"history_list\":[{\"create_time\":\"1600000000\",\"client\":\"Pixel 7\",\"version\":3,\"total\":120}]}}"
                    : path.equals("/contact_sync/download") && !uploads.isEmpty()
                    ? "{\"ret\":0,\"data\":\"" + uploads.get(0).split("\n", 2)[1] + "\"}"
                    : "{\"ret\":0}").getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent as the content length before the body, and close ends
            // the exchange.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Clearing first drops earlier user state before both API bases point here. Token T1 is
        // what the upload query must start with.
        TianShuAPI.getUserInfo().clear();
        TianShuAPI.getUserInfo().appendUAPI(base);
        TianShuAPI.getUserInfo().appendSAPI(base);
        TianShuAPI.getUserInfo().setToken("T1", 3600);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Clearing again keeps this test's base URLs and token out of later tests.
        TianShuAPI.getUserInfo().clear();
    }

    @Test
    public void backupSendsThePhonesContactsAndTheBackupRestoresThem() throws Exception {
        // The granted permission and the PhoneContacts provider give the screen exactly one
        // contact, with number 5550100.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        ContactSyncActivity activity = Robolectric.buildActivity(ContactSyncActivity.class).setup().get();
        // Loading polls up to 1250 times at 20 ms, about 25 seconds, until the activity's loaded
        // flag is set.
        for (int i = 0; i < 1250 && !activity.loaded; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the phone's one contact is counted in words that read right for one
        assertEquals("Contacts: 1 (with phone numbers: 1)", activity.statusHintView.getText().toString());

        activity.findViewById(R.id.sync_action).performClick();
        String done = activity.getString(R.string.cc_base_4_6_contact_sync_list_success);
        // The backup counts as done once the status hint shows the success text. contentEquals
        // compares that text with the CharSequence as displayed.
        for (int i = 0; i < 1250 && !done.contentEquals(activity.statusHintView.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(done, activity.statusHintView.getText().toString());
        assertEquals(1, uploads.size());
        String[] request = uploads.get(0).split("\n", 2);
        assertTrue(request[0], request[0].startsWith("token=T1&count=1"));
        // The body is base64 without line breaks over gzip. Decoding both and reading the whole
        // stream with the \A delimiter yields the uploaded JSON.
        byte[] zipped = Base64.decode(request[1], Base64.NO_WRAP);
        String json = new Scanner(new GZIPInputStream(new ByteArrayInputStream(zipped)), "UTF-8").useDelimiter("\\A").next();
        assertTrue(json, json.contains("5550100"));

        // the backup history, opened from its row, counts the phone's contacts and restores that backup onto the phone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        // The history screen is built from the intent that this click started.
        activity.findViewById(R.id.layout_backup_history).performClick();
        ContactSyncHistoryActivity history = Robolectric.buildActivity(ContactSyncHistoryActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("1", ((TextView) history.findViewById(R.id.sync_history_num)).getText().toString());
        // The empty view going GONE marks the server's history list as loaded and bound.
        for (int i = 0; i < 1250 && history.emptyView.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((RecyclerView) history.findViewById(R.id.sync_history_list)).getChildAt(0)
                .findViewById(R.id.sync_history_contact_backup).performClick();
        // The restore asks for confirmation first, and the positive button starts the download
        // whose reply is the uploaded body.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String restored = history.getString(R.string.cc_base_4_6_contact_sync_list_success);
        // The restore reports success through a toast carrying the same success string, polled for
        // up to about 25 seconds.
        for (int i = 0; i < 1250 && !restored.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(restored, ShadowToast.getTextOfLatestToast());
        // the mobile number comes back as a mobile number, not under a custom label
        assertTrue(PhoneContacts.written.toString(), PhoneContacts.written.stream().anyMatch(v -> "5550100".equals(v.getAsString("data1"))
                && Integer.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).equals(v.getAsInteger("data2"))));

        // the backup's row opens its detail, which lists the backed-up contacts with their numbers
        ((RecyclerView) history.findViewById(R.id.sync_history_list)).getChildAt(0)
                .findViewById(R.id.view_container).performClick();
        // visible() attaches the window, so the RecyclerView lays out the child rows the loop
        // waits for.
        ContactSyncDetailActivity detail = Robolectric.buildActivity(ContactSyncDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().visible().get();
        RecyclerView contacts = detail.findViewById(R.id.recycler_view);
        for (int i = 0; i < 1250 && contacts.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View contact = contacts.getChildAt(0);
        assertTrue(((TextView) contact.findViewById(R.id.contact_sync_name)).getText().toString().endsWith("Lee"));
        assertEquals("5550100", ((TextView) contact.findViewById(R.id.contact_sync_phone)).getText().toString());
    }

    @Test
    public void theBackupHistoryListsTheServersBackups() throws Exception {
        // Built with no intent, the history screen fetches the server's single backup on its own.
        ContactSyncHistoryActivity activity = Robolectric.buildActivity(ContactSyncHistoryActivity.class).setup().get();
        for (int i = 0; i < 1250 && activity.emptyView.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.GONE, activity.emptyView.getVisibility());
        assertEquals(1, activity.adapter.getItemCount());
        View row = ((RecyclerView) activity.findViewById(R.id.sync_history_list)).getChildAt(0);
        // The device column shows the client field of the server's history entry.
        assertEquals("Pixel 7", ((TextView) row.findViewById(R.id.sync_history_contact_device)).getText().toString());
    }

    /** A row first bound to one backup and then, recycled, to a backup with no creation time acts on the latter. */
    @Test
    public void aRecycledRowActsOnTheBackupBoundLast() {
        ContactSyncHistory timed = new ContactSyncHistory();
        timed.create_time = "1600000000";
        timed.version = 3;
        ContactSyncHistory untimed = new ContactSyncHistory();
        untimed.version = 4;
        List<Object> taps = new CopyOnWriteArrayList<>();
        // History clicks record the object and recover clicks record the version, so the taps list
        // shows which backup each click acted on.
        ContactSyncHistoryAdapter adapter = new ContactSyncHistoryAdapter(Arrays.asList(timed, untimed),
                new ContactSyncHistoryAdapter.HistoryActionListener() {
                    @Override
                    public void onHistoryClick(ContactSyncHistory history) {
                        taps.add(history);
                    }

                    @Override
                    public void onRecoverClick(int version) {
                        taps.add(version);
                    }
                }, 0);
        // The bare FrameLayout serves only as the parent for inflating the row.
        ContactSyncHistoryAdapter.HistoryViewHolder row = adapter.onCreateViewHolder(
                new android.widget.FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        // Binding position 1 after position 0 plays the recycling, so the holder's click targets
        // must now be the untimed backup.
        adapter.onBindViewHolder(row, 1);
        row.backupButton.performClick();
        row.container.performClick();
        // Version 4 and the untimed object show that both clicks follow the last binding.
        assertEquals(Arrays.asList(4, untimed), taps);
    }
}
