/*
 * Tests the Mine tab of HomeActivity, password change, logout and the QR card against the
 * ApiServer from the base class. Before each test the RxJava IO scheduler is swapped for the
 * immediate one, so API calls complete inside a click. After the click, an idle of the main looper
 * runs what was posted, and no polling is needed. home() fills the cache the way the login flow
 * does before Home is built, so each screen reads a logged-in user.
 */
package ucux.app.v4.activitys.user.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import ucux.app.R;
import ucux.app.UXApp;
import ucux.app.activitys.QRCodeCardActivity;
import ucux.app.v4.activitys.entrance.LoginByTypeActivity;
import ucux.app.v4.activitys.home.HomeActivity;
import ucux.entity.base.AccessToken;
import ucux.entity.content.VCardContent;
import ucux.entity.content.WebPageContent;
import ucux.frame.api.ApiServerTestBase;
import ucux.frame.api.BaseApi;
import ucux.frame.api.UserApi;
import ucux.frame.builder.DialogTexts;
import ucux.mgr.cache.AppDataCache;

@Config(application = UXApp.class)
public class MineTest extends ApiServerTestBase {

    @Before
    public void callsAnswerAtOnce() {
        // Every Schedulers.io() call runs on the calling thread while this hook is set.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
    }

    @After
    public void resetHooks() {
        // Clears the hook so it does not carry over into other test classes.
        RxJavaHooks.reset();
    }

    /** A password login cached as the login flow does (token, then the password it returns), then Home. */
    private HomeActivity home() {
        // The base login caches only the token; the password hash the server returns is stored
        // separately, and CommonBiz.isPasswordCorrect checks against it.
        AppDataCache.instance().setPassword(login("demo", "123456").getPwd());
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the main-thread work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mineShowsTheLoggedInUser() {
        HomeActivity home = home();
        assertEquals("演示用户", text(home, R.id.name_text));
        assertEquals("13800000001", text(home, R.id.mobile_text));
    }

    @Test
    public void recommendSharesTheServersPage() {
        HomeActivity home = home();
        // Fetched directly so the shared text can be compared with what the server returns.
        WebPageContent page = BaseApi.getRecommendWebPageContent().toBlocking().single();
        click(home, R.id.tj_fri_layout);

        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("推荐你使用示例", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(page.getTitle() + " " + page.getUrl()));
    }

    @Test
    public void logoutReturnsToLoginAndEndsTheToken() {
        HomeActivity home = home();
        AccessToken token = AppDataCache.instance().getAccessToken();
        click(home, R.id.exit_layout);
        DialogTexts.click(ShadowDialog.getLatestDialog(), "确定");
        // Runs what the confirm button posted, including the start of the login screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginByTypeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNull(AppDataCache.instance().getAccessToken());
        // Putting the old token back shows that the server itself ended it, not just the cache.
        AppDataCache.instance().setAccessToken(token);
        assertEquals("登录已失效，请重新登录", failure(BaseApi.getRecommendWebPageContent()).getMessage());
    }

    /**
     * The same new password goes into both new-password fields, so only the old one can fail;
     * navMore submits the form.
     */
    private static MineChangePsdActivity change(Intent open, String old, String pwd) {
        MineChangePsdActivity a = Robolectric.buildActivity(MineChangePsdActivity.class, open).setup().get();
        ((TextView) a.findViewById(R.id.oldPsd)).setText(old);
        ((TextView) a.findViewById(R.id.newPsd)).setText(pwd);
        ((TextView) a.findViewById(R.id.newPsdAgain)).setText(pwd);
        click(a, R.id.navMore);
        return a;
    }

    @Test
    public void changePasswordNeedsTheRightOldOne() {
        HomeActivity home = home();
        click(home, R.id.accRLot);
        // The same opening intent is reused for each attempt below.
        Intent open = shadowOf(home).getNextStartedActivity();

        assertTrue(change(open, "123456", "abcdef").isFinishing());
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // The server now refuses the old password.
        assertEquals("密码错误", failure(BaseApi.getAccessToken("demo", BaseApi.wrapMd5Password("123456"))).getMessage());
        // Caches a fresh token for the new password before the next attempts.
        login("demo", "abcdef");

        // This toast comes from a local check against the cached password and differs from the
        // server's dialog text below.
        change(open, "000000", "111111");
        assertEquals("原密码输入不正确", ShadowToast.getTextOfLatestToast());
        // changed meanwhile on another device: the old password this device knows is refused by the server
        UserApi.changePasswordAsync(BaseApi.wrapMd5Password("abcdef"), BaseApi.wrapMd5Password("654321")).toBlocking().single();
        // abcdef passes the local check, so the cached password was updated by the successful
        // change; only the server, which now holds 654321, refuses it.
        change(open, "abcdef", "111111");
        assertTrue(DialogTexts.of(ShadowDialog.getLatestDialog(), false).contains("原密码不正确"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy canvases draw a drawable at 0,0, ignoring its bounds
    public void qrCardShowsTheVcardTitleAndItsUrlAsQrCodeAndSharesThem() throws Exception {
        String url = "https://example.com/s/vcard?type=group&title=Class2B&desc=Ours";
        Activity a = Robolectric.buildActivity(QRCodeCardActivity.class,
                QRCodeCardActivity.Companion.newIntent(UXApp.instance(), new VCardContent(url, "card", null), "tip")).setup().get();

        // Title and description are taken from the url's title and desc query parameters.
        assertEquals("Class2B", text(a, R.id.qrTitleTv));
        assertEquals("Ours", text(a, R.id.qrDescTv));
        // The bitmap's pixels go into ZXing, which must decode them back to the url unchanged.
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrImgV)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px);
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());

        a.findViewById(R.id.btn_share).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("card", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text carries the url with an appenname parameter appended, unlike the QR
        // code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("card " + url + "&appenname="));
    }
}
