/*
 * Checks GCHelpshift: installing the help desk from manifest metadata when the application starts,
 * handing on push tokens, sending stored metadata with the FAQ screen, opening the conversation
 * instead when messages are unread, and passing login data. Assertions read the fields that b_2
 * and n record. Token fetches run on AsyncTask's serial executor, so awaitToken is also used by
 * GCPushTest to wait for them.
 */
package com.jalririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.a_2;
import com.helpshift.b_2;
import com.helpshift.support.n;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GCHelpshiftTest {

    /** Token fetches run one after another on AsyncTask's serial executor: waits for those pending. */
    static void awaitToken(String token) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        // The five-second bound makes a stuck fetch fail the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(token, b_2.token);
    }

    @Before
    public void game() {
        // The activity is built but not created; it only gives the static methods a current
        // activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(GCActivity.class).get();
    }

    @Test
    public void appStartInstallsTheHelpDeskWithTheManifestKeysAndHandsOnTheToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        b_2.install = null;
        b_2.token = null;
        // Runs application start again with the recorded install and token cleared, so both must
        // be set by this call.
        app.onCreate();
        assertArrayEquals(new String[] {"local-api-key", "localhost", "battlejack_platform_local"}, b_2.install);
        assertEquals(com.jalririx.battlejack.R.drawable.notification_icon, b_2.config.notificationIcon);
        assertSame(a_2.a(), b_2.provider);
        // The token fetch started by application start finishes asynchronously, so the test waits
        // before comparing.
        awaitToken(FirebaseInstanceId.a().c());

        b_2.install = null;
        // With the manifest metadata removed, init installs nothing and install stays null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        GCHelpshift.init(app);
        assertNull(b_2.install);
    }

    @Test
    public void metadataGoesWithTheFaqsAndTheRefreshedToken() throws Exception {
        // Drains fetches left from earlier tests first, so none can overwrite the refreshed token
        // checked below.
        awaitToken(FirebaseInstanceId.a().c());
        GCHelpshift.refreshToken(RuntimeEnvironment.getApplication(), "refreshed");
        GCHelpshift.hsSetMetadata("level", 7);
        GCHelpshift.hsSetMetadata("name", "Ann");
        GCHelpshift.hsSetMetadata("tags", new String[] {"vip"});
        // With no unread messages, hsShowFAQs opens the FAQ screen.
        b_2.unread = 0;
        GCHelpshift.hsShowFAQs();

        assertEquals("faqs", n.screens.get(n.screens.size() - 1));
        assertEquals(n.a.c, n.shown.contactUs);
        Map<String, Object> sent = n.shown.metadata.values;
        assertEquals(7, sent.get("level"));
        assertEquals("Ann", sent.get("name"));
        assertArrayEquals(new String[] {"vip"}, (String[]) sent.get("tags"));
        // The refreshed token is sent with the metadata under the "GCM Token" key.
        assertEquals("refreshed", sent.get("GCM Token"));
        assertEquals("refreshed", b_2.token);
    }

    @Test
    public void unreadMessagesOpenTheConversationInsteadOfTheFaqs() {
        // A push whose origin is helpshift is handed to b_2 before the screens are asked for.
        b_2.a(RuntimeEnvironment.getApplication(), Map.of("origin", "helpshift"));
        GCHelpshift.hsShowFAQs();
        GCHelpshift.hsShowConversation("");
        // Both calls opened the conversation: the FAQ request was turned into a conversation.
        assertEquals("conversation conversation",
                String.join(" ", n.screens.subList(n.screens.size() - 2, n.screens.size())));
        assertEquals(0, n.d());
    }

    @Test
    public void loginPassesNameAndEmail() {
        GCHelpshift.hsLogin("Ann", "ann@example.org");
        // The first argument ends up in user.identifier and the second in user.name.
        assertEquals("Ann", b_2.user.identifier);
        assertEquals("ann@example.org", b_2.user.name);
    }
}
