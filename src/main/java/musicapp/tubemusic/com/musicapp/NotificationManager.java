package musicapp.tubemusic.com.musicapp;

import android.os.Bundle;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Interface.NotificationCallback;

/**
 * The app's own event bus (not Android's notifications). Ids: 1 play (index, prevIndex), 2 pause
 * (index), 3 resume (index), 4 play the item at index of the list just handed on. Callbacks run
 * on the posting thread, in the order they were registered.
 */
public class NotificationManager {

    private static NotificationManager _instance = null;

    private final ArrayList<Registration> _registrations = new ArrayList<>();

    private static class Registration {
        final Object owner;
        final int id;
        final NotificationCallback callback;

        Registration(Object owner, int id, NotificationCallback callback) {
            this.owner = owner;
            this.id = id;
            this.callback = callback;
        }
    }

    public static synchronized NotificationManager getInstance() {
        if (_instance == null) {
            _instance = new NotificationManager();
        }
        return _instance;
    }

    public void registerNotification(Object owner, int id, NotificationCallback callback) {
        _registrations.add(new Registration(owner, id, callback));
    }

    /**
     * Removes every callback the owner registered, whatever its id.
     */
    public void unregisterNotification(Object owner) {
        for (int i = _registrations.size() - 1; i >= 0; i--) {
            if (_registrations.get(i).owner == owner) {
                _registrations.remove(i);
            }
        }
    }

    public void postNotification(int id, Object sender, Bundle data) {
        // A copy, so a callback may register or unregister while the event is delivered.
        for (Registration registration : new ArrayList<>(_registrations)) {
            if (registration.id == id) {
                registration.callback.executeCallback(sender, id, data);
            }
        }
    }
}
