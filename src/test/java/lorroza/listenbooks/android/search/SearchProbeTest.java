package lorroza.listenbooks.android.search;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.SearchActivity;
import lorroza.listenbooks.server.Server;

@RunWith(RobolectricTestRunner.class)
public class SearchProbeTest {
    @Test
    public void probe() throws Exception {
        Server server = AppHost.server();
        AppHost.login("13800000000", "123456");
        Activity a = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        AppHost.pass(2000);
        System.out.println("REQ " + server.requests());
        System.out.println("TEXTS " + AppHost.texts(a.getWindow().getDecorView()));
        ((EditText) a.findViewById(R.id.searchEdit)).setText("雾城");
        Thread.sleep(600);
        a.findViewById(R.id.searchText).performClick();
        AppHost.pass(3000);
        System.out.println("REQ " + server.requests());
        System.out.println("TEXTS " + AppHost.texts(a.getWindow().getDecorView()));
    }
}
