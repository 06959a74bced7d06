/*
 * Retrofit endpoint that POSTs NotificationMessage as JSON to fcm/send under the base URL,
 * returning SendResult.
 */
package app.fcm;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface NotificationApi {

    @Headers({"Content-Type:application/json",
            "Authorization:key=YOUR_FCM_SERVER_KEY"})
    @POST("fcm/send")
    Call<SendResult> sendNotifcation(@Body NotificationMessage message);
}
