/*
 * Holds one android.hardware.Camera behind synchronized methods, so the UI and decode threads can
 * share it. openDriver must come first: it opens the camera, binds the surface and records the
 * preview size that later scales the framing rectangle. startPreview and requestPreviewFrame do
 * nothing until a camera is open, and closeDriver releases it. previewing tracks the preview
 * state, so a repeated start or stop call does nothing.
 */
package com.sytania.scanner.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Owns the camera: opens it on a preview surface, starts and stops the preview, hands single
 * preview frames to a Handler, and knows the framing rectangle that is decoded.
 */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera and shows its preview on holder.
     *
     * @throws IOException when there is no camera or the surface can't take the preview
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A camera that is already open is reused, so calling openDriver again only rebinds the
        // surface and rereads the preview size.
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        // These stay 0 until openDriver runs, so getFramingRectInPreview returns an all-zero
        // rectangle before then.
        previewWidth = size.width;
        previewHeight = size.height;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback before stopping, so a waiting frame request is
            // not left installed.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message, with the frame's width and height as
     * arg1 and arg2 and its NV21 bytes as obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int message) {
        // When the camera is closed or not previewing, the request is dropped and no message
        // reaches handler.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera theCamera) {
                    // The width and height sent are those read in openDriver, not values taken
                    // from this frame.
                    handler.obtainMessage(message, previewWidth, previewHeight, data).sendToTarget();
                }
            });
        }
    }

    /**
     * The square, five eighths of the screen's shorter side, centred on the screen, that the
     * viewfinder shows and the decoder reads.
     */
    public Rect getFramingRect() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080 x 1920 screen gives side 1080*5/8 = 675, left (1080-675)/2 = 202 and top
        // (1920-675)/2 = 622, so Rect(202, 622, 877, 1297).
        int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
        int left = (metrics.widthPixels - side) / 2;
        int top = (metrics.heightPixels - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The framing rectangle scaled from the screen to the preview frame.
     */
    public synchronized Rect getFramingRectInPreview() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect rect = getFramingRect();
        // Each edge is multiplied before it is divided, which keeps integer precision. Example:
        // that rectangle, on a 1080 x 1920 screen with a 1280 x 720 preview, becomes Rect(239,
        // 233, 1039, 486).
        return new Rect(rect.left * previewWidth / metrics.widthPixels,
                rect.top * previewHeight / metrics.heightPixels,
                rect.right * previewWidth / metrics.widthPixels,
                rect.bottom * previewHeight / metrics.heightPixels);
    }

    /**
     * The part of an NV21 preview frame inside the framing rectangle, as zxing's luminance source.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        // PlanarYUVLuminanceSource rejects a crop that does not fit inside width by height; the
        // final false means no horizontal mirroring.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }
}
