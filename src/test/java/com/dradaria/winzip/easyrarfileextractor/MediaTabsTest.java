/*
 * Tests the Photos and Music tabs against folders made under the device root. Photos: open a
 * folder from the main grid, select a picture, save it as a tar or a password zip through the save
 * dialog, or zip it plainly from the menu, then go back to the grid. Music: open a folder, select
 * songs, zip them, climb back out of a subfolder, and see an empty message for a folder with no
 * songs. Each zip attempt is paired with the toast that reports its outcome.
 */
package com.dradaria.winzip.easyrarfileextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_MusicFragment;
import com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_PhotosFragment;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;

import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/** The Photos and Music tabs open folders, select and zip. */
public class MediaTabsTest extends AppTestSupport {
    /**
     * Kept in a field because openPhotoFolder creates the activity and the tests use it
     * afterwards.
     */
    COM_RAKTA_WINZIP_UNRAR_MainActivity main;

    /** Starts the app on the Photos tab and taps the named folder of the main grid. */
    GridView openPhotoFolder(String name) {
        main = startApp();
        main.findViewById(R.id.iv_tab_photos).performClick();
        GridView grid = COM_RAKTA_WINZIP_UNRAR_PhotosFragment.mListView;
        // The grid fills in the background, so the test waits for both the adapter and the named
        // folder to appear.
        waitUntil(() -> grid.getAdapter() != null && rowNamed(grid, name) >= 0);
        // The click goes to the cell view itself, not to the grid's item listener, so the cell
        // must carry its own click handler.
        grid.getAdapter().getView(rowNamed(grid, name), null, grid).performClick();
        // The title changing to the folder name marks that the folder's pictures have loaded.
        waitUntil(() -> main.mTitle.getText().toString().equals(name));
        return COM_RAKTA_WINZIP_UNRAR_PhotosFragment.mListView1;
    }

    @Test
    public void photoFolderSelectsZipsAsTarAndGoesBack() throws Exception {
        deviceFolder("TestPics", "a.png", "b.jpg", "notes.txt");
        GridView pictures = openPhotoFolder("TestPics");
        // Only a.png and b.jpg are expected, so notes.txt must not be listed.
        assertEquals(2, pictures.getAdapter().getCount());
        assertEquals(View.VISIBLE, main.mBack.getVisibility());
        pictures.getAdapter().getView(0, null, pictures).performClick();
        assertEquals(R.drawable.zip_selected, drawableOf(main.mZip));

        saveDialog("pics", R.id.lay_tar, null);
        waitForToast(main.getString(R.string.msg_ret_success));
        // The tar's first entry is a.png with no folder prefix.
        try (TarArchiveInputStream tar = new TarArchiveInputStream(new FileInputStream(new File(output, "pics.tar")))) {
            assertEquals("a.png", tar.getNextEntry().getName());
        }
        // After a successful save the zip icon goes back to unselected, so the selection is
        // expected to be cleared.
        assertEquals(R.drawable.zip_unselect, drawableOf(main.mZip));
        pictures.getAdapter().getView(0, null, pictures).performClick();
        // The picture is selected again, then saved as a zip with password pw. This path reports a
        // different toast from the tar path.
        saveDialog("locked", R.id.lay_zip, "pw");
        waitForToast("Compress Done");
        assertTrue(new net.lingala.zip4j.ZipFile(new File(output, "locked.zip")).isEncrypted());

        // Back leaves the folder and shows the main grid with the Photos title again.
        main.onBackPressed();
        assertEquals("Photos", main.mTitle.getText().toString());
        assertEquals(View.VISIBLE, COM_RAKTA_WINZIP_UNRAR_PhotosFragment.mListView.getVisibility());
    }

