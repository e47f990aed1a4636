/*
 * Starts the local API server, boots the login screen under Robolectric and prints a text outline
 * of its visible views.
 */
package ucux;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.UncheckedIOException;

import stub.server.ApiServer;
import ucux.app.v4.activitys.entrance.LoginByTypeActivity;
import ucux.lib.config.EnvConfig;

/**
 * The start command (see README): Robolectric hosts the app, creating the manifest's Application
 * (UXApp), then starts the launcher, LoginByTypeActivity, against the API stand-in on this
 * machine (started here unless one already listens on api.port), and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() {
        // The api.port system property when set, else api.port of env.properties; an empty setting
        // makes parseInt throw.
        int port = Integer.parseInt(EnvConfig.setting("api.port"));
        try {
            ApiServer.start(port);
        } catch (UncheckedIOException alreadyRunning) {
            System.out.println("API stand-in already running on port " + port);
        }
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // layout exists before printing.
        LoginByTypeActivity a = Robolectric.buildActivity(LoginByTypeActivity.class).setup().get();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Screen: " + a.getClass().getName());
        print(a.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        // A hidden view is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Views without an id get null, and a plain text view without one is not printed.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        // Tabs are printed from TabLayout's own list with the selected one marked, and its child
        // views are not visited.
        if (v instanceof TabLayout) {
            TabLayout tabs = (TabLayout) v;
            for (int i = 0; i < tabs.getTabCount(); i++)
                System.out.println(indent + "tab " + i + ": " + tabs.getTabAt(i).getText() + (tabs.getSelectedTabPosition() == i ? " (selected)" : ""));
            return;
        }
        // EditText is tested before TextView because it is a TextView too; a field shows its text
        // in brackets and then its hint.
        if (v instanceof EditText)
            System.out.println(indent + "field " + id + ": [" + ((EditText) v).getText() + "] hint " + ((EditText) v).getHint());
        else if (v instanceof TextView && id != null)
            System.out.println(indent + id + ": " + ((TextView) v).getText());
        // Children are printed two spaces deeper.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
