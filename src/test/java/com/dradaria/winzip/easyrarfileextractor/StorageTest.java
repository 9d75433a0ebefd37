/*
 * Exercises the Storage tab through the fragment's static list views and adapter and the main
 * activity's title, back and zip views. openFolder switches tabs, opens the first volume and then
 * the named folder under external storage; tests then select rows by long press and tap.
 * COM_RAKTA_WINZIP_UNRAR_Constant.listForZip holds the selected paths as strings and is shared
 * static state, emptied after a back press and after a finished compress. Archives made through
 * the save dialog or the name prompt are read back with commons-compress, zip4j and ZipArchive to
 * check entries and content.
 */
package com.dradaria.winzip.easyrarfileextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_StorageFragment;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.ZipArchive;

import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The Storage tab browses a volume, selects, and compresses through the save dialog or the plain name dialog. */
public class StorageTest extends AppTestSupport {
    /**
     * Kept so the tests can reach the title, zip and back views of the activity openFolder
     * started.
     */
    COM_RAKTA_WINZIP_UNRAR_MainActivity main;

    /** Starts the app on the Storage tab, opens the first volume and the named folder in it. */
    ListView openFolder(String name) {
        main = startApp();
        main.findViewById(R.id.iv_tab_storage).performClick();
        // listView (volumes), mListView (files) and adapter are statics of the fragment, so they
        // are read from the class rather than an instance.
        ListView volumes = COM_RAKTA_WINZIP_UNRAR_StorageFragment.listView;
        // Row 0 must be internal storage, because every fixture is made under
        // getExternalStorageDirectory.
        assertEquals("Internal Storage", COM_RAKTA_WINZIP_UNRAR_StorageFragment.adapter.getItem(0).getDisplayName());
        tapRow(volumes, 0);
        ListView files = COM_RAKTA_WINZIP_UNRAR_StorageFragment.mListView;
        // File rows appear only after the volume tap, so this waits for an adapter and the named
        // row; the volume list is hidden by then.
        waitUntil(() -> files.getAdapter() != null && rowNamed(files, name) >= 0);
        assertEquals(View.GONE, volumes.getVisibility());
        tapRow(files, rowNamed(files, name));
        // The title switching to the folder name marks that the folder is open.
        waitUntil(() -> main.mTitle.getText().toString().equals(name));
        return files;
    }

    @Test
    public void browsesSelectsAndClimbsBack() throws Exception {
        folderWith(new File(Environment.getExternalStorageDirectory(), "box"), "sub/x.txt", "a.txt", "b.txt");
        ListView files = openFolder("box");
        // box holds sub, a.txt and b.txt, so three rows.
        waitUntil(() -> files.getAdapter().getCount() == 3);
        tapRow(files, rowNamed(files, "sub"));
        waitUntil(() -> main.mTitle.getText().toString().equals("sub"));
        // A long press in sub selects x.txt and switches the zip icon to zip_selected.
        longPressRow(files, 0);
        assertEquals(R.drawable.zip_selected, drawableOf(main.mZip));

        // Going back from sub to box clears the selection.
        main.onBackPressed();
        waitUntil(() -> main.mTitle.getText().toString().equals("box"));
        assertTrue(COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.isEmpty());
        // Once one row is long-pressed, taps toggle selection instead of opening: a.txt in, sub
        // in, a.txt out, leaving only the sub path.
        longPressRow(files, rowNamed(files, "a.txt"));
        tapRow(files, rowNamed(files, "sub"));
        tapRow(files, rowNamed(files, "a.txt"));
        assertEquals(1, COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.size());
        assertTrue(COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.get(0).endsWith("sub"));

        // Back climbs from box to the storage root, titled with that directory's name, then to the
        // volume list titled Storage with back hidden.
        main.onBackPressed();
        waitUntil(() -> main.mTitle.getText().toString().equals(Environment.getExternalStorageDirectory().getName()));
        main.onBackPressed();
        assertEquals("Storage", main.mTitle.getText().toString());
        assertEquals(View.VISIBLE, COM_RAKTA_WINZIP_UNRAR_StorageFragment.listView.getVisibility());
        assertEquals(View.GONE, main.mBack.getVisibility());
    }

