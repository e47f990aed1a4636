package ucux.mgr.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ucux.entity.base.AccessToken;
import ucux.entity.relation.user.User;
import ucux.frame.FrameApp;
import ucux.lib.env.AppEnvBase;
import ucux.lib.env.AppEnvType;

/**
 * The signed-in state: account, password (MD5), token with its user, and the environment. Every
 * change is written to the app's SharedPreferences, so it survives a restart.
 */
public class AppDataCache {
    private static final String K_CODE = "user_code", K_PWD = "password", K_TOKEN = "access_token", K_ENV = "app_env";
    private static AppDataCache sInstance;

    private final Context app;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private String userCode;
    private String password;
    private AccessToken accessToken;
    private AppEnvType appEnvType;
    private boolean initFromLogin;

    private AppDataCache(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences("app_data_cache", Context.MODE_PRIVATE);
        userCode = prefs.getString(K_CODE, "");
        password = prefs.getString(K_PWD, "");
        String token = prefs.getString(K_TOKEN, null);
        accessToken = token == null ? null : gson.fromJson(token, AccessToken.class);
        try {
            appEnvType = AppEnvType.valueOf(prefs.getString(K_ENV, AppEnvType.PRD.name()));
        } catch (IllegalArgumentException e) {
            appEnvType = AppEnvType.PRD;
        }
    }

    /** The cache of the running application (a new application, as in a test, gets its own). */
    public static synchronized AppDataCache instance() {
        if (sInstance == null || sInstance.app != FrameApp.instance())
            sInstance = new AppDataCache(FrameApp.instance());
        return sInstance;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode == null ? "" : userCode;
        edit().apply();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
        edit().apply();
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
        edit().apply();
    }

    public User getUser() {
        return accessToken == null ? null : accessToken.getUser();
    }

    public long getUid() {
        User user = getUser();
        return user == null ? 0 : user.getUid();
    }

    /** The user's tel, or the account when no user is signed in. */
    public String getTel() {
        User user = getUser();
        return user == null ? userCode : user.getTel();
    }

    public AppEnvBase getAppEnv() {
        return AppEnvBase.instance(appEnvType);
    }

    public void setAppEnv(AppEnvBase appEnv) {
        appEnvType = appEnv.getType();
        edit().apply();
    }

    public AppEnvType getAppEnvType() {
        return appEnvType;
    }

    public String getAppEnvDesc() {
        return getAppEnv().getDesc();
    }

    /** Whether the app was started from the login screen; not kept over a restart. */
    public boolean isInitFromLogin() {
        return initFromLogin;
    }

    public void setInitFromLogin(boolean initFromLogin) {
        this.initFromLogin = initFromLogin;
    }

    /** The user's points page on the environment's site. */
    public String getFDPointUrl() {
        return sitePage("fdpoint.html");
    }

    /** The subscribe-service page on the environment's site. */
    public String getSubscribeServiceUrl() {
        return sitePage("subscribe.html");
    }

    /** Writes everything now and waits for it. */
    public void saveCache() {
        edit().commit();
    }

    /** Forgets the token and the password (logout); the account stays for the next login. */
    public void clearLogin() {
        accessToken = null;
        password = "";
        edit().commit();
    }

    private String sitePage(String name) {
        String site = getAppEnv().getWebSite();
        return (site.endsWith("/") ? site : site + "/") + "files/" + name + "?uid=" + getUid();
    }

    private SharedPreferences.Editor edit() {
        return prefs.edit()
                .putString(K_CODE, userCode)
                .putString(K_PWD, password)
                .putString(K_TOKEN, accessToken == null ? null : gson.toJson(accessToken))
                .putString(K_ENV, appEnvType.name());
    }
}
