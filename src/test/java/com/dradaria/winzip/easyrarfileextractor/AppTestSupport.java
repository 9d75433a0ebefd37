/*
 * Provides the base class for the app tests. Before each test it resets the shared static state:
 * the FileProvider root cache, the selected tab and the selection lists kept in the app's
 * constants. It also resolves the output folder that archives are written to. startApp walks the
 * real launch path: launcher, then the permission grant, then the main screen, then a wait for the
 * first My Files listing. waitUntil is the one synchronisation point, used after every action that
 * starts background work.
 */
package com.dradaria.winzip.easyrarfileextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.dradaria.winzip.easyrarfileextractor.activity.COM_RAKTA_WINZIP_UNRAR_SpalshActivity;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

/**
 * Starts the app as a person does and waits for its background work; resets the static state
 * that the screens share between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /** The root that the Photos and Music tabs browse; made by a test when missing, removed after. */
    static final File DEVICE_ROOT = new File("/storage/emulated/0");
    /**
     * Top-level paths created under the device root during a test. They are removed after the test
     * so later tests see the same starting tree.
     */
    final List<File> made = new ArrayList<>();
    /**
     * The folder the app writes archives to. It is read fresh in each test from the app's own
     * helper.
     */
    File output;

    @Before
    public void resetState() throws Exception {
        // FileProvider keeps the first test's storage root, and each test has its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // These statics outlive one activity, so a tab or selection left over from the previous
        // test would change what the next one sees.
        COM_RAKTA_WINZIP_UNRAR_MainActivity.CURRENT_SELECTED = 0;
        COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.clear();
        COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.clear();
        COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.clear();
        COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.clear();
        output = new File(new COM_RAKTA_WINZIP_UNRAR_Helper(RuntimeEnvironment.getApplication()).getOutputPath());
    }

    @After
    public void removeDeviceFolders() {
        for (File f : made) {
            delete(f);
        }
    }

    /** A folder under the Photos and Music root, with the named files in it. */
    File deviceFolder(String name, String... files) throws IOException {
        File top = DEVICE_ROOT;
        // The loop climbs to the highest missing ancestor of the root. For example, if /storage
        // exists but /storage/emulated does not, top becomes /storage/emulated. If the root
        // already exists, the loop never runs and top is the root itself.
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        File folder = new File(DEVICE_ROOT, name);
        // When the root existed, only the new folder is recorded. Otherwise the highest ancestor
        // this test is about to create is recorded, so cleanup removes the whole chain.
        made.add(top.exists() ? folder : top);
        return folderWith(folder, files);
    }

    static File folderWith(File folder, String... files) throws IOException {
        folder.mkdirs();
        for (String file : files) {
            File f = new File(folder, file);
            f.getParentFile().mkdirs();
            // Each file's text is "content of " plus its given name. Names such as sub/x.txt
            // create their parent folders first.
            Files.writeString(f.toPath(), "content of " + file);
        }
        return folder;
    }

    static void delete(File f) {
        // listFiles is null for a plain file, so recursion stops at files and a folder is emptied
        // before it is deleted.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    /** Opens the launcher, grants what it asks, follows it to the main screen and waits for the first listing. */
    COM_RAKTA_WINZIP_UNRAR_MainActivity startApp() {
        COM_RAKTA_WINZIP_UNRAR_SpalshActivity splash = Robolectric.buildActivity(COM_RAKTA_WINZIP_UNRAR_SpalshActivity.class).setup().get();
        grantAsked(splash);
        // This reads the intent the launcher started after the grant. It must point at the main
        // screen.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(COM_RAKTA_WINZIP_UNRAR_MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is built from that exact intent, so any extras the launcher set reach
        // it.
        COM_RAKTA_WINZIP_UNRAR_MainActivity main = Robolectric.buildActivity(COM_RAKTA_WINZIP_UNRAR_MainActivity.class, next).setup().get();
        // The My Files adapter is static and appears once the first background listing finishes.
        waitUntil(() -> com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_MyFilesFragment.adapter != null);
        return main;
    }

    /** Answers the launcher's permission request, if it asked, as the user does who grants it. */
    static void grantAsked(COM_RAKTA_WINZIP_UNRAR_SpalshActivity splash) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen takes the request
        // The permission is granted on the application before the callback runs, so any check the
        // callback makes, and any later launch, sees it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall time. A hung task therefore fails the test instead of
        // blocking the run.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling the main looper runs everything already posted, including results that
            // background tasks posted back.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The latest toast is added to the failure message because the app reports most
                // errors only as toasts.
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // The short sleep gives background threads time to finish and post their results
                // before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the row at position as the list delivers it. */
    static View tapRow(AdapterView<?> list, int position) {
        // Passing null as the recycled view makes the adapter build a fresh row, so its state
        // comes only from the adapter. The position is also passed as the item id.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    static View longPressRow(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        // The long-click listener is called directly, so a list without one throws a
        // NullPointerException here.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        return row;
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static int rowNamed(AdapterView<?> list, String name) {
        // Every item must be a COM_RAKTA_WINZIP_UNRAR_Item, or the cast fails. The method returns
        // -1 when no item has the name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((COM_RAKTA_WINZIP_UNRAR_Item) list.getAdapter().getItem(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Presses the zip button and fills the save dialog: password, then format view, name. */
    static Dialog saveDialog(String name, int format, String password) {
        // mZip is static on the main screen, so this presses the zip button of the most recently
        // created main activity.
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.performClick();
        Dialog dialog = latestDialog();
        if (password != null) {
            dialog.findViewById(R.id.pass_toggle).performClick();
            ((EditText) dialog.findViewById(R.id.edit_pass)).setText(password);
        }
        // format is a view id inside the dialog, such as R.id.lay_tar or R.id.lay_zip, and it is
        // clicked to choose the archive type.
        dialog.findViewById(format).performClick();
        ((EditText) dialog.findViewById(R.id.zip_name)).setText(name);
        dialog.findViewById(R.id.done).performClick();
        return dialog;
    }

    /** Types the name into the open name dialog and presses create. */
    static void typeName(String name) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.add_list)).setText(name);
        dialog.findViewById(R.id.click_create).performClick();
    }

    static List<String> zipNames(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            // java.util.zip reads only the entry names, in stored order, which is enough to check
            // what was added.
            file.stream().forEach(entry -> names.add(entry.getName()));
        }
        return names;
    }

    static int drawableOf(ImageView view) {
        // Gives the resource id the drawable was created from, so icon states can be compared as
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
