/*
 * Static helpers with no shared state: they map a page's title string to its drawer item, check
 * for and open the effects panel and the store page, convert between playback times, percentages
 * and text, blur a bitmap, build album-art URIs, pick black or white for a colour and fill plural
 * labels. Each method reads only its arguments and, where given, the Context's resources or
 * package manager.
 */
package musicapp.tubemusic.com.musicapp.Utils;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

import musicapp.tubemusic.com.musicapp.R;

public class Utilities {

    /**
     * The drawer item of each page, by the page's title string.
     */
    public static int getIdItemNavigationByIdString(int stringId) {
        // Each case pairs a page's title string id with its drawer item id. A page whose string
        // has no case here falls to the default.
        switch (stringId) {
            case R.string.navigation_view_item_home:
                return R.id.navigation_item_home;
            case R.string.navigation_view_item_favourite:
                return R.id.navigation_item_favourite;
            case R.string.navigation_view_item_on_deivce:
                return R.id.navigation_item_on_device;
            case R.string.navigation_view_item_dance_dance_edm:
                return R.id.navigation_view_item_dance_dance_edm;
            case R.string.navigation_view_item_dance_club:
                return R.id.navigation_view_item_dance_club;
            case R.string.navigation_view_item_dance_dubstep:
                return R.id.navigation_view_item_dance_dubstep;
            case R.string.navigation_view_item_dance_techno:
                return R.id.navigation_view_item_dance_techno;
            case R.string.navigation_view_item_dance_trance:
                return R.id.navigation_view_item_dance_trance;
            case R.string.navigation_view_item_dance_deep_house:
                return R.id.navigation_view_item_dance_deep_house;
            case R.string.navigation_view_item_dance_house:
                return R.id.navigation_view_item_dance_house;
            case R.string.navigation_view_item_dance_trap:
                return R.id.navigation_view_item_dance_trap;
            case R.string.navigation_view_item_electronic_2tep:
                return R.id.navigation_view_item_electronic_2tep;
            case R.string.navigation_view_item_electronic_ambient:
                return R.id.navigation_view_item_electronic_ambient;
            case R.string.navigation_view_item_electronic_drum_bass:
                return R.id.navigation_view_item_electronic_drum_bass;
            case R.string.navigation_view_item_electronic_downtempo:
                return R.id.navigation_view_item_electronic_downtempo;
            case R.string.navigation_view_item_electronic_electro:
                return R.id.navigation_view_item_electronic_electro;
            case R.string.navigation_view_item_classical_avant_garde:
                return R.id.navigation_view_item_classical_avant_garde;
            case R.string.navigation_view_item_classical_baroque:
                return R.id.navigation_view_item_classical_baroque;
            case R.string.navigation_view_item_classical_chamber:
                return R.id.navigation_view_item_classical_chamber;
            case R.string.navigation_view_item_classical_chant:
                return R.id.navigation_view_item_classical_chant;
            case R.string.navigation_view_item_classical_choral:
                return R.id.navigation_view_item_classical_choral;
            case R.string.navigation_view_item_classical_romantic:
                return R.id.navigation_view_item_classical_romantic;
            case R.string.navigation_view_item_classical_wedding_music:
                return R.id.navigation_view_item_classical_wedding_music;
            case R.string.navigation_view_item_country_alternative:
                return R.id.navigation_view_item_country_alternative;
            case R.string.navigation_view_item_country_americana:
                return R.id.navigation_view_item_country_americana;
            case R.string.navigation_view_item_country_traditional_country:
                return R.id.navigation_view_item_country_traditional_country;
            case R.string.navigation_view_item_country_bluegrass:
                return R.id.navigation_view_item_country_bluegrass;
            case R.string.navigation_view_item_country_urban_cowboy:
                return R.id.navigation_view_item_country_urban_cowboy;
            case R.string.navigation_view_item_online_jazz:
                return R.id.navigation_view_item_online_jazz;
            case R.string.navigation_view_item_other_rbsoul:
                return R.id.navigation_view_item_other_rbsoul;
            case R.string.navigation_view_item_other_hiphop_rap:
                return R.id.navigation_view_item_other_hiphop_rap;
            case R.string.navigation_view_item_other_pop:
                return R.id.navigation_view_item_other_pop;
            case R.string.navigation_view_item_other_reggae:
                return R.id.navigation_view_item_other_reggae;
            case R.string.navigation_view_item_other_rock:
                return R.id.navigation_view_item_other_rock;
            case R.string.navigation_view_item_other_soundtrack:
                return R.id.navigation_view_item_other_soundtrack;
            case R.string.navigation_view_item_other_world_music:
                return R.id.navigation_view_item_other_world_music;
            case R.string.navigation_view_item_other_easy_listening:
                return R.id.navigation_view_item_other_easy_listening;
            case R.string.navigation_view_item_foreign_latin:
                return R.id.navigation_view_item_foreign_latin;
            case R.string.navigation_view_item_foreign_spain:
                return R.id.navigation_view_item_foreign_spain;
            case R.string.navigation_view_item_foreign_korea:
                return R.id.navigation_view_item_foreign_korea;
            case R.string.navigation_view_item_foreign_china:
                return R.id.navigation_view_item_foreign_china;
            case R.string.navigation_view_item_foreign_indie:
                return R.id.navigation_view_item_foreign_indie;
            // Any unmatched string id, including one for a new page that has no case yet, selects
            // the Home item.
            default:
                return R.id.navigation_item_home;
        }
    }

