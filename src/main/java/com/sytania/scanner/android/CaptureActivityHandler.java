/*
 * Drives the barcode scan loop across two threads: this Handler lives on the main looper, and a
 * private HandlerThread named decode owns decodeHandler. Each cycle asks CameraManager for one
 * preview frame addressed to decodeHandler, decodes it there with the shared MultiFormatReader,
 * and posts decode_succeeded or decode_failed back here. A success goes to the activity and ends
 * the loop; a failure requests the next frame. quit stops the preview and the thread.
 */
package com.sytania.scanner.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.sytania.scanner.R;
import com.sytania.scanner.android.camera.CameraManager;
import com.sytania.scanner.view.CaptureActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Runs the scan loop of CaptureActivity on its main thread: starts the preview, has the decode
 * thread read one frame at a time with zxing's MultiFormatReader, hands a hit to
 * CaptureActivity.handleDecode and asks for the next frame after a miss.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    /**
     * After the constructor, the reader is used only from the decode thread, so no two threads
     * touch its state at once.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;

    public CaptureActivityHandler(CaptureActivity activity, Collection formats, Map hints,
                                  String charset, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;

        // The caller's hints are copied first, so explicit formats and charset override the same
        // keys in hints.
        Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);
        if (hints != null) {
            decodeHints.putAll(hints);
        }
        if (formats != null) {
            decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (charset != null) {
            decodeHints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        reader.setHints(decodeHints);

        decodeThread.start();
        // getLooper needs the thread to be started first; before start it returns null.
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        cameraManager.startPreview();
        requestFrame();
    }

    private void requestFrame() {
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        activity.refreshViewfinder();
    }

    /**
     * On the decode thread: reads the framing rectangle of one NV21 frame.
     */
    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        try {
            rawResult = reader.decodeWithState(new BinaryBitmap(
                    new HybridBinarizer(cameraManager.buildLuminanceSource(data, width, height))));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // Runs whether or not a code was found, clearing the reader's kept state before the
            // next frame.
            reader.reset();
        }
        if (rawResult != null) {
            obtainMessage(R.id.decode_succeeded, rawResult).sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode_succeeded) {
            // No further frame is requested here, so scanning pauses after a hit until a new
            // handler is built.
            activity.handleDecode((Result) message.obj, null, 1f);
        } else if (message.what == R.id.decode_failed) {
            requestFrame();
        }
    }

    /**
     * Stops the preview and the decode thread; frames still on their way are dropped.
     */
    public void quit() {
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Removes results the decode thread posted before it ended, so none reaches the activity
        // or requests a frame after quit.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
