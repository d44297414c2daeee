/*
 * Application subclass that, when the process starts, stores itself as a static instance and wires
 * the app's shared services: analytics, Firebase, a Retrofit API client over OkHttp and Gson, a
 * promo notification channel and emoji support. Other code reaches these through static getters,
 * so onCreate must run before they are used; getApi returns null until then. The HTTP client runs
 * three interceptors in turn: logging, JSON headers, and a body rewrite through interceptRequest.
 * The Gson instance accepts booleans sent as numbers or strings. The basket and the Facebook
 * logger are created on first use and then reused.
 */
package ru.dalnedor.otf.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.ios.IosEmojiProvider;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSink;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.API;
import ru.dalnedor.otf.core.model.response.CreateOrderResult;
import ru.dalnedor.otf.core.settings.Settings;

public class App extends MultiDexApplication {

    /**
     * Log tag prefix; Repository builds its own tag from it.
     */
    public static final String PREFIX_TAG_TEST="otf_";
    private static final String APP_ID = "";

    private AppEventsLogger facebookLogger;

    /**
     * Set as the first step of onCreate and null before that, so any static helper that calls
     * getInstance earlier gets null.
     */
    private static App instance;

    public static App getInstance(){
        return instance;
    }

    /**
     * Returns the stored project id, or the package name when that id is empty; relies on the
     * instance having been set in onCreate.
     */
    public static String getAppID(){
        String id = Settings.getProjectID(App.getInstance());
        if (id.isEmpty()){
            return App.getInstance().getPackageName();
        }
        else {
            return id;
        }
    }

    private static final String SERVER_URL = "https://auth.food-service.example/apifrontend/v2/";
    private static final String SERVER_URL_DEV = "https://auth.food-service.example/apidev/v2/";

    /**
     * Built once in onCreate from the Retrofit instance and null until then.
     */
    private static API api;
    /**
     * Most recent order result, kept for the life of the process; null until something assigns it.
     */
    public static CreateOrderResult lastOrder = null;

    private static Basket mBasket;

    /**
     * Lenient Boolean adapter, registered for both Boolean and boolean. Reading accepts a JSON
     * boolean, null, a number where any nonzero value is true (2 gives true, 0 gives false), or a
     * string where only "1" or "true" in any letter case give true and other text such as "yes"
     * gives false. Writing always emits a plain JSON boolean or null.
     */
    private static final TypeAdapter<Boolean> booleanAsIntAdapter = new TypeAdapter<Boolean>() {
        @Override public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }
        @Override public Boolean read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    return null;
                case NUMBER:
                    // nextInt throws when the number is not an exact int, so a value such as 1.5
                    // fails here instead of becoming true.
                    return in.nextInt() != 0;
                case STRING:
                    String s = in.nextString();
                    return (s.equalsIgnoreCase("1") || s.equalsIgnoreCase("true"));
                default:
                    // Any other token, such as an array or object, is rejected.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek + "----"+ in.nextString());
            }
        }
    };

    @Override
    public final void onCreate() {
        super.onCreate();
        // Has to come first: the channel name lookup below and static helpers elsewhere go through
        // getInstance.
        instance = this;
        initYandexMetrica();
         // Initialised before the instance-id request further down, which needs the default
         // FirebaseApp.
         FirebaseApp.initializeApp(this);

        OkHttpClient okHttpClient = getOkHttpClient().build();

        GsonBuilder builder = new GsonBuilder();
        // Registered for both the wrapper and the primitive type because Gson looks adapters up by
        // exact type; without the second entry, primitive boolean fields would be read strictly.
        builder.registerTypeAdapter(Boolean.class, booleanAsIntAdapter);
        builder.registerTypeAdapter(boolean.class, booleanAsIntAdapter);
        // Dates are read and written in this pattern, with no time zone or milliseconds.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // Only fields marked with @Expose are serialised or deserialised; model fields without it
        // are ignored in both directions.
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();

        // A JVM system property named otf.server.url overrides the production base URL; Retrofit
        // rejects a base URL that does not end in a slash.
        final String BASE_URL = System.getProperty("otf.server.url", SERVER_URL);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();

        api = retrofit.create(API.class);

        // Requests the push token asynchronously; only the success case is observed, and the token
        // is just logged.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    String token = instanceIdResult.getToken();
                    Log.d( "OTF_Firebase", "Firebase token: " + token);
                });



        // Notification channels exist only from Android 8.0 (API 26). Creating a channel with the
        // same id on every start does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = getPackageName() + ".promo";
            String CHANNEL_NAME = App.getInstance().getString(R.string.notifications_chanel_promo);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        EmojiManager.install(new IosEmojiProvider());
    }



    private void initYandexMetrica() {
        // Analytics, including crash reporting, are set up only when the metrica key resource is
        // non-empty; otherwise the whole step is skipped.
        if (!getResources().getString(R.string.app_metrica_key).isEmpty()) {
            Log.d(PREFIX_TAG_TEST, "Инициализируем метрику яндекса");
            YandexMetricaConfig yandexMetricaConfig = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.app_metrica_key)).withCrashReporting(true)
                    .withNativeCrashReporting(true).build();
            YandexMetrica.activate(getApplicationContext(), yandexMetricaConfig);
            YandexMetrica.enableActivityAutoTracking(this);
        }
    }

    /**
     * Created on the first call and cached on this instance, so every later call returns the same
     * logger.
     */
    public AppEventsLogger getFacebookLogger() {
        if (facebookLogger== null) {
            facebookLogger = AppEventsLogger.newLogger(this);
        }
        return facebookLogger;
    }

    public static API getApi() {
        return api;
    }

    /**
     * Returns a builder rather than a client, so callers can add settings before build().
     * Application interceptors run in the order they are added.
     */
    public static OkHttpClient.Builder getOkHttpClient()
    {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.addInterceptor(logging);
        httpClient.addInterceptor((Interceptor.Chain chain) -> {
            Request original = chain.request();

            HttpUrl originalHttpUrl = original.url();
            HttpUrl url = originalHttpUrl.newBuilder()
                    .build();

            // header() replaces any existing value, so each request carries JSON Content-Type and
            // Accept whatever the API interface declared.
            Request.Builder requestBuilder = original.newBuilder()
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .url(url);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        });

        httpClient.addInterceptor( chain -> {
            // The suffix is empty, but each request still has its body rebuilt through
            // interceptRequest and leaves as POST.
            Request revisedRequest = interceptRequest(chain.request(), "");
            return chain.proceed(revisedRequest);
        });
        return httpClient;
    }

    /**
     * Copies the body into memory, appends additionalParameter in the platform default charset,
     * reads the result back as UTF-8 and wraps it in a new body with the original content type.
     * For a body {"a":1} and the suffix "", the text stays {"a":1}. The rebuilt request always
     * uses POST, whatever its original method, and the request must have a body.
     */
    public static Request interceptRequest(Request request, String additionalParameter) throws IOException {
        final BufferedSink bufferedSink = new Buffer(); // тело целиком в памяти: через Okio.buffer(sink) полные сегменты уходили в поток
        request.body().writeTo(bufferedSink);
        bufferedSink.writeString(additionalParameter, Charset.defaultCharset());

        String newBody = bufferedSink.buffer().readUtf8();
        RequestBody revisedRequestBody = RequestBody.create(request.body().contentType(), newBody);

        return request.newBuilder()
                .post(revisedRequestBody)
                .build();
    }

    /**
     * Created on the first call and shared by all later callers for the life of the process.
     */
    public static Basket getBasket() {
        if(mBasket == null) mBasket = new Basket();
        return mBasket;
    }
}
