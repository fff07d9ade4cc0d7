package musicapp.tubemusic.com.musicapp.Interface;

import android.os.Bundle;

/**
 * Receives an event posted through the app's NotificationManager.
 */
public interface NotificationCallback {
    void executeCallback(Object sender, int notificationId, Bundle data);
}
