/*
 * Draws a vertical strip of section letters along the right edge of the view and turns touches on
 * it into list scrolling. setListView must come first: it takes the adapter as a SectionIndexer
 * and runs setupView, which fixes the strip width, padding and letters. onSizeChanged then places
 * the strip's bounds using that width, so the view should be sized after setListView. draw lays
 * the letters out in equal slots. onTouchEvent maps a finger's y to the same slot, shows its
 * letter in the optional label and moves the list to that section's first position.
 */
package com.sytania.scanner.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sytania.scanner.R;

public class SideBarView extends View {

    private TextView sectionLabel;
    private float sideBarWidth;
    private float density;
    private float scaledDensity;
    private float alpha = 1.0f;
    private float verticalPadding;
    private ListView listView = null;
    private SectionIndexer indexer = null;
    private int currentSectionIndex = -1;
    private String[] sections = null;
    private RectF bounds;

    public SideBarView(Context context) {
        super(context);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Horizontally only the left edge is tested, so any x from bounds.left rightwards counts. y
     * must fall between the top and bottom of the strip, inclusive.
     */
    private boolean isPointInBar(float x, float y) {
        return (x >= this.bounds.left &&
                y >= this.bounds.top && y <= this.bounds.top + this.bounds.height());
    }

    /**
     * Splits the strip, less verticalPadding at both ends, into equal slots, one per section.
     * Example: top 0, height 1000, padding 4 and 26 sections give slots of 992 / 26 ≈ 38.15, so y
     * = 100 maps to (100 - 4) / 38.15 ≈ 2.5, truncated to index 2. Touches in the top padding
     * clamp to 0 and touches in the bottom padding clamp to the last index, so the result stays
     * within the array.
     */
    private int getSectionIndexAt(float y) {
        if (this.sections == null || sections.length == 0)
            return 0;

        if (y < this.bounds.top + this.verticalPadding)
            return 0;

        if (y >= (this.bounds.top + this.bounds.height()) - this.verticalPadding) {
            return this.sections.length - 1;
        }

        return (int) ((y - this.bounds.top - this.verticalPadding) /
                ((this.bounds.height() - this.verticalPadding * 2) / this.sections.length));
    }

    /**
     * Requires the indexer to be set and its getSections array to be a String[], or the cast
     * throws. Converts the width resource from dp to pixels: 30 at density 2 gives 60 px, and the
     * 2 dp padding gives 4 px.
     */
    private void setupView(Context context) {

        // Set screen density
        this.density = context.getResources().getDisplayMetrics().density;
        this.scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // Bar width comes from resources, vertical padding is two density-independent pixels
        this.sideBarWidth =
                context.getResources().getInteger(R.integer.all_contacts_side_bar_width)
                        * this.density;
        this.verticalPadding = this.density * 2;

        // Get letter sections
        this.sections = (String[]) this.indexer.getSections();

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Semi-transparent paint for a background mask (not drawn)
        Paint rectPaint = new Paint();
        rectPaint.setColor(Color.BLACK);
        rectPaint.setAlpha((int) (128 * this.alpha));
        rectPaint.setAntiAlias(true);

        // Draw letters
        if (this.sections != null && this.sections.length > 0) {
            Paint textPaint = new Paint();
            textPaint.setColor(getResources().getColor(R.color.text_indexed_scroller));
            textPaint.setAlpha((int) (255 * this.alpha));
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(getContext().getResources().getInteger(R.dimen.side_index_bar_text_size) * this.scaledDensity);

            // Uses the same slot height as getSectionIndexAt, so a touched letter matches the one
            // drawn there. paddingTop centres the text's ascent-to-descent height within its slot.
            // Subtracting ascent, which is negative, moves from the slot top down to the baseline.
            float sectionHeight = (this.bounds.height() - 2
                    * this.verticalPadding) / this.sections.length;
            float paddingTop = (sectionHeight - (textPaint
                    .descent() - textPaint.ascent())) / 2;
            for (int i = 0; i < this.sections.length; i++) {
                // Centres each letter horizontally inside the strip width.
                float paddingLeft = (this.sideBarWidth - textPaint
                        .measureText(this.sections[i])) / 2;
                canvas.drawText(this.sections[i], this.bounds.left
                        + paddingLeft, this.bounds.top + this.verticalPadding
                        + i * sectionHeight + paddingTop - textPaint.ascent(),
                        textPaint);
            }
        }

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Right-aligns the strip: its left edge is the view width minus the width computed in
        // setupView.
        this.bounds = new RectF(width - this.sideBarWidth, 0, getWidth(), getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Returning true for every event keeps this view as the target for the rest of the
        // gesture, so later moves and the final up still arrive here.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            if (this.isPointInBar(event.getX(), event.getY())) {

                this.currentSectionIndex = this.getSectionIndexAt(event.getY());
                // With no sections there is no letter to show.
                if (this.sectionLabel != null && this.sections.length > 0) {
                    this.sectionLabel.setVisibility(View.VISIBLE);
                    this.sectionLabel.setText(String
                            .valueOf(this.sections[this.currentSectionIndex]));
                }

                // Re-reads the adapter as a SectionIndexer if no indexer is held.
                if (this.indexer == null) {
                    this.indexer = (SectionIndexer) this.listView.getAdapter();
                }
                int position = this.indexer.getPositionForSection(this.currentSectionIndex);
                // A position of -1 means the indexer has no row for this section, so the list
                // stays where it is.
                if (position == -1) {

                    return true;
                }

                this.listView.setSelection(position);
            }
        } else {
            // Any other action, such as lifting the finger or a cancel, hides the label.
            if (this.sectionLabel != null)
                this.sectionLabel.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        // The adapter must already be set and must implement SectionIndexer, or the cast throws.
        this.indexer = (SectionIndexer) listView.getAdapter();

        // Setup indexer view
        this.setupView(this.getContext());
    }

    public void setTextView(TextView sectionLabel) {
        this.sectionLabel = sectionLabel;
    }
}
