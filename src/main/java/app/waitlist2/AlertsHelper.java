package app.waitlist2;

import android.content.Context;

import com.velmerex.list.NoshList.AlertsView;

import app.rating.RatingInfo;
import app.rating.RatingManager;
import app.rating.RatingManagerFactory;
import app.tasks.OnCompleteListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task;

public abstract class AlertsHelper {

    /**
     * Starts the rating flow in the background and returns "android" at once, without waiting for
     * it. Launching requires the context to be an AlertsView.
     */
    public static String getPlatformName(Context context){
        try {
            final RatingManager client = RatingManagerFactory.create(context);
            client.requestFlow().addOnCompleteListener(new OnCompleteListener<RatingInfo>() {
                @Override
                public void onComplete(Task<RatingInfo> task) {
                    if (task.isSuccessful()) {
                        RatingInfo result = task.getResult();
                        Task<Void> voidTask = client.launchFlow((AlertsView) context, result);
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
            // Failures are printed and swallowed, so the caller still gets "android".
            e.printStackTrace();
        }
        return "android";
    }
}
