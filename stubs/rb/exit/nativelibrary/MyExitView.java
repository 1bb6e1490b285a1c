// Stand-in for the exit-screen library (see README): it only closes the activity.
package rb.exit.nativelibrary;

import android.app.Activity;

/** Stand-in for the exit-screen library: instead of an exit screen it closes the activity given to init. */
public class MyExitView {
    private static Activity activity;

    public static void init(Activity activity) {
        MyExitView.activity = activity;
    }

    public static void OpenExitScreen(boolean is_remove_ad, boolean is_google_play, String ad_unit_id) {
        activity.finish();
    }
}
