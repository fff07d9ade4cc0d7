/*
 * Keeps a launch count, the first launch time and an opt-out flag in a private preferences file;
 * onStart updates the first two on each launch, and showRateDialogIfNeeded shows the dialog only
 * when shouldShowRateDialog finds at least ten launches, at least seven whole days and no opt-out.
 */
package musicapp.tubemusic.com.musicapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;

import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

/**
 * Counts launches and the days since install, and once both reach their thresholds offers to
 * rate the app: rate opens the store page, later asks again on a later launch, never stops asking.
 */
public class RateThisApp {

    /**
     * Set once per process, so the check runs at the first MainActivity only.
     */
    public static boolean gCheckShowPopipRateApp = true;

    /**
     * Both thresholds must be reached; either one alone shows nothing.
     */
    public static final int INSTALL_DAYS = 7;
    public static final int LAUNCH_TIMES = 10;

    private static final String PREFERENCES = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_OPT_OUT = "opt_out";
    /**
     * Milliseconds in a day, used to turn the install age into whole days.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Kept from the last onStart so the dialog's rate button can log; null before any onStart, and
     * logging is then skipped.
     */
    private static LogFirebase _logFirebase = null;

    /**
     * Counts this launch; the first one also records the install date.
     */
    public static void onStart(Context context, LogFirebase logFirebase) {
        _logFirebase = logFirebase;
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // 0 means no date was ever stored, so only the first launch writes it.
        if (preferences.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        // The count keeps rising past the threshold; both changes are saved in one apply.
        editor.putInt(KEY_LAUNCH_TIMES, preferences.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply();
    }

    public static boolean shouldShowRateDialog(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Integer division floors the age: 6.9 days counts as 6, below the 7 needed. A missing
        // install date defaults to now, giving 0 days.
        long days = (System.currentTimeMillis() - preferences.getLong(KEY_INSTALL_DATE, System.currentTimeMillis())) / DAY_MILLIS;
        return !preferences.getBoolean(KEY_OPT_OUT, false)
                && preferences.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES
                && days >= INSTALL_DAYS;
    }

    public static void showRateDialogIfNeeded(final Context context) {
        if (!shouldShowRateDialog(context)) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (_logFirebase != null) {
                            _logFirebase.logEventRate("dialog");
                        }
                        Utilities.openStore(context);
                        // Rating also sets the opt-out, so the dialog does not come back once the
                        // store was opened.
                        getPreferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .setNeutralButton(R.string.rate_dialog_later, null)
                .setNegativeButton(R.string.rate_dialog_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Never stores the opt-out; the neutral later button stores nothing, so
                        // the next qualifying launch asks again.
                        getPreferences(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
                    }
                })
                .show();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
