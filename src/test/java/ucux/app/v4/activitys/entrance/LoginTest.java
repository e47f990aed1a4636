/*
 * Drives the login screens under Robolectric against the ApiServer that the base class starts, and
 * judges each step by the activity it starts next, the dialog or toast it shows, and what lands in
 * AppDataCache. The helpers work together: launch creates a screen, type fills its fields, a click
 * starts the work, await polls the main looper until the background answer has been handled, and
 * startedClass or dialogText reads the outcome. The tests cover password login and relogin, local
 * and server-side failures, verify-code login with its countdown, the first-device detour, the
 * update dialog's version comparison, and the persisted environment switch.
 */
package ucux.app.v4.activitys.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.ApiServer;
import ucux.app.R;
import ucux.app.UXApp;
import ucux.app.v4.activitys.home.HomeActivity;
import ucux.entity.base.UpdateVer;
import ucux.frame.api.BaseApi;
import ucux.frame.api.ApiServerTestBase;
import ucux.frame.builder.DialogTexts;
import ucux.lib.config.EnvConfig;
import ucux.lib.env.AppEnvDef;
import ucux.lib.env.AppEnvType;
import ucux.mgr.cache.AppDataCache;

/** The login screens from the launcher, with the manifest's Application, against the API stand-in. */
public class LoginTest extends ApiServerTestBase {

    /**
     * A null intent stands for a plain launcher start; setup runs the lifecycle up to resume, so
     * views can be found and clicked at once.
     */
    private static LoginByTypeActivity launch(Intent intent) {
        return Robolectric.buildActivity(LoginByTypeActivity.class, intent).setup().get();
    }

    /**
     * Casts whatever view has the id to TextView, so an id for any other view type fails with
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds (the API answers on another thread). */
    private static void await(BooleanSupplier done) {
        // Each round idles 20 ms of looper time and sleeps 20 ms of real time, giving the server
        // thread time to answer and its posted results time to run; after ten seconds of wall time
        // it fails.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    private static String startedClass(Activity a) {
        // Peeks, so the intent stays queued and a later getNextStartedActivity can still take it,
        // as firstDeviceFinishesOnTheVerifyCodeScreen does.
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next == null ? "" : next.getComponent().getClassName();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog exists or the latest one is dismissed; otherwise it joins the
        // texts with "|", so contains("A|B") also checks that B directly follows A.
        return d == null || !d.isShowing() ? "" : String.join("|", DialogTexts.of(d, false));
    }

    @Test
    public void launcherShowsTabsPasswordLoginOpensHomeAndReloginSignsInAgain() {
        LoginByTypeActivity a = launch(null);
        // No @Config names the application here, so this shows the manifest's own Application is
        // UXApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof UXApp);
        // The app reads the port from the system property the base class set, so its calls reach
        // this test's server.
        assertEquals(String.valueOf(server.port()), EnvConfig.setting("api.port"));
        TabLayout tabs = a.findViewById(R.id.loginTab);
        assertEquals("账号登录", tabs.getTabAt(0).getText());
        assertEquals("验证码登录", tabs.getTabAt(1).getText());

        type(a, R.id.accTypeAccInput, "demo");
        type(a, R.id.accTypePwdInput, "123456");
        a.findViewById(R.id.loginTxtV).performClick();
        // Login answers on a background thread; the screen finishing is the sign of success.
        await(() -> a.isFinishing());
        assertEquals(HomeActivity.class.getName(), startedClass(a));
        assertEquals("演示用户", AppDataCache.instance().getUser().getName());

        UXApp.instance().logout(a, null, true, true);
        // Logout starts the next screen from the application, so its intent is taken from the
        // application's shadow rather than the old activity's.
        LoginByTypeActivity again = launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Nothing is typed on the relaunched screen, so reaching Home shows it signs in by itself.
        await(() -> again.isFinishing());
        assertEquals(HomeActivity.class.getName(), startedClass(again));
    }

