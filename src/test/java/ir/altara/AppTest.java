package ir.altara;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ir.altara.retrofit.RetrofitClient;
import ir.altara.retrofit.response_model.SMSConfirmBody;
import ir.altara.retrofit.response_model.SMSInitBody;
import ir.altara.retrofit.response_model.TrialSetBody;
import ir.altara.utilities.SharedPrefs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import retrofit2.Response;
import stub.server.ApiStubServer;

/**
 * Base of the app tests: the app under Robolectric, talking over real HTTP to the API stand-in
 * started here for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiStubServer server;
    protected Context context;
    protected HttpServer fixedServer;

    @Before
    public void startServer() throws Exception {
        // Robolectric resets Android's singletons between tests but not Material's SnackbarManager:
        // a snackbar that the previous test left on screen would hold the next one back, and the
        // waiting one can be garbage-collected before it shows.
        Object snackbars = ReflectionHelpers.callStaticMethod(
                Class.forName("com.google.android.material.snackbar.SnackbarManager"), "getInstance");
        ReflectionHelpers.setField(snackbars, "currentSnackbar", null);
        ReflectionHelpers.setField(snackbars, "nextSnackbar", null);
        // As on a device, Retrofit then hands its answers to the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        server = ApiStubServer.start(0);
        System.setProperty("app.api.url", server.apiUrl());
        System.setProperty("app.info.url", server.infoUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        if (fixedServer != null) fixedServer.stop(0);
    }

    /** From here on the app's API answers every request with this JSON, after the given pause. */
    public void answerAll(String json, long pauseMillis) throws IOException {
        fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixedServer.createContext("/", exchange -> {
            try {
                Thread.sleep(pauseMillis);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixedServer.start();
        System.setProperty("app.api.url", "http://127.0.0.1:" + fixedServer.getAddress().getPort() + "/app/api/");
    }

    /** Runs the main looper (and its clock) until the condition holds, or fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets posted work and answers that are already on their way arrive. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(context, type));
    }

    /** Rebuilds the activity as Android does when the screen turns, and returns the new one. */
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        return controller.recreate().get();
    }

    /** Waits until the activity starts another one, and starts that one as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        Intent[] next = new Intent[1];
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return launch(type, next[0]);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    public static void returnResult(Activity to, Activity finished) {
        waitFor(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The text of the snackbar shown last in the activity, or null. */
    public static String snackbar(Activity activity) {
        TextView[] found = new TextView[1];
        find(activity.getWindow().getDecorView(), found);
        return found[0] == null ? null : found[0].getText().toString();
    }

    static void find(View view, TextView[] found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) found[0] = (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), found);
    }

    public static void waitForSnackbar(Activity activity, String text) {
        waitFor("snackbar " + text, () -> text.equals(snackbar(activity)));
    }

    public static JsonArray array(String json) {
        return JsonParser.parseString(json).getAsJsonArray();
    }

    public static void type(View root, int id, String text) {
        EditText editText = root.findViewById(id);
        assertNotNull(editText);
        editText.setText(text);
    }

    /** A user made through the stand-in's own SMS flow, signed in on the device as the app stores it. */
    public String signUp(String mobile) throws Exception {
        Response<JsonObject> init = RetrofitClient.getAPI().initSMS(new SMSInitBody(mobile)).execute();
        assertNotNull(init.body());
        SMSConfirmBody confirm = new SMSConfirmBody(mobile, server.lastCode(mobile));
        confirm.setFirst_name("سارا");
        confirm.setLast_name("احمدی");
        String token = RetrofitClient.getAPI().verifyConfirmationCode(confirm).execute()
                .body().getAsJsonObject("data").get("token").getAsString();
        SharedPrefs.setToken(context, token);
        SharedPrefs.setMobile(context, mobile);
        return token;
    }

    /** Signs up and activates the free trial of both kinds, so the user may create rooms. */
    public String signUpWithTrial(String mobile) throws Exception {
        String token = signUp(mobile);
        TrialSetBody trial = new TrialSetBody();
        trial.setType("both");
        trial.setValue("true");
        RetrofitClient.getAPI().setTrial(token, trial).execute();
        return token;
    }
}
