/*
 * Checks the recommend page served for a logged-in user, and that a logout request made right
 * before the cache is cleared still ends the token on the server.
 */
package ucux.frame.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import rx.Observable;
import ucux.entity.base.AccessToken;
import ucux.entity.content.WebPageContent;
import ucux.mgr.cache.AppDataCache;

public class BaseApiTest extends ApiServerTestBase {

    @Test
    public void recommendPageThenLogoutEndsTheToken() {
        AccessToken token = login("demo", "123456");
        WebPageContent page = BaseApi.getRecommendWebPageContent().toBlocking().single();
        assertEquals("推荐你使用示例", page.getTitle());
        assertTrue(page.getDesc().startsWith("演示用户"));
        assertTrue(page.getUrl().endsWith("/files/invite.html?inviter=demo"));

        // The Mine screen clears the cache right after asking for the logout.
        Observable<Object> logout = BaseApi.logoutToken();
        AppDataCache.instance().clearLogin();
        // The call still succeeds after clearLogin, so it cannot need the cached token when
        // subscribed.
        logout.toBlocking().single();

        AppDataCache.instance().setAccessToken(token);
        // The restored token is now refused by the server.
        assertEquals("登录已失效，请重新登录", failure(BaseApi.getRecommendWebPageContent()).getMessage());
    }
}
