/*
 * Declares the backend endpoints for Retrofit, relative to the base URL given when a Retrofit
 * instance is built. The methods returning JSONObject need a converter that produces org.json
 * objects, such as the JsonConverterFactory used by CardDetailActivity. ABService uses a Gson
 * converter for addDevice.
 */
package com.brinerex.spazioit;

import com.brinerex.spazioit.model.ContactForm;
import com.brinerex.spazioit.model.Device;
import com.brinerex.spazioit.model.Notification;
import com.brinerex.spazioit.model.RegistrationForm;
import com.brinerex.spazioit.model.RegistrationResponse;

import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @POST("contact")
    Call<ContactForm> contact(@Body ContactForm contact);

    @POST("createcard")
    Call<RegistrationResponse> cardRegistration(@Body RegistrationForm form);

    @GET("notifications")
    Call<List<Notification>> listNotifications(@Query("id") String id);

    @POST("device")
    Call<Device> addDevice(@Body Device device);

    /**
     * Here the app is identified by the "id" query parameter, while the other app-scoped calls
     * send "app_id".
     */
    @GET("app")
    Call<JSONObject> getapp(@Query("id") String appId);

    @GET("forgot")
    Call<JSONObject> passwordForgot(@Query("app_id") String appId, @Query("email") String email);

    @GET("login")
    Call<JSONObject> login(@Query("app_id") String appId, @Query("email") String email, @Query("password") String password);

    @GET("logincard")
    Call<JSONObject> loginCard(@Query("app_id") String appId, @Query("email") String email, @Query("password") String password);

    @GET("card")
    Call<JSONObject> card(@Query("app_id") String appId, @Query("card") String cardNumber);
}
