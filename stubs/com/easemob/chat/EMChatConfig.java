// Stand-in for EMChatConfig of the chat SDK (com.easemob.chat; not served by any registry).
package com.easemob.chat;

/** The chat configuration; its app key comes from the system property "emchat.appkey". */
public class EMChatConfig {
    private static final EMChatConfig INSTANCE = new EMChatConfig();

    public String APPKEY = System.getProperty("emchat.appkey", "");

    public static EMChatConfig getInstance() {
        return INSTANCE;
    }
}
