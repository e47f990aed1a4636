package ucux.lib.env;

import java.util.EnumMap;
import java.util.Map;

import ucux.lib.config.EnvConfig;

/**
 * One server environment of the app. Its description, secret and web site are the settings
 * env.TYPE.desc / .secret / .site of env.properties.
 */
public class AppEnvBase {
    private static final Map<AppEnvType, AppEnvBase> ENVS = new EnumMap<>(AppEnvType.class);

    private final AppEnvType type;

    AppEnvBase(AppEnvType type) {
        this.type = type;
    }

    /** The one environment of a type; DEF is an {@link AppEnvDef}. */
    public static synchronized AppEnvBase instance(AppEnvType type) {
        AppEnvBase env = ENVS.get(type);
        if (env == null) {
            env = type == AppEnvType.DEF ? new AppEnvDef() : new AppEnvBase(type);
            ENVS.put(type, env);
        }
        return env;
    }

    public AppEnvType getType() {
        return type;
    }

    public String getDesc() {
        return EnvConfig.setting("env." + type + ".desc");
    }

    public String getAppSecret() {
        return EnvConfig.setting("env." + type + ".secret");
    }

    public String getWebSite() {
        return EnvConfig.setting("env." + type + ".site");
    }
}
