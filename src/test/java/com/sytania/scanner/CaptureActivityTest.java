/*
 * Robolectric tests for the QR scanner. A scan feeds a synthetic camera preview frame to the
 * shadow camera and reads the result text the activity shows. Each test opens Spring Expo, starts
 * CaptureActivity for event 101, optionally preselecting a session by name, and fires the preview
 * surface callbacks so the camera starts previewing. The tests check the stored check-in, the
 * status background and icon, the played sound, the lines in the CSV log and which scans are
 * refused. They also check that the scanner restarts after the result delay and that the scanner
 * closes when the camera can't be opened.
 */
package com.sytania.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.httpmodel.SessionAttendee;
import com.sytania.scanner.view.AttendeesDetailsActivity;
import com.sytania.scanner.view.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import events.EventsServer;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Opened on the application, so it reads the rows the scanner writes.
     */
    private DatabaseHelper database;
    /**
     * Set by openScanner; scan and the other helpers read the running scanner from here, so
     * openScanner must run first.
     */
    private CaptureActivity capture;

    /** A camera that can't be had, as when another app holds it. */
    @Implements(Camera.class)
    public static class ShadowUnavailableCamera {
        @Implementation
        protected static Camera open() {
            // Every call to Camera.open fails, so the scanner's error path runs as soon as it
            // tries to get the camera.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        database = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Granted up front so the scanner reaches the camera instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the scanner for event 101, as the event details' scan button does, and its preview surface. */
    private void openScanner(String sessionName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("eventCode", 101);
        if (sessionName != null) {
            // When a name is given, the scanner preselects that session instead of the whole
            // event.
            intent.putExtra("sessionName", sessionName);
        }
        capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceHolder holder = ((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder();
        // A fake surface never reports itself as created, so the registered callbacks are called
        // here to let the scanner open the camera and start the preview; they are copied to an
        // array first so the loop doesn't run over a live collection while the callbacks execute.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) capture.findViewById(R.id.preview_view))
                .getFakeSurfaceHolder().getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
    }

    /** Hands the camera one NV21 preview frame showing a QR code of text, and waits for the result. */
    private String scan(String text) throws Exception {
        // Reads the scanner's private camera so frames can be pushed into its preview callback.
        Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
        assertTrue("camera previewing", shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at half size, so a
        // 640x480 preview takes 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // White luma and neutral chroma (128) give a blank white frame for the code to be drawn
        // on.
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        // The 160x160 code is centred, so on a 640x480 preview it starts at column 240 and row
        // 160.
        int left = (size.width - 160) / 2;
        int top = (size.height - 160) / 2;
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) {
                // Dark modules get luma 0 and light ones 255, written row by row into the luma
                // plane.
                frame[(top + y) * size.width + left + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        TextView result = capture.findViewById(R.id.scan_txt_scanresult);
        // Cleared first so the wait below ends only on the result of this frame, not on the
        // previous one.
        result.setText("");
        shadowOf(camera).invokePreviewCallback(frame);
        camera.setOneShotPreviewCallback(null); // a one-shot request takes one frame, as on a device
        AppTestSupport.waitFor("scan result", () -> result.getText().length() > 0);
        return result.getText().toString();
    }

    /** Lets the result's 4 s pass, after which the scanner scans again. */
    private void nextScan() {
        // Advances the main looper's clock so the delayed restart of the scan runs without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private int background() {
        // Returns the resource the status background was inflated from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) capture.findViewById(R.id.scan_img_status)).getBackground()).getCreatedFromResId();
    }

    private static DataSource sound(int id) {
        // Builds the resource URI for a raw sound, in the form compared with the recorded players'
        // data sources.
        return DataSource.toDataSource("android.resource://com.sytania.scanner/" + id);
    }

    private static long logLines() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "ivvy.csv");
        // A missing log counts as zero lines, so the first logged scan gives exactly one.
        return log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
    }

    @Test
    public void scannedAttendeeIsCheckedInShownInGreenLoggedAndTheScannerGoesOn() throws Exception {
        AppTestSupport.openSpringExpo();
        openScanner(null);

        // A code of the form "EXPO-T" plus an attendee id checks in that attendee, here 1001, and
        // shows their name.
        assertEquals("Alice Archer", scan("EXPO-T1001"));

        AttendeeCheckIn checkIn = database.getCheckInById(1001);
        assertEquals("E", checkIn.type);
        assertEquals("true", database.getAttendee(1001).sHasAttended);
        assertEquals(R.drawable.bg_green, background());
        assertEquals(R.drawable.ic_ok, shadowOf(((ImageView) capture.findViewById(R.id.scan_img_status)).getDrawable()).getCreatedFromResId());
        assertEquals(sound(R.raw.right), AppTestSupport.played.get(0));
        // Each scan, accepted or refused, adds one line to the CSV log.
        assertEquals(1, logLines());

        nextScan();
        // The first sound's player has been released by the time the scanner scans again.
        assertEquals(ShadowMediaPlayer.State.END, AppTestSupport.players.get(0).getState());
        // A second scan of the same code is refused, shown in red with the other sound.
        assertEquals("Attendee already checked in.", scan("EXPO-T1001"));
        assertEquals(R.drawable.bg_red, background());
        assertEquals(sound(R.raw.wrong), AppTestSupport.played.get(1));
        assertEquals(2, logLines());
    }

    @Test
    public void incompleteRegistrationsOtherSessionsUnknownCodesAndStoredCheckInsAreRefused() throws Exception {
        AppTestSupport.openSpringExpo();
        // A check-in stored before the scanner opens still counts, so 1005 is refused as already
        // checked in at the end.
        AppTestSupport.storeCheckIn(1005, "E", "0", "1700000000");
        openScanner(null);
        // An incomplete registration is refused and no check-in is stored.
        assertEquals("Attendee's registration is not completed", scan("EXPO-T1003"));
        assertNull(database.getCheckInById(1003));

        nextScan();
        assertEquals("unknow code", scan("no ticket here"));
        assertEquals(R.drawable.bg_red, background());

        Spinner sessions = capture.findViewById(R.id.scan_spi_sessionlist);
        // Entry 2 of the session spinner is Closing Panel, session 302, which has Amy but not
        // Alice.
        assertEquals("Closing Panel", sessions.getItemAtPosition(2));
        sessions.setSelection(2);
        nextScan();
        // Alice isn't on session 302's list, so she is refused and nothing is stored for her.
        assertEquals("Attendee is not registered for this session", scan("EXPO-T1001"));
        assertNull(database.getCheckInById(1001));

        nextScan();
        assertEquals("Amy Archer", scan("EXPO-T1002"));
        // A check-in made with a session chosen is stored with type "S" and that session's id.
        assertEquals("S", database.getCheckInById(1002).type);
        assertEquals("302", database.getCheckInById(1002).sessionid);

        // Back to the first entry, where 1005's earlier stored check-in refuses the scan.
        sessions.setSelection(0);
        nextScan();
        assertEquals("Attendee already checked in.", scan("EXPO-T1005"));
    }

    @Test
    public void anAttendeeOfTwoSessionsIsCheckedInForTheChosenOneAndTheOtherKeepsThem() throws Exception {
        AppTestSupport.openSpringExpo();
        SessionAttendee alice = new SessionAttendee();
        alice.iId = 1001;
        alice.sFirstname = "Alice";
        alice.sLastname = "Archer";
        alice.sRegistration = "501";
        alice.sRegistrationStatus = "Completed";
        alice.sHasAttended = "false";
        // Alice is added to session 302's list as well, so she belongs to both 301 and 302.
        database.saveSessionAttendees(new ArrayList<>(Arrays.asList(alice)), "302");
        openScanner("Closing Panel");

        // The check-in is stored for the chosen session 302 only.
        assertEquals("Alice Archer", scan("EXPO-T1001"));
        assertEquals("302", database.getCheckInById(1001).sessionid);
        capture.findViewById(R.id.scan_lin_result).performClick();
        AttendeesDetailsActivity details = AppTestSupport.waitForActivity(AttendeesDetailsActivity.class);
        // Tapping the result passes the chosen session on to the details screen.
        assertEquals(302, details.getIntent().getIntExtra("sessionId", 0));
        // Checking in for 302 leaves her place on session 301's list in place.
        assertTrue(database.hasSessionAttendeeForSession(1001, 301));
    }

    @Test
    public void tappingTheResultOpensTheAttendeesDetailsFetchedWhenNotStored() throws Exception {
        AppTestSupport.openSpringExpo();
        openScanner(null);
        // Attendee 1005's details are not stored, so they are fetched when the result is tapped.
        scan("EXPO-T1005");

        capture.findViewById(R.id.scan_lin_result).performClick();

        AttendeesDetailsActivity details = AppTestSupport.waitForActivity(AttendeesDetailsActivity.class);
        // The details screen opens only after the fetch and shows the attendee's name as its
        // title.
        assertEquals("007 Bond", details.getSupportActionBar().getTitle());
        assertTrue(EventsServer.requests().contains("GET /api/event/101/attendee/1005"));
    }

    @Test
    @Config(shadows = ShadowUnavailableCamera.class)
    public void cameraThatCannotBeOpenedShowsTheErrorAndOkClosesTheScanner() throws Exception {
        openScanner(null);

        android.app.AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(capture.getString(R.string.msg_camera_framework_bug), shadowOf(error).getMessage());
        // The error waits for the user; the scanner only closes once OK is pressed.
        assertFalse(capture.isFinishing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click left queued on the main looper before checking that the activity
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.isFinishing());
    }
}
