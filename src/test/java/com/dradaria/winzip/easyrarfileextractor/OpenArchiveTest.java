/*
 * Drives the archive viewer through Robolectric: each test builds real files, starts the main
 * screen, taps the matching My Files row and builds the viewer activity from the intent that tap
 * started. The opened activity is then checked through its list, toolbar title, dialogs and
 * toasts. Extracted files are read back from disk and compared with the text each source file was
 * written with ("content of" plus its relative path). zipOf makes fixtures with the app's own zip
 * helper, so these tests also depend on how that helper lays out entries; the last test calls the
 * unzip method directly instead of going through the UI.
 */
package com.dradaria.winzip.easyrarfileextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradaria.winzip.easyrarfileextractor.activity.COM_RAKTA_WINZIP_UNRAR_MyFileActivity;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;
import com.dradaria.winzip.easyrarfileextractor.utils.ZipArchive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Archives and folders opened from My Files, previewed and extracted, and the unzip of nested zips. */
public class OpenArchiveTest extends AppTestSupport {

    File zipOf(File archive, File... items) throws Exception {
        COM_RAKTA_WINZIP_UNRAR_Helper helper = new COM_RAKTA_WINZIP_UNRAR_Helper(RuntimeEnvironment.getApplication());
        // Try-with-resources closes the stream, which writes the zip's central directory; an
        // archive opened before that close would be unreadable.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            for (File item : items) {
                // Each item goes in with a null third argument; the preview test expects a folder
                // item to show as one folder row and a file item as one file row at the top level.
                helper.addDirToZipArchive(out, item, null);
            }
        }
        // Returns the same File so that a built zip can itself be passed as an item to a second
        // zipOf, as the nested test does.
        return archive;
    }

    /** Starts the app, taps the named row of My Files and opens what the tap starts. */
    COM_RAKTA_WINZIP_UNRAR_MyFileActivity open(String name) {
        COM_RAKTA_WINZIP_UNRAR_MainActivity main = startApp();
        ListView files = main.findViewById(R.id.listView);
        // The list may still be empty right after start-up, so rows are scanned only once at least
        // one is present; this does not wait for the named row itself.
        waitUntil(() -> files.getAdapter().getCount() > 0);
        int position = 0;
        // The named file must already be listed: the loop has no stop other than a match.
        while (!((COM_RAKTA_WINZIP_UNRAR_Item) files.getAdapter().getItem(position)).getName().equals(name)) {
            position++;
        }
        tapRow(files, position);
        // getNextStartedActivity hands back the intent the tap recorded, but Robolectric does not
        // launch it, so the activity is built by hand and setup() runs create, start and resume.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(COM_RAKTA_WINZIP_UNRAR_MyFileActivity.class, intent).setup().get();
    }

    static ListView list(COM_RAKTA_WINZIP_UNRAR_MyFileActivity activity) {
        return activity.findViewById(R.id.listView1);
    }

    static String title(COM_RAKTA_WINZIP_UNRAR_MyFileActivity activity) {
        // The toolbar title names the current level: the archive at its root, otherwise the folder
        // inside it.
        return ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Waits for the dialog with the given view to be the newest one shown. */
    static Dialog dialogWith(int viewId) {
        // All three checks rerun on each poll, so a dialog that was dismissed, or covered by a
        // newer one without that view, keeps the wait going; each test passes an id only the
        // wanted dialog holds.
        waitUntil(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(viewId) != null);
        return latestDialog();
    }

    @Test
    public void previewBrowsesOpensFilesAndExtracts() throws Exception {
        // The source sits beside output, not in it, so My Files lists only the zip; inner and
        // top.txt become the two root rows checked below.
        File source = folderWith(new File(output.getParentFile(), "src"), "inner/note.txt", "top.txt");
        zipOf(new File(output, "my pack.zip"), new File(source, "inner"), new File(source, "top.txt"));
        COM_RAKTA_WINZIP_UNRAR_MyFileActivity activity = open("my pack.zip");
        // Opening an archive shows a dialog with done right away; it is kept to extract later
        // while browsing still works underneath.
        Dialog ask = dialogWith(R.id.done);
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals("my pack.zip", title(activity));

        // Row 0 is inner, so the folder row comes before top.txt; tapping it steps into the folder
        // and the title follows.
        tapRow(list(activity), 0);
        assertEquals("inner", title(activity));
        assertEquals(1, list(activity).getAdapter().getCount());
        // Tapping a file inside the archive starts a viewer intent instead of entering it, typed
        // text/plain for the .txt name.
        tapRow(list(activity), 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // Back inside the archive climbs one level rather than leaving, bringing back the root
        // title and both rows.
        activity.onBackPressed();
        assertEquals("my pack.zip", title(activity));
        assertEquals(2, list(activity).getAdapter().getCount());

        // Extraction goes next to the archive into a folder named after it without .zip, space
        // kept: my pack.zip gives my pack/top.txt and my pack/inner/note.txt.
        ask.findViewById(R.id.done).performClick();
        waitForToast(activity.getString(R.string.msg_ret_success));
        assertEquals("content of top.txt", Files.readString(new File(output, "my pack/top.txt").toPath()));
        assertEquals("content of inner/note.txt", Files.readString(new File(output, "my pack/inner/note.txt").toPath()));

        // At the archive root onBack finishes the activity instead of climbing.
        activity.onBack(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void folderIsListedAndBackLeaves() throws Exception {
        // Made as b.txt then a.txt, so a.txt in row 0 shows the rows are sorted by name, not kept
        // in creation order.
        folderWith(new File(output, "docs"), "b.txt", "a.txt");
        COM_RAKTA_WINZIP_UNRAR_MyFileActivity activity = open("docs");
        assertEquals("docs", title(activity));
        assertEquals("a.txt", ((COM_RAKTA_WINZIP_UNRAR_Item) list(activity).getAdapter().getItem(0)).getName());
        // A plain folder opened at its top has no level to climb, so one back press finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void corruptArchiveSaysSo() throws Exception {
        // The text matches no archive format, so opening must end in the corrupted toast and the
        // empty view rather than a crash.
        Files.writeString(new File(output, "bad.7z").toPath(), "not an archive");
        COM_RAKTA_WINZIP_UNRAR_MyFileActivity activity = open("bad.7z");
        waitForToast("File might be corrupted");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());

        // A one-entry zip is built in memory only to keep its first 32 bytes: a local header has
        // 30 fixed bytes before the name, so 2 of the 15 name characters survive and no central
        // directory.
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(whole)) {
            zip.putNextEntry(new ZipEntry("a long name.txt"));
        }
        // cut short inside the first entry's name, as a broken download is
        Files.write(new File(output, "cut.zip").toPath(), Arrays.copyOf(whole.toByteArray(), 32));
        // Clears the first case's toasts so that the earlier, identical message cannot satisfy the
        // second wait.
        ShadowToast.reset();
        activity = open("cut.zip");
        waitForToast("File might be corrupted");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void passwordZipAsksUntilRightThenExtracts() throws Exception {
        File source = folderWith(new File(output.getParentFile(), "secret"), "plan.txt");
        // Zips the secret folder into an encrypted secret.zip with password right; true means it
        // was written.
        assertTrue(ZipArchive.zip(source.getPath(), new File(output, "secret.zip").getPath(), "right"));
        COM_RAKTA_WINZIP_UNRAR_MyFileActivity activity = open("secret.zip");
        waitForToast("File is protected");
        Dialog ask = dialogWith(R.id.edit_pass);
        EditText pass = ask.findViewById(R.id.edit_pass);

        // Done with an empty field sets Invalid Password on the field and keeps the dialog without
        // trying the archive.
        ask.findViewById(R.id.done).performClick();
        assertEquals("Invalid Password", pass.getError().toString());
        // pass_img toggles: the first tap shows plain text with the hide icon, the second brings
        // back look_pass.
        ask.findViewById(R.id.pass_img).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType());
        assertEquals(R.drawable.hide_pass, drawableOf(ask.findViewById(R.id.pass_img)));
        ask.findViewById(R.id.pass_img).performClick();
        assertEquals(R.drawable.look_pass, drawableOf(ask.findViewById(R.id.pass_img)));

        // A wrong, non-empty password is tried, fails with a toast and a fresh password dialog, so
        // the next lookup must find the newest dialog.
        pass.setText("wrong");
        ask.findViewById(R.id.done).performClick();
        waitForToast("Password might Invalid");
        Dialog again = dialogWith(R.id.edit_pass);
        ((EditText) again.findViewById(R.id.edit_pass)).setText("right");
        again.findViewById(R.id.done).performClick();
        // The right password lists the archive, one row for plan.txt, and shows the extract
        // dialog, found by mainLay.
        Dialog extract = dialogWith(R.id.mainLay);
        assertEquals(1, list(activity).getAdapter().getCount());

        extract.findViewById(R.id.done).performClick();
        waitForToast("File Extracted");
        assertEquals("content of plan.txt", Files.readString(new File(output, "secret/plan.txt").toPath()));
        tapRow(list(activity), 0);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void nestedZipsAreUnpackedBesideThemselves() throws Exception {
        File work = folderWith(new File(output.getParentFile(), "nest"), "deep.txt");
        File inner = zipOf(new File(work, "inner.zip"), new File(work, "deep.txt"));
        File outer = zipOf(new File(output.getParentFile(), "outer.zip"), inner);
        // An empty docs folder gives My Files a row to open, since rajDhaniSuperFastUnzip is
        // called on an activity instance.
        folderWith(new File(output, "docs"));
        COM_RAKTA_WINZIP_UNRAR_MyFileActivity activity = open("docs");

        File target = new File(output, "unpacked");
        // Unzipping outer.zip keeps inner.zip in target and also unpacks it into a sibling folder
        // named inner.
        assertTrue(activity.rajDhaniSuperFastUnzip(outer.getPath(), target.getPath()));
        assertTrue(new File(target, "inner.zip").isFile());
        assertEquals("content of deep.txt", Files.readString(new File(target, "inner/deep.txt").toPath()));
    }
}
