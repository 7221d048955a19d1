/*
 * Shrinks the text one pixel at a time, starting from the size the view was created with, until a
 * StaticLayout of it fits the padded box within the max line count, stopping at 8sp. It fits again
 * whenever the view's size or its text changes.
 */
package com.velmerex.list.NoshList.helperClasses;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, down to a floor of 8sp, until it fits its box within its
 * maximum number of lines.
 */
public class AutoResizeTextView extends TextView {
    /**
     * Text size in pixels, read once in the constructor; each fit starts from it, so text can grow
     * back once it is shorter.
     */
    private float baseSize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fit(getWidth(), getHeight());
    }

    private void fit(int width, int height) {
        int textWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int textHeight = height - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Skips fitting until layout has given the view a size.
        if (baseSize <= 0 || textWidth <= 0 || textHeight <= 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        float size = baseSize;
        TextPaint paint = new TextPaint(getPaint());
        CharSequence text = getText();
        // A negative max line count is treated as no limit.
        int maxLines = getMaxLines() < 0 ? Integer.MAX_VALUE : getMaxLines();
        while (size > minSize) {
            paint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, textWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            if (layout.getHeight() <= textHeight && layout.getLineCount() <= maxLines) {
                break;
            }
            // Example: base 20px, floor 8px, tries 20, 19 and so on; once the size reaches 8 the
            // loop ends without a check, so text may still overflow at the floor.
            size = Math.max(size - 1, minSize);
        }
        // Sets the size only when it differs from the current one.
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
