/*
 * Starts MainActivity once, as a first launch, and checks the welcome screen: the four central
 * entry points are shown, and the toolbar is hidden but keeps its space (INVISIBLE, not GONE).
 * With nothing paid, the banner is visible and isShowAds is true.
 */
package com.welrera.pablo.pasos;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: la app arranca en la pantalla de bienvenida, con banner mientras no se paga. */
public class StartTest extends AppTestBase {

    @Test
    public void opensOnWelcomeScreenWithBannerAndCountsLaunch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idleFor(300);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_central).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gallery_central).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boulders_central).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boulderproblemsweb).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.my_toolbar).getVisibility());
        AdView adView = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertTrue(activity.isShowAds());
        // One setup means one launch, so the launch counter in the app's private preferences must
        // read exactly 1; the default 0 would mean the count was never written.
        assertEquals(1, activity.getSharedPreferences("com.welrera.pablo.pasos", Context.MODE_PRIVATE)
                .getLong("com.welrera.pablo.pasos.rater_launch_count", 0));
    }
}
