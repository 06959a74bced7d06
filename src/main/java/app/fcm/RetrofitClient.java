package app.fcm;

import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds one client, built on first use and shared by every caller.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    /**
     * baseUrl is read only on the first call; later calls return the cached client whatever URL
     * they pass.
     */
    public static Retrofit getClient(String baseUrl) {
        if (retrofit == null) {
            // Builds the shared client with a JSON converter; the base URL must end in '/'
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create(new Gson())).build();
        }
        return retrofit;
    }
}
