package com.velvonia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.velvonia.activity.ui.CollectionDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class I1011DiagTest {
    @Test
    public void diag() {
        TestSupport.startServer();
        CollectionDetails d = Robolectric.buildActivity(CollectionDetails.class, CollectionsTest.detailsIntent("5870c1d03a2b4c5d6e7f0001", "T", "admin")).setup().get();
        Toolbar t = (Toolbar) d.findViewById(R.id.toolbar);
        System.out.println("DIAG attached=" + d.getWindow().getDecorView().isAttachedToWindow() + " menu=" + t.getMenu().size() + " h=" + t.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("DIAG after idle menu=" + t.getMenu().size() + " h=" + t.getHeight());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("DIAG after idleFor menu=" + t.getMenu().size() + " h=" + t.getHeight());
    }
}
