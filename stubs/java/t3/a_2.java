// Stand-in for Play's ReviewManager: a review flow can be requested only when the Play Store is installed.
package t3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.tasks.Task;

public class a_2 {
    private static final String TAG = "ReviewManager";
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    /**
     * Requests a review flow; it succeeds with a ReviewInfo for this app when the Play Store is
     * installed on the device, and fails otherwise. Completes after this call returns.
     */
    public Task<ReviewInfo> a() {
        Task<ReviewInfo> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isPlayStoreInstalled()) {
                Log.i(TAG, "Review flow granted for " + context.getPackageName());
                task.setResult(new ReviewInfo(context.getPackageName()));
            } else {
                Log.i(TAG, "Review flow refused: " + PLAY_STORE_PACKAGE + " is not installed");
                task.setException(new IllegalStateException("Play Store not found"));
            }
        });
        return task;
    }

    /**
     * Launches the review flow over the activity; completes after this call returns, successfully
     * whenever a ReviewInfo was given (the flow never says whether the user reviewed).
     */
    public Task<Void> b(Activity activity, ReviewInfo reviewInfo) {
        Task<Void> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (reviewInfo == null) {
                task.setException(new IllegalArgumentException("No ReviewInfo"));
                return;
            }
            Log.i(TAG, "Review flow shown for " + reviewInfo.getPackageName()
                    + " over " + activity.getClass().getSimpleName());
            task.setResult(null);
        });
        return task;
    }

    private boolean isPlayStoreInstalled() {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
