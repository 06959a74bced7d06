package app.fcm;

import o.k0.k_2;
import o.k0.o_2;

public interface NotificationApi {

    /**
     * The relative path is resolved against the client's base URL, which must end in '/'.
     */
    @k_2({"Content-Type:application/json",
            "Authorization:key=YOUR_FCM_SERVER_KEY"})
    @o_2("fcm/send")
    o.d_2<SendResult> sendNotifcation(@o.k0.a NotificationMessage message);
}
