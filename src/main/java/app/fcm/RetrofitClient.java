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
     * The system property "hiking.fcm.url", when set, takes the place of baseUrl. The cached client
     * is kept while the URL stays the same.
     */
    public static Retrofit getClient(String baseUrl) {
        baseUrl = System.getProperty("hiking.fcm.url", baseUrl);
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Builds the shared client with a JSON converter; the base URL must end in '/'
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create(new Gson())).build();
        }
        return retrofit;
    }
}