    /**
     * True when an activity answers the system's audio-effects panel intent.
     */
    public static boolean hasEffectsPanel(Context context) {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // resolveActivity returns null when no installed activity handles the intent. Callers can
        // then hide the equalizer option instead of launching an intent that would fail.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * A blurred copy of the bitmap: shrunk by the factor with filtering, then stretched back up by
     * the view that shows it.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        // Integer division can reach zero for small images, and createScaledBitmap rejects a zero
        // size. For example, 1080x1920 with a factor of 8 gives 135x240, and a 5-pixel-wide image
        // gives 0, which is raised to 1.
        int width = Math.max(1, bitmap.getWidth() / inSampleSize);
        int height = Math.max(1, bitmap.getHeight() / inSampleSize);
        // With filtering on, the shrink averages neighbouring pixels, which removes the fine
        // detail.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), small);
        // Filtering when the drawable is drawn larger smooths the enlarged pixels instead of
        // showing hard blocks.
        drawable.setFilterBitmap(true);
        return drawable;
    }

    /**
     * Opens the app's store page: the market link, or the web page when nothing handles it.
     */
    public static void openStore(Context context) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // A Context that is not an Activity can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the market scheme, the same intent is pointed at the web page
            // for a browser to open. If that also finds no handler, the exception propagates to
            // the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Integer division drops leftover milliseconds, so 59,999 ms shows as 0:59. For example,
        // 3,725,000 ms gives 3725 s, which is 1 h, 2 min and 5 s, or "1:02:05"; 125,000 ms gives
        // "2:05".
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device's language. Hours and the short
            // form's minutes are not zero-padded.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * The position as a percentage of the duration, 0 while the duration is unknown.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // A duration of zero or less is treated as unknown and returns 0 instead of dividing by
        // zero.
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps integer precision, and long arithmetic avoids
        // overflow. For example, 30,000 of 240,000 ms gives 3,000,000 / 240,000 = 12.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * A seek-bar percentage back to milliseconds of the duration.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // The cast to long comes before the multiplication, since progress times duration in int
        // would overflow past about 21,474,836 ms at 100%. For example, 50% of 240,000 gives
        // 12,000,000 / 100 = 120,000 ms.
        return (int) ((long) progress * totalDuration / 100);
    }

    /**
     * Minutes as "hh:mm".
     */
    public static String minuteToTimer(int minutes) {
        // The hours are not wrapped at 24: 135 gives "02:15", and 1500 gives "25:00".
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static Uri getAlbumArtUri(int albumId) {
        // Appends the album id to MediaStore's album-art content URI; album 7 gives
        // ".../albumart/7".
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Black or white, whichever the colour is nearer to.
     */
    public static int getBlackWhiteColor(int color) {
        // The 0.299, 0.587 and 0.114 weights are the BT.601 luma weights, and subtracting from 1
        // turns brightness into darkness from 0 to 1. Pure red has a luma of 76.2 / 255 = 0.299,
        // so its darkness is 0.701 and it returns BLACK. Pure white has a darkness of 0 and
        // returns WHITE.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness >= 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static boolean isLollipop() {
        // NavigationUtil passes this to AlbumDetailFragment, so shared-element transitions are
        // requested only from API 21 on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String makeLabel(Context context, int pluralsId, int number) {
        // The number both chooses the plural form and fills the format argument: 1 uses the "one"
        // string, and 3 uses the "other" string with 3 inserted.
        return context.getResources().getQuantityString(pluralsId, number, number);
    }
}