    @Test
    public void photosMenuItemZipsTheSelectionPlainly() throws Exception {
        File folder = deviceFolder("TestPics", "a.png");
        GridView pictures = openPhotoFolder("TestPics");
        assertNotNull(main.getSupportActionBar());
        Toolbar bar = main.findViewById(androidx.appcompat.R.id.action_bar);
        // With nothing selected, the menu item is expected to give only the toast.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.add_item, 0));
        assertEquals("please select at least single file", ShadowToast.getTextOfLatestToast());
        pictures.getAdapter().getView(0, null, pictures).performClick();
        assertTrue(bar.getMenu().performIdentifierAction(R.id.add_item, 0));
        typeName("plain");
        waitForToast("Zipping Completed");
        assertTrue(zipNames(new File(output, "plain.zip")).contains("a.png"));
        pictures.getAdapter().getView(0, null, pictures).performClick();
        // The file is removed while it is still selected, so the next zip must report failure.
        new File(folder, "a.png").delete();
        assertTrue(bar.getMenu().performIdentifierAction(R.id.add_item, 0));
        typeName("broken");
        waitForToast("Compress Fail");
    }

    @Test
    public void musicFolderSelectsSongsZipsAndClimbsBack() throws Exception {
        // s1.mp3 sits at the top of Music and s2.mp3 in its album subfolder. Silent holds only a
        // picture, so it has no songs.
        File music = deviceFolder("Music", "s1.mp3", "album/s2.mp3", "cover.png");
        deviceFolder("Silent", "cover.png");
        main = startApp();
        main.findViewById(R.id.iv_tab_music).performClick();
        ListView folders = COM_RAKTA_WINZIP_UNRAR_MusicFragment.mListView;
        waitUntil(() -> folders.getAdapter() != null && rowNamed(folders, "Music") >= 0);
        tapRow(folders, rowNamed(folders, "Music"));
        ListView songs = COM_RAKTA_WINZIP_UNRAR_MusicFragment.mListView1;
        waitUntil(() -> songs.getAdapter() != null);
        // The test expects two rows, s1.mp3 and the album folder, with cover.png left out.
        assertEquals(2, songs.getAdapter().getCount());
        main.mZip.performClick();
        assertEquals("No files are selected to compress..", ShadowToast.getTextOfLatestToast());

        tapRow(songs, rowNamed(songs, "s1.mp3"));
        assertEquals(R.drawable.zip_selected, drawableOf(main.mZip));
        // A fresh row is built after the tap. The selected background must therefore come from
        // state the adapter keeps, not from the tapped view.
        View row = songs.getAdapter().getView(rowNamed(songs, "s1.mp3"), null, songs);
        assertEquals(R.drawable.selected_cnvs, shadowOf(row.findViewById(R.id.ll_main).getBackground()).getCreatedFromResId());
        main.mZip.performClick();
        typeName("songs");
        waitForToast("Zipping Completed");
        assertTrue(zipNames(new File(output, "songs.zip")).contains("s1.mp3"));
        // s1.mp3 is tapped again before each later attempt so that it is in the selection when zip
        // is pressed.
        tapRow(songs, rowNamed(songs, "s1.mp3"));
        main.mZip.performClick();
        typeName("songs");
        waitForToast("Name Already Exist");
        tapRow(songs, rowNamed(songs, "s1.mp3"));
        // The song is deleted while selected, so the next zip reports failure.
        new File(music, "s1.mp3").delete();
        main.mZip.performClick();
        typeName("broken");
        waitForToast("Compress Fail");

        tapRow(songs, rowNamed(songs, "album"));
        waitUntil(() -> main.mTitle.getText().toString().equals("album"));
        main.onBackPressed();
        waitUntil(() -> main.mTitle.getText().toString().equals("Music"));
        // A second back at the folder list keeps the app open, and the selection list is expected
        // to be empty by then.
        main.onBackPressed();
        assertEquals("Music", main.mTitle.getText().toString());
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertFalse(main.isFinishing());
        assertTrue(COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.isEmpty());

        tapRow(folders, rowNamed(folders, "Silent"));
        // Opening a folder with no songs shows the empty message. The back button then restores
        // the folder list and hides the message.
        waitUntil(() -> COM_RAKTA_WINZIP_UNRAR_MusicFragment.tv_empty.getVisibility() == View.VISIBLE);
        main.mBack.performClick();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(View.GONE, COM_RAKTA_WINZIP_UNRAR_MusicFragment.tv_empty.getVisibility());
    }
}
