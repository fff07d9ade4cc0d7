/*
 * Shows a volume dialog near the top of the screen whose seek bar sets the music stream's volume
 * through AudioManager. onCreateDialog inflates the layout, gets the AudioManager from the
 * attached activity and passes the bar to initBar, which sizes the bar to the stream's range and
 * writes each change back.
 */
package musicapp.tubemusic.com.musicapp.Dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import musicapp.tubemusic.com.musicapp.R;

public class DialogVolume extends DialogFragment {
    SeekBar _seekBarMusic = null;

    Activity _activity = null;
    AudioManager _mgr = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        _activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_dialog_volume, null);

        // _activity is set in onAttach, which the fragment lifecycle runs before onCreateDialog.
        _mgr = (AudioManager) _activity.getSystemService(Context.AUDIO_SERVICE);

        _seekBarMusic = (SeekBar) rootView.findViewById(R.id.seekBarVolume);
        initBar(_seekBarMusic, AudioManager.STREAM_MUSIC);

        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(rootView).create();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        dialog.getWindow().setAttributes(params);

        return dialog;
    }

    private void initBar(SeekBar bar, final int stream) {
        // The bar runs from 0 to the stream's maximum in the stream's own steps, and it starts at
        // the current volume.
        bar.setMax(_mgr.getStreamMaxVolume(stream));
        bar.setProgress(_mgr.getStreamVolume(stream));

        // The listener is attached after setProgress, so showing the current volume does not write
        // it back.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar bar) {

            }

            public void onStopTrackingTouch(SeekBar bar) {

            }

            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Every progress change, including each step of a drag, sets the volume at once,
                // and FLAG_PLAY_SOUND plays a sound with each change.
                _mgr.setStreamVolume(stream, progress,
                        AudioManager.FLAG_PLAY_SOUND);
            }
        });
    }
}
