package ch.evvarix.nfcapp.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import ch.evvarix.nfcapp.ui.activities.NdefDiscoveredActivity;
import standin.device.NtagFieldDevice;
import standin.device.PanasonicFieldDevice;
import standin.nfc.ShadowIsoDep;
import standin.nfc.ShadowNfcA;
import standin.nfc.StandInTags;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/**
 * The start command (README "Start"): starts the app from its manifest under Robolectric, the
 * Application first and then the launcher activity, and prints what each screen shows. A dialog
 * is answered with its positive button, and the activity a screen starts is shown next.
 * Run with {@code mvn -B -ntp test -Dtest=AppStart}; with {@code -Dstart.tag=true} the stand-in
 * field device is then held to the phone, and the screens it leads to are shown too
 * ({@code -Dstart.tag=panasonic}: the Panasonic stand-in, versions DHV 1 / DDV 1).
 */
@RunWith(ManifestAppTestRunner.class)
@Config(shadows = {ShadowNfcA.class, ShadowIsoDep.class})
public class AppStart {
    private static final int SCREENS = 6;
    private static final long WAIT_MS = 10_000;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== Application " + app.getClass().getName() + " started");
        // Robolectric has no NFC adapter by default; the phone the app runs on has one, switched on.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> shown = null;
        for (int screen = 0; screen < SCREENS && intent != null; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // the screen before goes to the background, as on the phone
            if (shown != null) {
                shown.pause().stop();
            }
            shown = Robolectric.buildActivity(type, intent).setup();
            Activity activity = shown.get();
            print(activity);
            intent = waitForNext(app, activity);
            String held = System.getProperty("start.tag", "false");
            if (intent == null && !"false".equals(held)) {
                System.out.println("== The stand-in field device is held to the phone: " + held);
                System.setProperty("start.tag", "false");
                Intent tag = StandInTags.intentOf("panasonic".equals(held)
                        ? new PanasonicFieldDevice(new byte[]{0x12, 0x34, 0x56, 0x78}, 1, 1)
                        : new NtagFieldDevice(new byte[]{0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}));
                // Android's tag dispatch hands it to the screen whose filter takes the tag's technology
                intent = tag.setClass(app, NdefDiscoveredActivity.class);
            }
        }
    }

    /**
     * Runs the main looper until the activity starts another one, answering dialogs on the way.
     */
    private static Intent waitForNext(Application app, Activity activity) throws InterruptedException {
        Dialog answered = null;
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // An implicit intent (the splash screen's ACTION_SCAN) is resolved from the manifest.
                if (next.getComponent() == null) {
                    ResolveInfo target = app.getPackageManager().resolveActivity(next, 0);
                    return target == null ? null : next.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                }
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != answered && dialog.isShowing()) {
                printDialog(dialog);
                answered = dialog;
                if (dialog instanceof AlertDialog) {
                    System.out.println("   -> pressing " + ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                } else if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                    System.out.println("   -> pressing " + ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
                    ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
            Thread.sleep(50);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " started no other screen within " + WAIT_MS + " ms");
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== Screen " + activity.getClass().getName());
        System.out.println("   title: " + activity.getTitle());
        printTexts(activity.getWindow().getDecorView(), "   ");
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        if (activity.onCreateOptionsMenu(menu)) {
            activity.onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    System.out.println("   menu item: " + item.getTitle());
                }
            }
        }
    }

    private static void printDialog(Dialog dialog) {
        System.out.println("== Dialog on top");
        printTexts(dialog.getWindow().getDecorView(), "   ");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(indent + view.getClass().getSimpleName() + ": " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
