/*
 * Robolectric tests of UserApi and FileUploadApi against ApiServer: login, logout on a stale
 * token, and file upload. Each request is subscribed with a Result, and run pumps the main looper
 * until the request ends. Assertions then read the value, error, API code and message, and
 * UserSession. setUp clears the session so every test starts logged out.
 */
package com.allaren.alchemy.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.allaren.alchemy.App;
import com.allaren.alchemy.data.util.UserSession;
import com.allaren.alchemy.model.response.UserResponse;
import com.allaren.alchemy.network.model.LoadResult;
import com.allaren.alchemy.network.subscriber.ErrorHandlingSubscriber;
import com.allaren.alchemy.server.ApiError;
import com.allaren.alchemy.server.ApiServer;
import com.allaren.base.AppInitializer;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import rx.Observable;

/** UserApi and FileUploadApi against the stand-in API server: login, the 1100 logout, upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserApiTest {

    private ApiServer server;

    /** Collects what a request delivers; the main looper runs until it ends. */
    private static class Result<T> extends ErrorHandlingSubscriber<T> {
        T value;
        Throwable error;
        int apiCode;
        String apiMessage;
        boolean done;

        Result() {
            // Reads App.appContext at construction, so setUp must assign it before any request is
            // run.
            super(App.appContext, false);
        }

        @Override
        public void onNext(T t) {
            super.onNext(t);
            value = t;
        }

        @Override
        public void onCompleted() {
            done = true;
            super.onCompleted();
        }

        @Override
        public void onError(Throwable e) {
            // The error is stored before done is set, so a loop that sees done also sees the
            // error.
            error = e;
            done = true;
            super.onError(e);
        }

        @Override
        protected boolean onApiError(int code, String msg) {
            apiCode = code;
            apiMessage = msg;
            return false;
        }
    }

    /**
     * Delivery goes through the main looper, so the loop idles it every 5 ms for at most 10
     * seconds of wall time. A request that finishes in about 30 ms takes around six passes. If the
     * request is still pending after that, the assertion fails.
     */
    private static <T> Result<T> run(Observable<T> observable) throws InterruptedException {
        Result<T> result = new Result<>();
        observable.subscribe(result);
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertTrue("request finished", result.done);
        return result;
    }

    @Before
    public void setUp() throws Exception {
        server = ApiServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        App.appContext = app;
        AppInitializer.context = app;
        // Starting each test logged out lets the wrong-password case assert that no session was
        // stored.
        UserSession.clearSession();
    }

    private Result<UserResponse> login(String password) throws InterruptedException {
        return run(UserApi.login("+86", "13800000001", 1, password));
    }

    @Test
    public void loginStoresTokenAndWrongPasswordBringsServerMessage() throws Exception {
        Result<UserResponse> wrong = login("wrong-password");
        // A wrong password leaves the session empty and delivers the server's error code together
        // with its message text.
        assertEquals(ApiError.WRONG_PASSWORD, wrong.apiCode);
        assertEquals("密码错误", wrong.apiMessage);
        assertFalse(UserSession.isLoggedIn());

        Result<UserResponse> right = login("abc12345");
        assertNull(right.error);
        assertEquals("10001", UserSession.getUid());
        assertEquals(right.value.getToken(), UserSession.getToken());
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void staleTokenLogsOut() throws Exception {
        login("abc12345");
        assertTrue(UserSession.isLoggedIn());
        // a login elsewhere replaces the token on the server
        server.state().newToken(server.state().accountsByUid.get("10001"));

        Result<?> unread = run(UserApi.getUnReadCount());

        // The stale token is answered with NOT_LOGGED_IN, and the app clears its session in
        // response.
        assertEquals(ApiError.NOT_LOGGED_IN, unread.apiCode);
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void uploadReturnsUrlOfStoredFile() throws Exception {
        login("abc12345");
        File file = File.createTempFile("avatar", ".png");
        // The bytes are compared one for one after download, so the stored file must be returned
        // unchanged.
        byte[] content = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(file.toPath(), content);

        Result<LoadResult> upload = run(FileUploadApi.uploadFile(UserSession.getToken(), file, null));

        assertNull(upload.error);
        assertTrue(upload.value.isSuccess());
        String path = upload.value.getPath();
        // The returned path must be a URL under the server's files/ location.
        assertTrue(path, path.startsWith(server.baseUrl() + "files/"));
        // The URL is fetched with a plain OkHttpClient to prove it serves the uploaded bytes.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(path).build()).execute()) {
            assertNotNull(response.body());
            assertArrayEquals(content, response.body().bytes());
        }
    }
}
