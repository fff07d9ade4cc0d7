/*
 * Logs app usage events to Firebase Analytics. Each method puts its arguments into a Bundle and
 * logs one named event, and skips the send when the analytics instance is null. The only state
 * kept per instance is a counter that limits how many load-error events are sent.
 */
package musicapp.tubemusic.com.musicapp.Firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class LogFirebase {

    /**
     * Upper limit on how many load-error events one LogFirebase instance will ever send.
     */
    public final static int DEFINE_NUMBER_LOG_EVENT_ERROR_LOAD_MUSIC = 5;
    private FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Counts the load-error events accepted so far. It is never reset, so it lasts as long as this
     * object.
     */
    private int _numberLogEventErrorLoadMusic = 0;

    public LogFirebase (Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }


    //chon mot 1 the loai
    public void logEventChooseCategory(String contentType) {
        Bundle bundle = new Bundle();
        // The same string is used for both the item id and the item name. Only the content type
        // tells a category event apart from other SELECT_CONTENT events.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, contentType);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "category");
        if( mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
    }

    //check xem co nhung ai rate cho app chung ta
    public void logEventRate(String source) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SOURCE, source);
        // The value is fixed at 1 so that each call counts once when the values are summed.
        bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
        if( mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("rate_app", bundle);
        }
    }

    //check xem nhung tu khoak ma ma tim kiem
    public void logEventButtonSearch(String queries) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, queries);
        if( mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle);
        }
    }

    //event chon tu nguon play nao
    public void logEventChoosePlayMusic(String source) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SOURCE, source);
        if( mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("choose_play_music", bundle);
        }
    }

    //event qan tam nhung bai hat nao khi play tu soundclound
    public void logEventRequestSoundClound(String query){
        Bundle bundle = new Bundle();
        bundle.putInt(FirebaseAnalytics.Param.VALUE, 1);
        bundle.putString(FirebaseAnalytics.Param.SOURCE, query);
        if( mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("request_soundclound_music", bundle);
        }
    }

    //co error play nhung bai hat nao
    public void logEventErrorLoadMusic(String error) {
        // With the limit of 5, calls one to five are sent and every later call is dropped. The
        // counter goes up before the null check, so a null analytics instance still uses up the
        // quota.
        if(_numberLogEventErrorLoadMusic < DEFINE_NUMBER_LOG_EVENT_ERROR_LOAD_MUSIC) {
            _numberLogEventErrorLoadMusic++;
            Bundle bundle = new Bundle();
            bundle.putString("what", error);
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("mp_error_load_music", bundle);
            }
        }
    }

    //Check xem ma da Show ADS o cac man hinh nao
    public void logEventShowAds(String screen) {
        Bundle bundle = new Bundle();
        bundle.putString("screen", screen);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("show_ads", bundle);
        }
    }

    public void logPageView(String index) {
        Bundle bundle = new Bundle();
        bundle.putString("index", index);
        if (mFirebaseAnalytics != null) {
            mFirebaseAnalytics.logEvent("pageview", bundle);
        }
    }

}
