/*
 * Runs each chooser screen on a folder named pick, with one file already placed in the matching
 * static selection list. zipAndBrowse holds the checks both screens share. It tries four zip
 * attempts against four expected toasts, then opens the sub folder and backs out twice. Each test
 * then opens picked.zip in the output folder and checks that it holds only the selected file, at
 * the top level.
 */
package com.dradaria.winzip.easyrarfileextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.dradaria.winzip.easyrarfileextractor.activity.COM_RAKTA_WINZIP_UNRAR_FileChooserActivity;
import com.dradaria.winzip.easyrarfileextractor.activity.COM_RAKTA_WINZIP_UNRAR_MusicChooseActivity;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The two chooser screens, started by intent, browse and zip the selection. */
public class ChooserActivitiesTest extends AppTestSupport {

    /**
     * Zips the selection under an empty, a new and a taken name, then once more after the picked
     * file is gone; then browses into sub and out.
     */
    void zipAndBrowse(Class<? extends Activity> screen, String song, File picked) {
        // The screen is started by an explicit intent with no extras, so it reads its root and
        // selection from the static constants set by the test.
        Activity activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        TextView title = activity.findViewById(R.id.toolbar_title);
        // The toolbar title shows the current folder's name, here the root folder pick.
        assertEquals("pick", title.getText().toString());
        activity.findViewById(R.id.icon_zip).performClick();
        // An empty name only gives a toast and writes no archive.
        typeName("");
        assertEquals("please write something", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.icon_zip).performClick();
        typeName("picked");
        waitForToast("Zipping Completed");
        activity.findViewById(R.id.icon_zip).performClick();
        typeName("picked");
        waitForToast("Name Already Exist");
        // The path stays in the selection list after its file is deleted, so the next zip finds
        // nothing to read and must report failure.
        picked.delete();
        activity.findViewById(R.id.icon_zip).performClick();
        typeName("broken");
        waitForToast("Compress Fail");

        tapRow(list, rowNamed(list, "sub"));
        assertEquals("sub", title.getText().toString());
        // The test expects row 0 of sub to be the given name. For the music screen that is b.mp3,
        // even though x.txt sits beside it.
        assertEquals(song, ((COM_RAKTA_WINZIP_UNRAR_Item) list.getAdapter().getItem(0)).getName());
        activity.onBackPressed();
        assertEquals("pick", title.getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserZipsListForZip() throws Exception {
        File root = folderWith(new File(Environment.getExternalStorageDirectory(), "pick"), "sub/x.txt", "a.txt");
        // The root is set through the static path before the screen starts, because the screen
        // reads it on creation.
        COM_RAKTA_WINZIP_UNRAR_Constant.path = root.getPath();
        COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.add(new File(root, "a.txt").getPath());
        zipAndBrowse(COM_RAKTA_WINZIP_UNRAR_FileChooserActivity.class, "x.txt", new File(root, "a.txt"));
        // The entry is a.txt and not pick/a.txt, so the archive keeps only file names.
        assertEquals("[a.txt]", zipNames(new File(output, "picked.zip")).toString());
    }

    @Test
    public void musicChooserZipsMusicForZip() throws Exception {
        File root = folderWith(new File(Environment.getExternalStorageDirectory(), "pick"), "sub/b.mp3", "sub/x.txt", "a.mp3");
        COM_RAKTA_WINZIP_UNRAR_Constant.musicPath = root.getPath();
        COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.add(new File(root, "a.mp3").getPath());
        zipAndBrowse(COM_RAKTA_WINZIP_UNRAR_MusicChooseActivity.class, "b.mp3", new File(root, "a.mp3"));
        assertEquals("[a.mp3]", zipNames(new File(output, "picked.zip")).toString());
    }
}
