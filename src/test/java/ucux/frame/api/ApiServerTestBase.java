package ucux.frame.api;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;
import stub.server.ApiServer;
import ucux.entity.base.AccessToken;
import ucux.mgr.cache.AppDataCache;

/** Runs the API stand-in on a free port, with the app's environment (api.port) pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiServerTestBase {
    @Rule
    public TemporaryFolder files = new TemporaryFolder();
    protected ApiServer server;

    @Before
    public void startServer() {
        startServer(ApiServer.seed());
    }

    protected void startServer(JsonObject seed) {
        server = ApiServer.start(0, seed, files.getRoot());
        System.setProperty("api.port", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.port");
    }

    /** A password login as the login screen makes it, with the token cached as LoginPresenter does. */
    protected static AccessToken login(String ucode, String pwd) {
        AccessToken token = BaseApi.getAccessToken(ucode, BaseApi.wrapMd5Password(pwd)).toBlocking().single();
        AppDataCache.instance().setAccessToken(token);
        return token;
    }

    /** The error a call ends in. */
    protected static Throwable failure(Observable<?> call) {
        try {
            call.toBlocking().single();
        } catch (RuntimeException e) {
            return e.getCause() == null ? e : e.getCause();
        }
        throw new AssertionError("the call succeeded");
    }
}
