package lorroza.listenbooks.android.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.List;

import lorroza.listenbooks.android.AppHost;
import lorroza.listenbooks.android.MyApplication;
import lorroza.listenbooks.android.R;
import lorroza.listenbooks.android.activity.NewBookDetailsActivity;
import lorroza.listenbooks.android.bean.response.ChapterListBean;
import lorroza.listenbooks.android.fragment.BookChapterFragment;
import lorroza.listenbooks.android.fragment.DownloadingFragment;
import lorroza.listenbooks.server.Server;

@RunWith(RobolectricTestRunner.class)
public class DownloadProbeTest {
    ServiceController<DownLoadService> service;

    void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStoppedService() != null) service = null;
        Intent start;
        while ((start = app.getNextStartedService()) != null) {
            if (!start.getComponent().getClassName().equals(DownLoadService.class.getName())) continue;
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) service = null;
            if (service == null) service = Robolectric.buildService(DownLoadService.class, start).create();
            service.withIntent(start).startCommand(0, 1);
        }
    }

    List<ChapterListBean> rows() { return MyApplication.getDaoInstant().getChapterListBeanDao().loadAll(); }
    void dump(String t) { for (ChapterListBean c : rows()) System.out.println("PROBE " + t + " row " + c.getChapter_id() + " " + c.getPath() + " " + (c.getPath() == null ? 0 : new File(c.getPath()).length())); }

    Activity queue(String book, int n) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewBookDetailsActivity.class);
        intent.putExtra("book_id", book);
        intent.putExtra("open_chapter", 1);
        FragmentActivity a = (FragmentActivity) AppHost.start(intent);
        BookChapterFragment f = null;
        for (Fragment x : a.getSupportFragmentManager().getFragments()) if (x instanceof BookChapterFragment) f = (BookChapterFragment) x;
        RecyclerView rv0 = f.getView().findViewById(R.id.recyclerView);
        assertTrue(AppHost.idleUntil(() -> rv0.getChildCount() > 0, 10000));
        f.getView().findViewById(R.id.tv_download).performClick();
        Activity d = AppHost.follow(a);
        RecyclerView rv = d.findViewById(R.id.recyclerView);
        AppHost.idleUntil(() -> rv.getChildCount() > 0, 10000);
        for (int i = 0; i < n; i++) rv.getChildAt(i).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        d.findViewById(R.id.start_downLoad).performClick();
        AppHost.pass(100);
        AppHost.dialog().findViewById(R.id.subscribe).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        return AppHost.follow(d);
    }

    @Test
    public void pauseResume() {
        Server server = AppHost.server();
        Activity m = queue("101", 3);
        System.out.println("PROBE mytexts " + AppHost.texts(m.getWindow().getDecorView()));
        runServices();
        m.findViewById(R.id.pause_all).performClick();
        runServices();
        System.out.println("PROBE service " + service);
        AppHost.pass(1000);
        dump("paused");
        System.out.println("PROBE mytexts " + AppHost.texts(m.getWindow().getDecorView()));
        m.findViewById(R.id.pause_all).performClick();
        runServices();
        AppHost.idleUntil(() -> rows().stream().allMatch(c -> c.getPath() != null), 5000);
        dump("resumed");
        System.out.println("PROBE mytexts " + AppHost.texts(m.getWindow().getDecorView()));
    }

    @Test
    public void cancelCurrent() {
        Server server = AppHost.server();
        DownloadingFragment.isStartDownLoad = false;
        Activity m = queue("102", 3);
        runServices();
        RecyclerView rv = null;
        for (Fragment x : ((FragmentActivity) m).getSupportFragmentManager().getFragments()) if (x instanceof DownloadingFragment) rv = x.getView().findViewById(R.id.uRecyclerView);
        rv.getChildAt(0).findViewById(R.id.del).performClick();
        AppHost.pass(100);
        System.out.println("PROBE dialog " + AppHost.texts(AppHost.dialog().getWindow().getDecorView()));
        ((androidx.appcompat.app.AlertDialog) AppHost.dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        AppHost.idleUntil(() -> rows().stream().allMatch(c -> c.getPath() != null), 5000);
        dump("cancelled");
        System.out.println("PROBE mytexts " + AppHost.texts(m.getWindow().getDecorView()));
        System.out.println("PROBE req " + server.requests());
    }
}
