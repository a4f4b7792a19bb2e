/*
 * Adjusts an image view's measured size so its content area, inside the padding, keeps the
 * width-to-height ratio given in XML attributes. After normal measuring, one side keeps its
 * measured size. The other side is computed from the kept side's content size, and its own padding
 * is added back. A zero in either part of the ratio leaves the normal measurement unchanged.
 */
package io.wellanor.modulo.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import io.wellanor.modulo.R;

public class AspectRatioImageView extends AppCompatImageView {

    /**
     * The two parts of the ratio. They stay 0 when the view is built with the one-argument
     * constructor, which turns the adjustment off.
     */
    private int mWidthValue = 0;
    private int mHeightValue = 0;
    /**
     * True keeps the measured width and derives the height; false does the reverse.
     */
    private boolean mShouldApplyToWidth = true;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Skipping a zero part also avoids dividing by zero below.
        if (mWidthValue == 0 || mHeightValue == 0) { return; }

        if (mShouldApplyToWidth) {
            int contentWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int newWidth = getMeasuredWidth();
            // Example: measured width 220 with 10 padding on each side gives a content width of
            // 200. At a 16:9 ratio, 200 * 9 / 16 = 112, since integer division drops the .5. With
            // no vertical padding, the height becomes 112.
            int newHeight = (contentWidth * mHeightValue) / mWidthValue + getPaddingTop() + getPaddingBottom();
            setMeasuredDimension(newWidth, newHeight);
        } else {
            int contentHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            int newHeight = getMeasuredHeight();
            int newWidth = (contentHeight * mWidthValue) / mHeightValue + getPaddingLeft() + getPaddingRight();
            setMeasuredDimension(newWidth, newHeight);
        }
    }

    /* Private Helper Methods */

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.AspectRatioImageView,0, 0);
        try {
            // Styleable indices: 2 = width value, 1 = height value, 0 = apply to width
            mWidthValue = typedArray.getInteger(2, 0);
            mHeightValue = typedArray.getInteger(1, 0);
            // The default 1 selects the width; any other integer selects the height.
            mShouldApplyToWidth = typedArray.getInteger(0, 1) == 1;
        } finally {
            // Recycled in finally so the array is released even if reading an attribute throws.
            typedArray.recycle();
        }
    }

}