    @Test
    public void wrongPasswordShowsFailureAndEmptyPasswordItsCheck() {
        LoginByTypeActivity a = launch(null);
        type(a, R.id.accTypeAccInput, "demo");
        a.findViewById(R.id.loginTxtV).performClick();
        // A single idle is enough because the length check runs on the main thread before any API
        // call; the toast is shown and nothing is started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("密码长度为6-32位", ShadowToast.getTextOfLatestToast());
        assertEquals("", startedClass(a));

        type(a, R.id.accTypePwdInput, "654321");
        a.findViewById(R.id.loginTxtV).performClick();
        // The server's refusal comes back asynchronously and surfaces as dialog text, not a toast,
        // and the screen stays open.
        await(() -> dialogText().contains("登录失败,原因:密码错误"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void verifyCodeIsSentCountedDownAndLogsIn() {
        LoginByTypeActivity a = launch(null);
        // Selecting the second tab switches to the code-login fields used below.
        a.<TabLayout>findViewById(R.id.loginTab).getTabAt(1).select();
        type(a, R.id.codeTypeAccInput, "13800000001");
        TextView codeBtn = a.findViewById(R.id.codeTypeCodeBtn);
        codeBtn.performClick();
        // Both conditions are needed: the server has recorded a code for the number, and the
        // countdown has disabled the button.
        await(() -> server.lastCode("13800000001") != null && !codeBtn.isEnabled());

        type(a, R.id.codeTypePwdInput, server.lastCode("13800000001"));
        a.findViewById(R.id.loginTxtV).performClick();
        await(() -> a.isFinishing());
        assertEquals(HomeActivity.class.getName(), startedClass(a));
        // Advancing 61 seconds of looper time lets a countdown of up to 61 s run out, which
        // re-enables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeBtn.isEnabled());
    }

    @Test
    public void firstDeviceFinishesOnTheVerifyCodeScreen() {
        LoginByTypeActivity a = launch(null);
        // UserApiTest shows that a password login as guard reports a first device and an empty
        // token.
        type(a, R.id.accTypeAccInput, "guard");
        type(a, R.id.accTypePwdInput, "123456");
        a.findViewById(R.id.loginTxtV).performClick();
        // Waits for any start, then checks it is the verify-code screen rather than Home.
        await(() -> !startedClass(a).isEmpty());
        assertEquals(LoginByVerifyCodeActivity.class.getName(), startedClass(a));

        // Launches that screen with the intent the login screen started, taking the intent off the
        // queue.
        LoginByVerifyCodeActivity vc = Robolectric.buildActivity(LoginByVerifyCodeActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // No number is typed here, so the screen sends the code to the number it was started with.
        vc.findViewById(R.id.vcCodeBtn).performClick();
        await(() -> server.lastCode("13800000002") != null);
        type(vc, R.id.vcCodeInput, server.lastCode("13800000002"));
        vc.findViewById(R.id.vcLoginBtn).performClick();
        await(() -> vc.isFinishing());
        assertEquals(HomeActivity.class.getName(), startedClass(vc));
        // BaseApiTest shows the page description begins with the logged-in user's name, so this
        // checks the cached session now belongs to the new-device user.
        assertTrue(BaseApi.getRecommendWebPageContent().toBlocking().single().getDesc().startsWith("新设备用户"));
    }

    /**
     * The two word strings differ so that a test can tell the forced text from the optional one.
     */
    private static UpdateVer ver(String cur, String min) {
        UpdateVer ver = new UpdateVer();
        ver.setCurAppVer(cur);
        ver.setMinAppVer(min);
        ver.setMinVerWords("请更新");
        ver.setCurVerWords("可以更新");
        return ver;
    }

    /**
     * Both login screens read the same extra_type and extra_data keys, so one helper serves either
     * class.
     */
    private static Intent updateAtStart(Class<?> screen, UpdateVer ver) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("extra_type", LoginByTypeActivity.TYPE_FORCE_UPDATE).putExtra("extra_data", ver);
    }

    @Test
    public void updateAtStartComparesVersionsByNumberAndLaterOnlyCloses() {
        // The minimum is above the installed version, so the forced text and its update-now button
        // appear.
        launch(updateAtStart(LoginByTypeActivity.class, ver("2.0.0", "2.0.0")));
        assertTrue(dialogText().contains("发现新版本|请更新"));
        assertTrue(dialogText().contains("立即更新"));

        List<Class<? extends Activity>> screens = Arrays.asList(LoginByTypeActivity.class, LoginActivity.class);
        for (Class<? extends Activity> screen : screens) {
            // Only the current version is above the installed one, so the optional text appears,
            // and its later button closes the dialog without a toast.
            Robolectric.buildActivity(screen, updateAtStart(screen, ver("2.0.0", "1.0.0"))).setup();
            assertTrue(dialogText().contains("发现新版本|可以更新"));
            DialogTexts.click(ShadowDialog.getLatestDialog(), "以后再说");
            assertEquals(screen.getName(), "", dialogText());
            assertEquals(null, ShadowToast.getLatestToast());
        }

        UXApp app = UXApp.instance();
        // Sets the installed versionName through the package manager shadow, which the screens
        // compare against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
        for (Class<? extends Activity> screen : screens) {
            // 1.9.0 is below 1.10.0 because 10 > 9 part by part; a string comparison would rank
            // "1.9.0" higher and show a dialog.
            Robolectric.buildActivity(screen, updateAtStart(screen, ver("1.9.0", "1.9.0"))).setup();
            assertEquals(screen.getName(), "", dialogText());
        }
        // 1.10.1 is above 1.10.0 in the third part, so the forced dialog is back.
        launch(updateAtStart(LoginByTypeActivity.class, ver("1.11.0", "1.10.1")));
        assertTrue(dialogText().contains("发现新版本|请更新"));
    }

    @Test
    public void fiveLogoTapsSwitchTheEnvironmentKeptAfterARestart() {
        LoginByTypeActivity a = launch(null);
        // Five logo taps open the environment sheet, and the idle lets it show.
        for (int i = 0; i < 5; i++) a.findViewById(R.id.logoImgV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogTexts.click(ShadowDialog.getLatestDialog(), "开发版");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(AppEnvType.DEV, AppDataCache.instance().getAppEnvType());
        // The environment choice rewrites the static APP_SECRET as well as the cached type.
        assertEquals("dev-7c1e", AppEnvDef.APP_SECRET);
        assertEquals("登录(开发版)", ((TextView) a.findViewById(R.id.loginTxtV)).getText().toString());
        type(a, R.id.accTypeAccInput, "demo");
        type(a, R.id.accTypePwdInput, "123456");
        a.findViewById(R.id.loginTxtV).performClick();
        await(() -> a.isFinishing());

        // a restart: the secret starts at PRD again, and only DEV's secret is accepted
        AppEnvDef.APP_SECRET = EnvConfig.setting("env.PRD.secret");
        // The server restarts with a seed whose secrets list holds only DEV's secret; startServer
        // publishes the new free port again.
        JsonObject seed = ApiServer.seed();
        seed.add("secrets", JsonParser.parseString("[\"dev-7c1e\"]"));
        server.stop();
        startServer(seed);
        LoginByTypeActivity restarted = launch(null);
        // The DEV label on a fresh screen shows the choice was kept in the cache.
        assertEquals("登录(开发版)", ((TextView) restarted.findViewById(R.id.loginTxtV)).getText().toString());
        // The account is not typed again, so the screen must refill it for the login to finish;
        // finishing also proves it reloaded DEV's secret.
        type(restarted, R.id.accTypePwdInput, "123456");
        restarted.findViewById(R.id.loginTxtV).performClick();
        await(() -> restarted.isFinishing());
    }
}
