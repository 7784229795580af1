/*
 * Runs the barcode scanning screen that checks attendees in to an event or to one of its sessions.
 * The camera starts in onResume, either at once or after surfaceCreated reports a surface, and
 * each decode arrives in handleDecode. processScanResult pulls the attendee id from the code,
 * checks registration and earlier check-ins in DatabaseHelper, saves a check-in, shows the outcome
 * and appends a CSV row. It then pauses the camera and posts resetResultRunnable to resume
 * scanning four seconds later. The spinner sets sessionSelected and sessionId, which drive every
 * lookup; tapping a successful result calls lookupAttendee, which uses cached details or fetches
 * them and handles the reply in onResponse.
 */
package com.sytania.scanner.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import au.com.bytecode.opencsv.CSVWriter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.common.android.baseapi.IBaseApiResponse;
import com.common.android.util.LibUtils;
import com.flurry.android.FlurryAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.sytania.scanner.DatabaseHelper;
import com.sytania.scanner.IVvyScannerApplication;
import com.sytania.scanner.R;
import com.sytania.scanner.android.CaptureActivityHandler;
import com.sytania.scanner.android.FinishListener;
import com.sytania.scanner.android.ViewfinderView;
import com.sytania.scanner.android.camera.CameraManager;
import com.sytania.scanner.android.result.ResultHandler;
import com.sytania.scanner.android.result.ResultHandlerFactory;
import com.sytania.scanner.httpmodel.Attendee;
import com.sytania.scanner.httpmodel.AttendeeCheckIn;
import com.sytania.scanner.httpmodel.AttendeeDetailsResponse;
import com.sytania.scanner.httpmodel.AttendeeMain;
import com.sytania.scanner.httpmodel.AttendeesDetails;
import com.sytania.scanner.httpmodel.Event;
import com.sytania.scanner.httpmodel.Field;
import com.sytania.scanner.httpmodel.Session;
import com.sytania.scanner.httpmodel.SessionAttendee;
import com.sytania.scanner.utils.AppLog;
import com.sytania.scanner.utils.CommonWebApiCall;
import com.sytania.scanner.utils.Constants;
import com.sytania.scanner.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * This activity opens the camera and does the actual scanning on a background thread. It draws a
 * viewfinder to help the user place the barcode correctly, shows feedback as the image processing
 * is happening, and then overlays the results when a scan is successful.
 *
 */
public final class CaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, IBaseApiResponse {


    @BindView(R.id.scan_txt_status)
    TextView txtStatus;
    @BindView(R.id.scan_lin_result)
    LinearLayout linResult;
    @BindView(R.id.scan_txt_scanresult)
    TextView txtResult;
    @BindView(R.id.scan_spi_sessionlist)
    Spinner spiSessionList;
    @BindView(R.id.scan_img_status)
    ImageView imgStatus;
    @BindView(R.id.scan_main_layout)
    FrameLayout mFrameLayout;

    private static final String logTag = "CaptureActivity";


    private static final Collection ignoredMetadataTypes = EnumSet.of(
            ResultMetadataType.ISSUE_NUMBER,
            ResultMetadataType.SUGGESTED_PRICE,
            ResultMetadataType.ERROR_CORRECTION_LEVEL,
            ResultMetadataType.POSSIBLE_COUNTRY);


    /**
     * Created once in onResume and kept across pauses; its driver is opened in initCamera and
     * closed in every onPause.
     */
    private CameraManager cameraManager;
    /**
     * Non-null only while the camera runs: built in initCamera, quit and cleared in onPause, so
     * getCaptureHandler can return null.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * Holds a decode result waiting for captureHandler; queueDecodeResult sends it and clears it.
     */
    private Result lastResult;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera at once and waiting for the callback.
     */
    private boolean hasSurface;
    private Collection decodeFormats;
    private Map decodeHints;
    private String characterSet;


    private ViewfinderView viewfinderView;


