/*
 * Checks the shared toolbar menu of MainActivity and how the billing result drives the ads. Each
 * test builds MainActivity with Robolectric, waits for a billing outcome written under the
 * AdsBillingSupport log tag, and then checks the banner, isShowAds and the remove-ads menu item
 * together. The first test walks the menu items one after another on a single activity, so each
 * step reads the dialog or started intent left by that step. The second test puts a purchase in
 * place before the activity starts and takes it away afterwards.
 */
package com.welrera.pablo.pasos;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: el menu comun de las pantallas y el estado de pago de los anuncios. */
public class MenuTest extends AppTestBase {

    /**
     * Idles 100 ms before reading, so any pending main-thread work, such as a menu update after
     * the billing result, has run before the item's visibility is read from the toolbar menu.
     */
    private static boolean removeAdsItemVisible(MainActivity main) throws InterruptedException {
        idleFor(100);
        return ((Toolbar) main.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.removeads).isVisible();
    }

    /**
     * True when any message under the AdsBillingSupport tag starts with the given text; the prefix
     * match still counts messages that carry extra detail after that text.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("AdsBillingSupport").stream().anyMatch(l -> l.msg.startsWith(text));
    }

    @Test
    public void aboutRemoveAdsSettingsCameraAndGalleryItems() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With nothing owned, billing reports no purchase, so the remove-ads item must start out
        // visible.
        idleUntil(() -> logged("No purchase found"));
        assertTrue(removeAdsItemVisible(main));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleUntil(() -> !about.isShowing());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.removeads));
        AlertDialog removeAds = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.remove_ads_message),
                ((TextView) removeAds.findViewById(android.R.id.message)).getText().toString());
        // The positive button starts the purchase flow; the flow ends cancelled, so ads stay on,
        // the banner stays visible and the item is still offered.
        removeAds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> logged("User cancelled purchase flow."));
        assertTrue(logged("launchPurchaseFlow result"));
        assertTrue(main.isShowAds());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        assertTrue(removeAdsItemVisible(main));

        main.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is opened for a result with request code 4.
        assertEquals(4, settings.requestCode);

        // Camara y galeria abren un editor nuevo que pide la foto enseguida
        int[][] items = {{R.id.camera, 1888}, {R.id.gallery, 2323}};
        // Index i of actions pairs with index i of items: camera goes with the image-capture
        // action and 1888, gallery with a chooser and 2323.
        String[] actions = {MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_CHOOSER};
        for (int i = 0; i < items.length; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(items[i][0]));
            Intent editor = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(items[i][1], editor.getIntExtra("request", 0));
            // The editor intent is started as a fresh MainActivity, which at setup asks for the
            // photo under the same request code the menu put in its "request" extra.
            ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, editor).setup();
            ShadowActivity.IntentForResult photo = shadowOf(second.get()).getNextStartedActivityForResult();
            assertEquals(items[i][1], photo.requestCode);
            assertEquals(actions[i], photo.intent.getAction());
            second.recreate(); // rebuilt by the system (state saved) while the photo is being taken
            // After recreate, every request the rebuilt activity has started is drained; none may
            // carry the photo code, so the saved state keeps the editor from asking for the photo
            // a second time.
            for (ShadowActivity.IntentForResult again; (again = shadowOf(second.get()).getNextStartedActivityForResult()) != null; ) {
                assertNotEquals(items[i][1], again.requestCode); // only the editor's own restart
            }
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void paidStoreHidesBannerAndRemoveAdsItem() throws Exception {
        // The static set named "owned" on BillingClient is reached by reflection and given
        // "remove_add" before the activity starts, so its purchase query logs that the product is
        // already bought.
        Field field = BillingClient.class.getDeclaredField("owned");
        field.setAccessible(true);
        Set<String> owned = (Set<String>) field.get(null);
        owned.add("remove_add");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleUntil(() -> logged("Already purchased"));
            assertFalse(main.isShowAds());
            assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
            assertFalse(removeAdsItemVisible(main));
        } finally {
            // Emptied in finally because the set is static and would otherwise keep the purchase
            // for later tests in the same JVM.
            owned.clear();
        }
    }
}
