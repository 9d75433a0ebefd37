/*
 * Tests the My Files tab against the output folder. It checks the empty message, a manual refresh
 * that lists a folder and a file but not a hidden file, and selection by long press and by tap. It
 * then checks sharing through a chooser and deleting through a confirmation dialog. The last test
 * makes sure share and delete with an empty selection only show a toast.
 */
package com.dradaria.winzip.easyrarfileextractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_MyFilesFragment;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;

/** The My Files tab lists, refreshes, selects, shares and deletes the output folder. */
public class MyFilesTest extends AppTestSupport {

    ListView list(COM_RAKTA_WINZIP_UNRAR_MainActivity main) {
        return main.findViewById(R.id.listView);
    }

    @Test
    public void listsRefreshesSelectsSharesAndDeletes() throws Exception {
        COM_RAKTA_WINZIP_UNRAR_MainActivity main = startApp();
        // The output folder starts empty, so the empty message is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());

        folderWith(new File(output, "docs"), "in.txt");
        folderWith(output, "a.txt", ".hidden");
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeToRefresh);
        // The refresh listener is read by reflection and called directly, which runs a refresh
        // without simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // .hidden is expected to be left out, giving two rows, docs and a.txt.
        waitUntil(() -> list(main).getAdapter().getCount() == 2);
        assertEquals("docs", COM_RAKTA_WINZIP_UNRAR_MyFilesFragment.adapter.getItem(0).getName());
        assertEquals(View.GONE, main.findViewById(R.id.tv_empty).getVisibility());

        // A long press on row 0 starts the selection and switches the share icon to its active
        // drawable.
        longPressRow(list(main), 0);
        assertEquals(R.drawable.share_hower, drawableOf(main.mShare));
        View row = tapRow(list(main), 1);
        assertEquals(R.drawable.selected_cnvs, shadowOf(row.findViewById(R.id.ll_main).getBackground()).getCreatedFromResId());
        // Both rows are now in the shared static selection list.
        assertEquals(2, COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.size());

        main.mShare.performClick();
        // The share button starts a chooser, and the send intent is wrapped inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("*/*", send.getType());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        main.mDelete.performClick();
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Deleted successfully..");
        waitUntil(() -> list(main).getAdapter().getCount() == 0);
        // docs still held in.txt, so the delete must remove a non-empty folder.
        assertFalse(new File(output, "docs").exists());
        assertEquals(R.drawable.share, drawableOf(main.mShare));
    }

    @Test
    public void shareAndDeleteWithNothingSelectedOnlyToast() {
        COM_RAKTA_WINZIP_UNRAR_MainActivity main = startApp();
        main.mShare.performClick();
        assertEquals("No zip files are selected to share..", ShadowToast.getTextOfLatestToast());
        main.mDelete.performClick();
        assertEquals("No files are selected to delete..", ShadowToast.getTextOfLatestToast());
        // Neither button starts an activity when nothing is selected.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }
}
