/*
 * Overlay drawn on top of the preview. drawViewfinder only schedules a redraw, and onDraw asks
 * CameraManager for the framing rectangle on each draw, so a change in display size shows on the
 * next draw.
 */
package com.sytania.scanner.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.sytania.scanner.R;
import com.sytania.scanner.android.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens all but the framing rectangle and outlines it.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        // postInvalidate can be called from any thread; the redraw runs later on the UI thread.
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Until setCameraManager is called nothing is drawn, not even the mask.
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.viewfinder_mask));
        // Four bands: full width above the frame, left and right strips beside it, and full width
        // below it, leaving the frame's inside clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(getResources().getColor(R.color.viewfinder_frame));
        canvas.drawRect(frame, paint);
    }
}
