package com.velmerex.list.NoshList;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.StandIn;

/**
 * The start command (scripts/start.sh): launches SplashActivity as the launcher does, against the
 * server stand-in, follows the screens it opens, then prints the screen it reaches (activity and
 * visible texts) and writes its picture to the PNG named by -Dstart.screenshot. Not part of the
 * test run (surefire excludes it); run by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    @Test
    public void start() throws Exception {
        StandIn.fresh();
        // ACTION_MAIN with CATEGORY_LAUNCHER is the intent a launcher sends. setClassName gives it
        // an explicit component, which the loop reads back to pick the class to build.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity screen = null;
        // The loop stops when nextScreen returns null, meaning no activity started within its
        // polling window. Because the first intent is non-null, screen always holds at least
        // SplashActivity afterwards.
        while (intent != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs the activity through create, start, resume and becoming visible, so its
            // views exist before the next screen is looked for.
            screen = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("opened " + type.getSimpleName());
            intent = nextScreen();
        }

        System.out.println("Screen reached: " + screen.getClass().getName());
        List<String> texts = new ArrayList<>();
        visibleTexts(screen.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }

        View root = screen.getWindow().getDecorView();
        int width = 1080;
        int height = 1920;
        // A hand-built activity may have no real window size. Measuring with EXACTLY and laying
        // out at 0,0–1080,1920 gives the view tree a definite size, so draw() renders a full
        // screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("start.screenshot", "target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }

    /** The next screen the app starts, waiting up to 5 s of app time (the start waits 1.5 s) and for the stand-in's replies. */
    private static Intent nextScreen() {
        for (int i = 0; i < 50; i++) {
            // getNextStartedActivity removes the intent from the application's queue, so each
            // started screen is returned only once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, because catching InterruptedException clears it.
                Thread.currentThread().interrupt();
            }
        }
        return null;
    }

    /**
     * A subtree whose root is not VISIBLE is skipped whole, so texts inside a hidden or gone
     * container are never listed. For an empty text field, the hint is used instead. For example,
     * an empty TextView with hint Search adds "TextView: Search". Children are visited in index
     * order.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
    }
}
