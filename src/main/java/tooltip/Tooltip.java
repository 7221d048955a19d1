/*
 * Builds a PopupWindow around a padded TextView from the Builder's text, colours and touch
 * settings when build is called. show then measures that text and places the window relative to
 * the anchor view. Text, colours and touch flags are read once in the constructor, but anchorView
 * and gravity are read from the kept Builder at each show. An anchorView must therefore be set
 * before show. By default the bubble appears below the anchor, without animation, and is dismissed
 * by touches inside or outside it.
 */
package tooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A short text shown in a bubble beside an anchor view, built with Tooltip.Builder.
 */
public class Tooltip {
    private final Builder builder;
    private final PopupWindow window;

    private Tooltip(Builder builder) {
        this.builder = builder;
        TextView text = new TextView(builder.context);
        // Converts 8 dp to pixels, e.g. 21 px at density 2.625.
        int padding = Math.round(8 * builder.context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setBackgroundColor(builder.backgroundColor);
        // The final false makes the window non-focusable.
        window = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setOutsideTouchable(builder.dismissOnOutsideTouch);
        window.setBackgroundDrawable(new ColorDrawable(builder.transparentOverlay ? 0 : 0x01000000));
        // Animation style 0 turns off the show and hide animations; when animated is true the
        // platform default is kept.
        if (!builder.animated) {
            window.setAnimationStyle(0);
        }
        if (builder.dismissOnInsideTouch) {
            // The whole bubble is the click target, so a tap anywhere in it dismisses it.
            text.setOnClickListener(v -> dismiss());
        }
    }

    public void show() {
        View anchor = builder.anchorView;
        View content = window.getContentView();
        // UNSPECIFIED (0) used as a full spec lets the content take its natural size before the
        // window is shown.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        // Offsets are measured from the anchor's bottom-left. A 200 px anchor and a 120 px bubble
        // give x = 40, which centres the bubble; the default case keeps y 0, placing it below.
        int x = (anchor.getWidth() - width) / 2;
        int y = 0;
        switch (builder.gravity) {
        case Gravity.TOP:
            // Moves up by the anchor's and the bubble's heights, so the bubble's bottom meets the
            // anchor's top.
            y = -(anchor.getHeight() + height);
            break;
        case Gravity.START:
        case Gravity.LEFT:
            x = -width;
            // Centres the bubble beside the anchor: a 100 px anchor and a 40 px bubble give y =
            // -70, so the bubble spans 30..70 of the anchor's height.
            y = -(anchor.getHeight() + height) / 2;
            break;
        case Gravity.END:
        case Gravity.RIGHT:
            x = anchor.getWidth();
            y = -(anchor.getHeight() + height) / 2;
            break;
        default:
            break;
        }
        // Only exact TOP, START, LEFT, END or RIGHT values reach the cases above; any combined
        // gravity falls to the default position below.
        window.showAsDropDown(anchor, x, y, Gravity.TOP | Gravity.START);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }

    /**
     * Collects the settings; each setter returns the builder for chaining, and each build makes a
     * new window.
     */
    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text = "";
        private boolean animated;
        private boolean transparentOverlay = true;
        private int backgroundColor = 0xFF424242;
        private int textColor = 0xFFFFFFFF;
        private boolean dismissOnInsideTouch = true;
        private boolean dismissOnOutsideTouch = true;
        private int gravity = Gravity.BOTTOM;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder dismissOnInsideTouch(boolean dismissOnInsideTouch) {
            this.dismissOnInsideTouch = dismissOnInsideTouch;
            return this;
        }

        public Builder dismissOnOutsideTouch(boolean dismissOnOutsideTouch) {
            this.dismissOnOutsideTouch = dismissOnOutsideTouch;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Tooltip build() {
            return new Tooltip(this);
        }
    }
}
