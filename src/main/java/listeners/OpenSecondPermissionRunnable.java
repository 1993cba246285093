package listeners;

import android.content.Intent;

import com.syreza.dog.pattern.lockscreen.locker.free.PermissionScreen1;
import com.syreza.dog.pattern.lockscreen.locker.free.PermissionScreen2;

/**
 * PermissionScreen1's delayed step, run once the overlay permission is granted: it opens the
 * second permission step and closes the first.
 */
public final class OpenSecondPermissionRunnable implements Runnable {
    private final PermissionScreen1 activity;

    /** step is the one that is done: PermissionScreen1 posts this for step 1 only. */
    public OpenSecondPermissionRunnable(PermissionScreen1 activity, int step) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // PermissionScreen2 is started before this step closes.
        activity.startActivity(new Intent(activity, PermissionScreen2.class));
        // Finishing the first step means Back from the second step does not return to it.
        activity.finish();
    }
}