    @Test
    public void compressesSelectionAs7zAndPasswordZip() throws Exception {
        folderWith(new File(Environment.getExternalStorageDirectory(), "box"), "sub/x.txt", "a.txt");
        ListView files = openFolder("box");
        // With nothing selected, the zip button only shows a toast.
        main.mZip.performClick();
        assertEquals("No files are selected to compress..", ShadowToast.getTextOfLatestToast());
        longPressRow(files, rowNamed(files, "sub"));
        tapRow(files, rowNamed(files, "a.txt"));

        saveDialog("bundle", R.id.lay_z7, null);
        waitForToast(main.getString(R.string.msg_ret_success));
        // The entries come out as a.txt, sub, sub/x.txt: a selected folder is stored under its own
        // name with its contents, and the archive is written to output, not box.
        try (SevenZFile archive = SevenZFile.builder().setFile(new File(output, "bundle.7z")).get()) {
            assertEquals("a.txt", archive.getNextEntry().getName());
            assertEquals("sub", archive.getNextEntry().getName());
            assertEquals("sub/x.txt", archive.getNextEntry().getName());
        }
        // A finished compress empties the selection, so the next archive starts from a new long
        // press.
        assertTrue(COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.isEmpty());

        longPressRow(files, rowNamed(files, "a.txt"));
        saveDialog("locked", R.id.lay_zip, "pw");
        waitForToast("Compress Done");
        // zip4j confirms locked.zip is encrypted, and ZipArchive.unzip with pw restores a.txt at
        // the archive root.
        assertTrue(new net.lingala.zip4j.ZipFile(new File(output, "locked.zip")).isEncrypted());
        File unlocked = new File(output, "unlocked");
        assertTrue(new ZipArchive().unzip(new File(output, "locked.zip").getPath(), unlocked.getPath(), "pw"));
        assertEquals("content of a.txt", Files.readString(new File(unlocked, "a.txt").toPath()));
    }

    @Test
    public void saveDialogRefusesBadNamesAndEmptyPassword() throws Exception {
        folderWith(new File(Environment.getExternalStorageDirectory(), "box"), "a.txt");
        // taken.zip makes that name clash; after three refused tries output still holds only this
        // file, so nothing was written.
        folderWith(output, "taken.zip");
        ListView files = openFolder("box");
        longPressRow(files, 0);

        Dialog dialog = saveDialog(" ", R.id.lay_zip, null);
        assertEquals("Invalid Name", ((EditText) dialog.findViewById(R.id.zip_name)).getError().toString());
        dialog = saveDialog("taken", R.id.lay_zip, null);
        assertEquals("Name Exist", ((EditText) dialog.findViewById(R.id.zip_name)).getError().toString());
        // A new name with an empty password is refused on the password field and the dialog stays
        // open.
        dialog = saveDialog("fresh", R.id.lay_zip, "");
        assertEquals("Invalid Password", ((EditText) dialog.findViewById(R.id.edit_pass)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(1, output.list().length);
    }

    @Test
    public void plainNameFlowZipsTheSelection() throws Exception {
        File box = folderWith(new File(Environment.getExternalStorageDirectory(), "box"), "a.txt");
        ListView files = openFolder("box");
        longPressRow(files, 0);
        // getInputName is called on the class and raises the name prompt; an empty name gives a
        // toast and no zip.
        COM_RAKTA_WINZIP_UNRAR_StorageFragment.getInputName();
        typeName("");
        assertEquals("please write something", ShadowToast.getTextOfLatestToast());
        COM_RAKTA_WINZIP_UNRAR_StorageFragment.getInputName();
        typeName("plain");
        waitForToast("Zipping Completed");
        // The zip lands in output as plain.zip with a.txt inside.
        assertTrue(zipNames(new File(output, "plain.zip")).contains("a.txt"));

        longPressRow(files, 0);
        COM_RAKTA_WINZIP_UNRAR_StorageFragment.getInputName();
        // plain.zip now exists, so the same name is refused.
        typeName("plain");
        waitForToast("Name Already Exist");

        // a picked file that is gone by the time it is zipped
        longPressRow(files, 0);
        // Deleted after selection but before the name is typed, so the stored path is stale and
        // zipping fails.
        new File(box, "a.txt").delete();
        COM_RAKTA_WINZIP_UNRAR_StorageFragment.getInputName();
        typeName("broken");
        waitForToast("Compress Fail");
    }
}
