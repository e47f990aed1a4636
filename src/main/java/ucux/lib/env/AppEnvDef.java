package ucux.lib.env;

import ucux.lib.config.EnvConfig;

/**
 * The environment whose web site is typed in by hand. It has no secret of its own: it uses
 * {@link #APP_SECRET}, which an environment switch sets.
 */
public class AppEnvDef extends AppEnvBase {
    public static String APP_SECRET = EnvConfig.setting("env.PRD.secret");

    private String webSite;

    AppEnvDef() {
        super(AppEnvType.DEF);
    }

    /** An address without a scheme gets "http://". Empty goes back to the env.properties site. */
    public void setWEB_SITE(String site) {
        String s = site == null ? "" : site.trim();
        webSite = s.isEmpty() || s.contains("://") ? s : "http://" + s;
    }

    @Override
    public String getWebSite() {
        return webSite == null || webSite.isEmpty() ? super.getWebSite() : webSite;
    }

    @Override
    public String getAppSecret() {
        return APP_SECRET;
    }
}
