/*
 * Checks the first-device flow, where a password login gives no token until a verify-code login
 * confirms the device, and the password change, which needs the right old password on the client
 * and on the server.
 */
package ucux.frame.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ms.tool.Encoder;
import ucux.entity.base.AccessToken;
import ucux.frame.biz.CommonBiz;
import ucux.mgr.cache.AppDataCache;

public class UserApiTest extends ApiServerTestBase {

    @Test
    public void verifyCodeLoginConfirmsANewDevice() {
        AccessToken first = login("guard", "123456");
        assertTrue(first.getIsFirstDev());
        // A first device gets an empty token and must confirm by code.
        assertEquals("", first.getToken());

        assertEquals("该手机号未注册", failure(UserApi.getVerifyCodeAsync(3, "dev", "13900000000", "")).getMessage());
        UserApi.getVerifyCodeAsync(3, "dev", first.getTel(), "").toBlocking().single();
        assertEquals("验证码错误", failure(BaseApi.getAppTokenByVerifyCode("guard", "wrong")).getMessage());
        // The server records the code it sent, so the test reads it back instead of receiving it.
        AccessToken token = BaseApi.getAppTokenByVerifyCode(first.getTel(), server.lastCode(first.getTel())).toBlocking().single();
        assertFalse(token.getToken().isEmpty());

        // After the code login the device is known, so a password login no longer reports a first
        // device.
        assertFalse(login("guard", "123456").getIsFirstDev());
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        AccessToken token = login("demo", "123456");
        AppDataCache.instance().setPassword(token.getPwd());
        // Compares the plain password against the cached hash; one extra character fails.
        assertTrue(CommonBiz.INSTANCE.isPasswordCorrect("123456"));
        assertFalse(CommonBiz.INSTANCE.isPasswordCorrect("1234567"));

        String newMd5 = Encoder.toMD5String("abcdef");
        // The server checks the old password and changes nothing on a mismatch.
        assertEquals("原密码不正确", failure(UserApi.changePasswordAsync(BaseApi.wrapMd5Password("000000"), newMd5)).getMessage());
        UserApi.changePasswordAsync(BaseApi.wrapMd5Password("123456"), newMd5).toBlocking().single();

        assertEquals("密码错误", failure(BaseApi.getAccessToken("demo", BaseApi.wrapMd5Password("123456"))).getMessage());
        // Only the new password gives a token afterwards.
        assertFalse(login("demo", "abcdef").getToken().isEmpty());
    }
}
