/*
 * Tests feed one JSON push payload through two entry points: MipushActivity's "body" extra and
 * PushMessageService.processMessage. The payload's body.activity names a screen class, and each
 * extra key becomes a string extra on that screen's Intent. Both paths start MainActivity as well
 * as the named screen, and each test takes both Intents from Robolectric's started-activity queue.
 * A payload naming no screen starts only MainActivity.
 */
package lorroza.listenbooks.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.coloros.mcssdk.mode.AppMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.activity.MainActivity;
import lorroza.listenbooks.android.activity.MipushActivity;
import lorroza.listenbooks.android.activity.NewBookDetailsActivity;
import lorroza.listenbooks.android.service.PushMessageService;
import lorroza.listenbooks.android.utils.PreferenceHelper;
import lorroza.listenbooks.server.Server;

/** A push opens MainActivity and then the screen its body names, with its extras. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * body.activity holds a fully qualified class name, and extra.book_id "108" must arrive as the
     * string extra book_id.
     */
    private static final String DETAILS = "{\"msg_id\":\"m1\",\"display_type\":\"notification\","
            + "\"body\":{\"title\":\"新书上线\",\"activity\":\"lorroza.listenbooks.android.activity.NewBookDetailsActivity\"},"
            + "\"extra\":{\"book_id\":\"108\"}}";

    private Server server;
    private Application app;

    @Before
    public void setUp() {
        server = AppHost.server();
        app = RuntimeEnvironment.getApplication();
        PreferenceHelper.putBoolean("agreePrivacyProtocol", true);
    }

    @Test
    public void notificationClickOpensMainThenTheNamedScreen() {
        Activity push = AppHost.start(new Intent(app, MipushActivity.class).putExtra("body", DETAILS));
        AppHost.pass(100);
        // The push activity finishes itself once it has dispatched the two Intents.
        assertTrue(push.isFinishing());
        Intent target = shadowOf(push).getNextStartedActivity();
        assertEquals(NewBookDetailsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("108", target.getStringExtra("book_id"));
        assertEquals(MainActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());

        AppHost.start(target);
        // Starting the routed screen makes it request content with id=108, showing that the extra
        // reaches the screen.
        assertTrue(AppHost.idleUntil(() -> server.requests().stream().anyMatch(r -> r.startsWith("voiced_content") && r.contains("id=108")), 5000));
    }

    @Test
    public void pushServiceRoutesTheBodyThroughTheDispatcher() {
        // The service is only created, not started or bound, so processMessage can be called
        // directly with the service as the Context.
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        AppMessage message = new AppMessage();
        message.setContent(DETAILS);
        service.processMessage(service, message);
        // Since the service is not an activity, its starts are recorded on the application.
        Intent target = shadowOf(app).getNextStartedActivity();
        assertEquals(NewBookDetailsActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("108", target.getStringExtra("book_id"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a body naming no screen only brings the app up
        message.setContent("{\"body\":{\"title\":\"hi\"},\"extra\":{\"book_id\":\"101\"}}");
        service.processMessage(service, message);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // assertNull shows that nothing besides MainActivity was started, so the book_id extra
        // alone leads nowhere.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
