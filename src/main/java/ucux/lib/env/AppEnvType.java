package ucux.lib.env;

/** The server environments: development, test, production, and one typed in by hand. */
public enum AppEnvType {
    DEV, TEST, PRD, DEF
}
