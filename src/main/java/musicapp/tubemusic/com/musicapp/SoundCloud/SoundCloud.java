package musicapp.tubemusic.com.musicapp.SoundCloud;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Client of the SoundCloud API's track search. The base address is the setting (system property)
 * "soundcloud.api", the real API when it is unset.
 */
public class SoundCloud {

    public static final String SETTING_API_URL = "soundcloud.api";
    public static final String DEFAULT_API_URL = "https://api.soundcloud.com/";

    /**
     * The best-listening tab asks for the most played tracks, the newest tab for the latest ones;
     * both up to a duration in milliseconds and from a creation date.
     */
    public interface Service {
        @GET("tracks?order=hotness&limit=200")
        Call<List<Audio>> getRecentTracks(@Query("q") String query,
                                          @Query("duration[to]") int durationTo,
                                          @Query("created_at[from]") String createdAtFrom);

        @GET("tracks?order=created_at&limit=200")
        Call<List<Audio>> getRecentTracksNewest(@Query("q") String query,
                                                @Query("duration[to]") int durationTo,
                                                @Query("created_at[from]") String createdAtFrom);
    }

    public static Service getService() {
        return create();
    }

    public static Service getServiceNewest() {
        return create();
    }

    private static Service create() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(SETTING_API_URL, DEFAULT_API_URL))
                .addConverterFactory(GsonConverterFactory.create())
                // Responses reach the lists on the main thread.
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(Service.class);
    }
}