    /**
     * Read from the launching intent's extras; stays 0 when none were passed.
     */
    private int eventCode;
    DatabaseHelper databaseHelper;
    Event event;
    ArrayList sessions;
    /**
     * True when scans apply to one session instead of the whole event; set from the intent in
     * onCreate and then by the spinner listener.
     */
    boolean sessionSelected = false;
    private SessionAttendee sessionAttendee;
    /**
     * Assigned only in the spinner listener, from the session at the chosen position minus one, so
     * it stays 0 until a session position is selected there.
     */
    int sessionId = 0;
    String sessionName = "";
    /**
     * Main-thread handler that runs resetResultRunnable after each scan and loses it again in
     * onStop.
     */
    Handler handler;


    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public Handler getCaptureHandler() {
        return captureHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void refreshViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Look up attendee with QR code id
     *
     * @param qrcodeId id of the attendee
     */
    public void lookupAttendee(String qrcodeId) {
        AppLog.logDebug(logTag, "mAttendee.iId=" + qrcodeId);
        // The id is parsed as an int, so a non-numeric string throws NumberFormatException. Cached
        // details open at once; otherwise the web request's reply reaches onResponse, which stores
        // it and opens the same screen.
        if (databaseHelper.hasAttendeeDetails(Integer.parseInt(qrcodeId))) {
            AppLog.logDebug(logTag, "event found in db");
            openAttendeeDetails(Integer.parseInt(qrcodeId));
        } else {
            if (LibUtils.isNetworkAvailable(CaptureActivity.this)) {
                AppLog.logDebug(logTag, "attendee details not found in db,calling service ");
                CommonWebApiCall.getAttendeeDetails(CaptureActivity.this, CaptureActivity.this, IVvyScannerApplication.getRegion(), "/api/event/", "" + eventCode, qrcodeId, true);
            } else {
                // Offline and with no cached details, nothing can be shown, so only an alert
                // appears.
                showAlert(getString(R.string.error_header), getString(R.string.err_dataispresent));
            }
        }
    }

    /**
     *This method used for open activity to get the details of attendee.
     * @param attendeeId id of the attendee
     */
    public void openAttendeeDetails(int attendeeId) {
        Bundle bundle = new Bundle();
        bundle.putInt("attendeeId", attendeeId);
        // For a session scan the stored session attendee's iSId is passed as sessionId; for an
        // event scan that key is left out.
        if (sessionSelected) {
            sessionAttendee = databaseHelper.getSessionAttendeeForSession(attendeeId, sessionId);
            bundle.putInt("sessionId", sessionAttendee.iSId);
        }
        bundle.putInt("eventCode", eventCode);
        Intent intent = new Intent(CaptureActivity.this, AttendeesDetailsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    //This method are called when service is calling success
    @Override
    public void onResponse(String response, int iRequestId) {
        AppLog.logError(logTag, "response =>" + response);
        // Only request id 808 is handled; any other response is logged and ignored.
        if (iRequestId == 808) {
            AppLog.logDebug(logTag, "response");
            try {
                AttendeeDetailsResponse attendee = IVvyScannerApplication.getInstance().getSerializer().read(AttendeeDetailsResponse.class, IVvyScannerApplication.getInstance().getReader(response), false);
                // The shared reader is reset after a successful read and also in the catch block,
                // so it is reset whether parsing succeeds or fails.
                IVvyScannerApplication.getInstance().resetReader();
                // The fetched record is marked attended with the current Unix time before either
                // store below.
                attendee.mAttendee.sHasAttended = "true";
                attendee.mAttendee.sTimestamp = "" + Utils.getCurrentUnixTime();
                if (sessionSelected) {
                    //update session attendee data
                    sessionAttendee = databaseHelper.getSessionAttendeeForSession(attendee.mAttendee.iId, sessionId);
                    sessionAttendee.iSId = sessionId;
                    sessionAttendee.sEmail = attendee.mAttendee.sEmail;
                    sessionAttendee.sRegistration = attendee.mAttendee.sRegistration;
                    sessionAttendee.sRegistrationStatus = attendee.mAttendee.sRegistrationStatus;
                    sessionAttendee.sFirstname = attendee.mAttendee.sFirstname;
                    sessionAttendee.sLastname = attendee.mAttendee.sLastname;
                    sessionAttendee.sTicket = attendee.mAttendee.sTicket;
                    databaseHelper.updateSessionAttendee(sessionAttendee);
                } else {
                    // Only the event path sets the event id to eventCode before updating the
                    // attendee record.
                    attendee.mAttendee.iEId = eventCode;
                    // update attendee record
                    databaseHelper.updateAttendeeRecord(attendee.mAttendee);
                }
                // Each custom field becomes one AttendeesDetails row; with none, one row with
                // empty name and value is saved so the attendee still has a details entry.
                if (attendee.mAttendee.malField != null && attendee.mAttendee.malField.size() > 0) {
                    AppLog.logDebug(logTag, "there are custom filed=" + attendee.mAttendee.malField.size());
                    for (Field field : attendee.mAttendee.malField) {
                        AppLog.logDebug(logTag, "name=" + field.sName);
                        AttendeesDetails attendeesDetails = new AttendeesDetails(attendee.mAttendee.iId, attendee.mAttendee.iEId, field.sName, field.sValue);
                        // save attendee details
                        databaseHelper.saveAttendeeDetails(attendeesDetails);
                    }
                } else {
                    AttendeesDetails attendeesDetails = new AttendeesDetails(attendee.mAttendee.iId, attendee.mAttendee.iEId, "", "");
                    databaseHelper.saveAttendeeDetails(attendeesDetails);
                    AppLog.logDebug(logTag, "setting empty values");
                }
                // Opened only after every row is saved, so the details screen reads the stored
                // data.
                openAttendeeDetails(attendee.mAttendee.iId);
            }catch (Exception e){
                // Any failure while parsing or storing dismisses the background dialog and shows
                // an error instead of opening details.
                e.printStackTrace();
                IVvyScannerApplication.getInstance().resetReader();
                LibUtils.dismissBackgroundDialog();
                showAlert(getString(R.string.error_header), getString(R.string.err_details));
            }
        }
    }

    /**
     * Failures do nothing, so a failed lookup leaves the screen as it was.
     */
    @Override
    public void onFailure(int statusCode) {
    }

    /**
     * Resets the result view and resumes scanning
     */
    private Runnable resetResultRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("Handlers", "Calls");
            // resetResultView leaves a successful result visible; onResume then reopens the camera
            // that processScanResult paused, in either case.
            resetResultView();
            onResume();
        }
    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capture);

        hasSurface = false;
        getSupportActionBar().setTitle(getString(R.string.fragment_name_scan_details));
        getSupportActionBar().setHomeButtonEnabled(true);
        databaseHelper = new DatabaseHelper(getApplicationContext());
        // Binding must follow setContentView so the annotated views exist; imgStatus is used just
        // below.
        ButterKnife.bind(this);
        handler = new Handler();
        Bundle bundle = getIntent().getExtras();
        // Without extras eventCode stays 0 and scanning runs in event mode.
        if (bundle != null) {
            eventCode = bundle.getInt("eventCode");
            AppLog.logDebug(logTag, "iEventId=" + eventCode);
            // The presence of sessionName alone turns on session mode; sessionId is not read from
            // the intent and comes only from the spinner.
            if (bundle.containsKey("sessionName")) {
                //get session details
                sessionName = bundle.getString("sessionName");
                sessionSelected = true;
            }
        } else {
            AppLog.logDebug(logTag, "bundle not found");
        }

        imgStatus.setImageResource(android.R.color.transparent);
        //get event,session details
        event = databaseHelper.getEvent("" + eventCode);
        sessions = new ArrayList<>();
        sessions.addAll(databaseHelper.getSessions(eventCode));
        final List sessionNames = new ArrayList<>();
        // Position 0 stands for the whole event, so spinner position i maps to sessions.get(i -
        // 1); with sessions A (id 7) and B (id 9), position 2 selects id 9.
        sessionNames.add("Entire Event");
        for (int i = 0; i < sessions.size(); i++) {
            sessionNames.add(((Session) sessions.get(i)).sName);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(CaptureActivity.this, android.R.layout.simple_spinner_item, sessionNames);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiSessionList.setAdapter(arrayAdapter);
        if (sessionSelected) {
            // Preselects the session named in the intent by matching its name in the list built
            // above.
            spiSessionList.setSelection(sessionNames.indexOf(sessionName));
        }
        spiSessionList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppLog.logDebug(logTag, "arg2=" + i);
                AppLog.logDebug(logTag, "" + sessionNames.get(i));
                // Choosing Entire Event clears session mode but keeps the last sessionId, which
                // processScanResult still passes to its session lookups.
                if (i == 0) {
                    AppLog.logDebug(logTag, "entire event");
                    sessionSelected = false;
                } else {
                    sessionSelected = true;
                    AppLog.logDebug(logTag, "name" + ((Session) sessions.get(i - 1)).sName);
                    AppLog.logDebug(logTag, "id" + ((Session) sessions.get(i - 1)).iId);
                    sessionId = ((Session) sessions.get(i - 1)).iId;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        AppLog.logDebug(logTag, "session=" + sessions.size());

    }


    @Override
    protected void onPause() {
        // The handler is quit and dropped before the driver closes; onResume and initCamera build
        // a new one.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }

        // processScanResult also calls onPause directly, which closes the camera while a result is
        // on screen.
        cameraManager.closeDriver();
        // With no surface the callback added in onResume is still waiting, so it is removed; with
        // a surface it stays registered and surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();


        if (cameraManager == null) {
            cameraManager = new CameraManager(getApplication());
        }
        if (viewfinderView == null) {
            viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
            viewfinderView.setCameraManager(cameraManager);
        }
        // Cleared so that initCamera creates a fresh handler; after a pause the old one has
        // already been quit.
        captureHandler = null;

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }


    }


    @Override
    protected void onStart() {
        // This is mandatory call
        super.onStart();
        FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
    }


    @Override
    protected void onStop() {
        // Dropping the pending reset stops the runnable from calling onResume after the activity
        // has stopped; resetResultView then clears a failed result directly.
        handler.removeCallbacks(resetResultRunnable);
        super.onStop();
        resetResultView();
        FlurryAgent.onEndSession(this);
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; initCamera then throws IllegalStateException for it.
        if (holder == null) {
            Log.e(logTag, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // The flag keeps a repeated callback from opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * A valid barcode has been found, so give an indication of success and show the results.
     *
     * @param rawResult   The contents of the barcode.
     * @param barcode     A greyscale bitmap of the camera data which was decoded.
     * @param scaleFactor amount by which thumbnail was scaled
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        ResultHandler resultHandler = ResultHandlerFactory.createResultHandler(this, rawResult);

        Log.d(logTag, "handleDecode=" + rawResult.getText());
        // Result points are drawn into the supplied bitmap itself, scaled by scaleFactor to its
        // size.
        if (barcode != null) {
            // we have an image to draw on
            drawResultPoints(barcode, scaleFactor, rawResult);
        }


        processScanResult(rawResult, resultHandler, barcode);
    }
    /**
     * True after the latest scan checked someone in; resetResultView then leaves that result and
     * its tap listener in place.
     */
    private boolean attendeeCheckedIn = false;


    /**
     * Sets the necessary state to process the barcode and decide whether to process and display the result
     * or issue an error message to the user.
     */
    private void processScanResult(Result rawResult, ResultHandler resultHandler, Bitmap barcode) {

        linResult.setVisibility(View.VISIBLE); // show result
        txtStatus.setVisibility(View.GONE);
        // status stays Unknow unless a check-in is saved, when it becomes Found; it fills the CSV
        // status column.
        String status = "Unknow";
        String scanSession = "";
        String value = "";
        String scannedId;
        AttendeeMain mAttendee;
        int id = 0;
        Log.d(logTag, "rawResult" + rawResult);
        // check formt if tempId contains 'T' extract id
        if (rawResult.getText().contains("T")) {

            try {
                String tempId[] = rawResult.getText().split("T");
                AppLog.logDebug(logTag, "tempId[0]=" + tempId[0]);
                AppLog.logDebug(logTag, "tempId[1]=" + tempId[1]);
                value = rawResult.getText();
                id = Integer.parseInt(tempId[1]);
            } catch (Exception e) {
                txtResult.setText("unknow code");
            }
            scannedId = "" + id;
            // value ends as the event code and fills the CSV eventId column, replacing the raw
            // text set above.
            value = "" + eventCode;

            // attendee registered with event?
            boolean hasAttendee = databaseHelper.hasAttendeeForEvent(id, eventCode);

            //attendee registed with session?
            boolean hasSessionAttendee = databaseHelper.hasSessionAttendee(id, sessionId);

            if (hasAttendee) {
                AppLog.logDebug(logTag, "register for event");
                if (sessionSelected) {
                    AppLog.logDebug(logTag, "for session ");
                    // This early return writes its own CSV row, pauses and schedules the reset
                    // because it skips the shared steps at the end; it plays no sound.
                    if (!hasSessionAttendee) {
                        // not registered for session
                        AppLog.logDebug(logTag, "for session registration not done ");
                        txtResult.setText("Attendee is not registered for this session");
                        imgStatus.setImageResource(R.drawable.ic_cancel);
                        imgStatus.setBackgroundResource(R.drawable.bg_red);
                        status = "Unknow";
                        writeScanCsv(rawResult.getText(), status, value, scanSession, scannedId);
                        onPause();
                        handler.postDelayed(resetResultRunnable, 4000);
                        return;
                    } else {
                        AppLog.logDebug(logTag, "for session registratio done ");
                    }
                }
                boolean hasCheckIn = false;

                // getAttendeeMain receives sessionSelected as well as sessionId.
                mAttendee = databaseHelper.getAttendeeMain(id, sessionId, sessionSelected);
                // Check-ins are stored under the attendee's id, so any stored check-in of theirs,
                // for the event or a session, counts.
                if (sessionSelected) {
                    scanSession = sessionName;
                    hasCheckIn = databaseHelper.hasCheckIn(id);

                } else {
                    hasCheckIn = databaseHelper.hasCheckIn(id);
                }

                // Either sHasAttended equal to true or an existing check-in rejects the scan as
                // already checked in; only when both are absent is a check-in considered.
                if (!mAttendee.sHasAttended.equals("true")) {

                    AppLog.logDebug(logTag, "not check in by attendees");
                    // not checked in
                    if (!hasCheckIn) {
                        AppLog.logDebug(logTag, "not check in by scan");

                        // registration status completed
                        if (mAttendee.sRegistrationStatus.equals("Completed")) {
                            AppLog.logDebug(logTag, "add into scan table");
                            //add attendee to check-in table
                            AttendeeCheckIn checkIn = new AttendeeCheckIn();
                            checkIn.iId = mAttendee.iId;
                            checkIn.eventId = String.valueOf(eventCode);
                            if (sessionSelected) {
                                checkIn.sessionid = String.valueOf(sessionId);
                                checkIn.type = "S";
                            } else {
                                checkIn.sessionid = "0";
                                checkIn.type = "E";
                            }

                            checkIn.uts = "" + Utils.getCurrentUnixTime();
                            checkIn.registrationId = mAttendee.sRegistrationId;
                            // save check-in
                            databaseHelper.saveCheckIn(checkIn);
                            // The attendee is re-read from the database so markAttendeeCheckedIn
                            // updates the stored row and attaches a tap listener for this id.
                            markAttendeeCheckedIn(databaseHelper.getAttendee(mAttendee.iId));
                            imgStatus.setImageResource(R.drawable.ic_ok);
                            imgStatus.setBackgroundResource(R.drawable.bg_green);
                            txtResult.setText(mAttendee.sFirstname + " " + mAttendee.sLastname);
                            IVvyScannerApplication.getInstance().playSound(R.raw.right);
                            // Keeps this result on screen through the next reset.
                            attendeeCheckedIn = true;
                            status = "Found";

                        } else {
                            AppLog.logDebug(logTag, "Attendee's registration is not completed.");
                            txtResult.setText("Attendee's registration is not completed");
                            imgStatus.setImageResource(R.drawable.ic_cancel);
                            IVvyScannerApplication.getInstance().playSound(R.raw.wrong);
                            attendeeCheckedIn = false;
                        }

                    } else {
                        AppLog.logDebug(logTag, "Attendee already checked in. from scan table ");
                        txtResult.setText("Attendee already checked in.");
                        imgStatus.setImageResource(R.drawable.ic_cancel);
                        imgStatus.setBackgroundResource(R.drawable.bg_red);
                        IVvyScannerApplication.getInstance().playSound(R.raw.wrong);
                        attendeeCheckedIn = false;

                    }
                } else {
                    AppLog.logDebug(logTag, "Attendee already checked in. from attendee");
                    txtResult.setText("Attendee already checked in.");
                    imgStatus.setImageResource(R.drawable.ic_cancel);
                    imgStatus.setBackgroundResource(R.drawable.bg_red);
                    IVvyScannerApplication.getInstance().playSound(R.raw.wrong);
                    attendeeCheckedIn = false;
                }

            } else {

                // An attendee not in this event's list is rejected and nothing is saved.
                AppLog.logDebug(logTag, " attendee has not registered for the event");
                txtResult.setText("Attendee is not registered for this session");
                imgStatus.setImageResource(R.drawable.ic_cancel);
                imgStatus.setBackgroundResource(R.drawable.bg_red);
                IVvyScannerApplication.getInstance().playSound(R.raw.wrong);
                attendeeCheckedIn = false;
            }
        } else {
            // Text without T is rejected and logged with an empty attendee id.
            txtResult.setText("unknow code");
            status = "Unknow";
            scannedId = "";
            imgStatus.setImageResource(R.drawable.ic_cancel);
            imgStatus.setBackgroundResource(R.drawable.bg_red);
            IVvyScannerApplication.getInstance().playSound(R.raw.wrong);
            attendeeCheckedIn = false;
        }

        // Every path except the session rejection above ends here: one CSV row is appended, the
        // camera is stopped through onPause, and scanning resumes 4000 ms later through
        // resetResultRunnable.
        writeScanCsv(rawResult.getText(), status, value, scanSession, scannedId);
        onPause();
        handler.postDelayed(resetResultRunnable, 4000);


    }

    /**
     * Mark attendee as checked in
     */
    public void markAttendeeCheckedIn(final Attendee attendee) {
        // Sets the attended flag and current Unix time, saves the record, calls setPaused(true) on
        // the application and markEventSynced for the attendee's event.
        attendee.sHasAttended = "true";
        attendee.sTimestamp = "" + Utils.getCurrentUnixTime();
        // update attendee record
        databaseHelper.updateAttendee(attendee);
        IVvyScannerApplication.getInstance().setPaused(true);
        databaseHelper.markEventSynced(attendee.iEId);
        // open the attendee's details when the result is tapped
        linResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through lookupAttendee, so the details are fetched from the web API when
                // they are not cached.
                lookupAttendee("" + attendee.iId);
            }
        });

    }

