/*
 * Checks a password login's token contents and that a refusal surfaces as UxException carrying the
 * server's message.
 */
package ucux.frame.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ucux.entity.base.AccessToken;
import ucux.lib.UxException;

public class LoginApiTest extends ApiServerTestBase {

    @Test
    public void passwordLoginGivesTokenWithUserAndUpdateInfo() {
        AccessToken token = login("13800000001", "123456");
        assertFalse(token.getToken().isEmpty());
        assertEquals("演示用户", token.getUser().getName());
        assertFalse(token.getIsFirstDev());
        // The token echoes the wrapped hash that was sent.
        assertEquals(BaseApi.wrapMd5Password("123456"), token.getPwd());
        assertEquals("1.0.0", token.getVer().getMinAppVer());
    }

    @Test
    public void wrongPasswordOrUnknownUserEndInServerMessage() {
        Throwable e = failure(BaseApi.getAccessToken("demo", BaseApi.wrapMd5Password("654321")));
        // failure unwraps the cause, so this is the exception the call ended in.
        assertTrue(e instanceof UxException);
        assertEquals("密码错误", e.getMessage());
        assertEquals("用户不存在", failure(BaseApi.getAccessToken("nobody", BaseApi.wrapMd5Password("123456"))).getMessage());
    }
}
