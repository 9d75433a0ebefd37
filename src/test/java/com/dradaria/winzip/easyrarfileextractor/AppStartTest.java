/*
 * Drives the launcher and the main screen under Robolectric. The first test follows the permission
 * flow. Robolectric records the request as a started activity, and the main screen must start
 * exactly once, only after the grant. A second launch then goes straight to the main screen,
 * because the grant is kept on the application. The second test checks the first file row, the
 * layout at 720 by 1280 pixels, and how the title, the share and zip buttons and the tab icons
 * follow taps and swipes.
 */
package com.dradaria.winzip.easyrarfileextractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dradaria.winzip.easyrarfileextractor.activity.COM_RAKTA_WINZIP_UNRAR_SpalshActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher asks for storage, then opens the main screen, whose tabs switch by icon and by swipe. */
public class AppStartTest extends AppTestSupport {

    @Test
    public void launcherAsksForStorageBeforeTheMainScreen() {
        COM_RAKTA_WINZIP_UNRAR_SpalshActivity splash = Robolectric.buildActivity(COM_RAKTA_WINZIP_UNRAR_SpalshActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // The request shows up as the system permission screen, and the launcher stays open while
        // it waits for the answer.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).peekNextStartedActivity().getAction());
        assertFalse(splash.isFinishing());

        grantAsked(splash);
        assertEquals(COM_RAKTA_WINZIP_UNRAR_MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // A second poll returns null only if nothing else was started after the answer.
        assertNull("the main screen opens once, only after the answer", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // The grant was given on the application, so a fresh launcher finds it already held.
        COM_RAKTA_WINZIP_UNRAR_SpalshActivity again = Robolectric.buildActivity(COM_RAKTA_WINZIP_UNRAR_SpalshActivity.class).setup().get();
        assertNull("granted: nothing asked again", shadowOf(again).getLastRequestedPermission());
        assertEquals(COM_RAKTA_WINZIP_UNRAR_MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherOpensTabsThatFollowIconsAndSwipes() throws Exception {
        // The file holds "content of readme.txt", which is 11 plus 10 characters. That is why the
        // size column is expected to begin with "21 B ".
        folderWith(output, "readme.txt");
        COM_RAKTA_WINZIP_UNRAR_MainActivity main = startApp();
        ListView files = main.findViewById(R.id.listView);
        waitUntil(() -> files.getAdapter().getCount() == 1);
        System.out.println("Screen: " + main.mTitle.getText() + "; tabs: " + String.join(", ", main.mTitles));
        View row = files.getAdapter().getView(0, null, files);
        System.out.println("First list: " + ((TextView) row.findViewById(R.id.TextView01)).getText()
                + " | " + ((TextView) row.findViewById(R.id.TextView02)).getText());
        assertTrue(((TextView) row.findViewById(R.id.TextView02)).getText().toString().startsWith("21 B "));
        View screen = main.getWindow().getDecorView();
        // Forces a real layout pass at 720 by 1280 so the list gets a measurable height.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        assertTrue("the empty ad banner leaves the list room", files.getHeight() > 600);
        assertFalse(COM_RAKTA_WINZIP_UNRAR_SpalshActivity.isfromplay);
        assertEquals("My Files", main.mTitle.getText().toString());
        assertEquals(View.VISIBLE, main.mShare.getVisibility());
        assertEquals(View.GONE, main.mZip.getVisibility());
        ViewPager pager = main.findViewById(R.id.viewpager);

        main.findViewById(R.id.iv_tab_storage).performClick();
        // The storage icon selects page 1 of the pager, and the other tab state is expected to
        // follow the pager.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Storage", main.mTitle.getText().toString());
        assertEquals(View.GONE, main.mShare.getVisibility());
        assertEquals(R.drawable.storage_hower, drawableOf(main.findViewById(R.id.iv_tab_storage)));

        // Swiping is simulated by moving the pager directly to page 3. The title and icons must
        // still update, which shows they follow page changes and not only icon taps.
        pager.setCurrentItem(3);
        assertEquals("Music", main.mTitle.getText().toString());
        assertEquals(View.VISIBLE, main.mZip.getVisibility());
        assertEquals(R.drawable.music_hower, drawableOf(main.findViewById(R.id.iv_tab_music)));
        assertEquals(R.drawable.storage, drawableOf(main.findViewById(R.id.iv_tab_storage)));

        // Back on the first tab is expected to close the screen and leave the shared selected
        // index at 0.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(0, COM_RAKTA_WINZIP_UNRAR_MainActivity.CURRENT_SELECTED);
    }
}