    /**
     * Reset user data
     */
    public void resetResultView() {
        // After a successful check-in the result, icon and tap listener stay until the next scan
        // replaces them; only a failed result is cleared.
        if (!attendeeCheckedIn) {
            linResult.setVisibility(View.GONE);
            txtStatus.setVisibility(View.VISIBLE);
            imgStatus.setImageResource(android.R.color.transparent);
            linResult.setOnClickListener(null);
        }
    }

    /**
     * Write scan results to csv file
     */
    public void writeScanCsv(String qrcode, String status, String eventId, String session, String attendeeId) {
        // Rows go to one file at the root of external storage; FileWriter opened in append mode
        // keeps the rows of earlier scans.
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        try {
            CSVWriter scanWriter = new CSVWriter(new FileWriter(rootPath + "ivvy.csv", true));
            List<String[]> data = new ArrayList<String[]>();
            // Columns: scan Unix time, raw code, status, event code, session name (empty for
            // whole-event scans), attendee id.
            data.add(new String[]{"" + Utils.getCurrentUnixTime(), "" + qrcode, "" + status, "" + eventId, "" + session, "" + attendeeId});
            scanWriter.writeAll(data);
            scanWriter.close();
        } catch (IOException e) {
            // A write failure is only printed; the result on screen is not affected.
            e.printStackTrace();
        }

    }

    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CaptureActivity.this);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void queueDecodeResult(Bitmap originalBitmap, Result rawResult) {
        // With no handler the result is only kept. With one, a new or kept result is sent as
        // decode_succeeded and the slot is cleared; initCamera passes null, which sends only a
        // result kept earlier.
        if (captureHandler == null) {
            lastResult = rawResult;

        } else {
            if (rawResult != null) {
                lastResult = rawResult;
            }
            if (lastResult != null) {
                Message message = Message.obtain(captureHandler, R.id.decode_succeeded, lastResult);
                captureHandler.sendMessage(message);
            }

            lastResult = null;

        }
    }


    private void initCamera(SurfaceHolder surfaceHolder) {

        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A late surface callback can arrive while the camera is already open; returning avoids
        // opening it twice.
        if (cameraManager.isOpen()) {
            Log.w(logTag, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // A handler surviving from before is reused rather than replaced.
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            queueDecodeResult(null, null);
        } catch (IOException ioe) {
            Log.w(logTag, ioe);
            // An I/O failure and any other runtime failure while opening both lead to the same
            // dialog.
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(logTag, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    private void showCameraError() {
        // the camera could not be opened; tell the user and finish
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        // FinishListener handles both the OK button and cancelling, so every way of leaving the
        // dialog goes through it.
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }


    private static void drawResultLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
        if (a != null && b != null) {
            // Multiplying by scaleFactor maps decoded coordinates onto the bitmap: x 100 with
            // factor 0.5 is drawn at 50. A line is skipped when either end is null.
            canvas.drawLine(scaleFactor * a.getX(), scaleFactor * a.getY(), scaleFactor * b.getX(), scaleFactor * b.getY(), paint);
        }
    }

    private void drawResultPoints(Bitmap barcode, float scaleFactor, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        // Two points draw a 4-pixel line; four points from UPC-A or EAN-13 draw two lines with the
        // default stroke; any other count draws each non-null point as a 10-pixel dot.
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.result_points));
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawResultLine(canvas, paint, points[0], points[1], scaleFactor);
            } else if (points.length == 4 && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                // Hacky special case -- draw two lines, for the barcode and metadata
                drawResultLine(canvas, paint, points[0], points[1], scaleFactor);
                drawResultLine(canvas, paint, points[2], points[3], scaleFactor);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    if (point != null) {
                        canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint);
                    }
                }
            }
        }
    }
}
