/*
 * Asks the Google Play review service for an in-app review flow and, once that request succeeds,
 * launches the flow on the given context. The launch task's completion and success listeners are
 * empty, so nothing reacts to the outcome. The request runs asynchronously, so the method returns
 * the constant "android" at once, before any review result exists.
 */
package app.waitlist2;

import android.content.Context;

import com.velmerex.list.NoshList.AlertsView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public abstract class AlertsHelper {

    public static String getPlatformName(Context context){
        try {
            final ReviewManager client = ReviewManagerFactory.create(context);
            client.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    if (task.isSuccessful()) {
                        ReviewInfo result = task.getResult();
                        // This cast requires the context to be an AlertsView instance; it runs
                        // later inside the callback, so the outer try block does not surround it.
                        Task<Void> voidTask = client.launchReviewFlow((AlertsView) context, result);
                        voidTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                            }
                        });
                        try {
                            voidTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                }
                            });
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached as soon as the request is queued, whatever the review flow later does.
        return "android";
    }
}
