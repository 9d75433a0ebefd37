/*
 * Hosts four pages in a ViewPager and keeps the index of the shown page in the static
 * CURRENT_SELECTED, which the tab icons, toolbar title, toolbar buttons, back handling and zip
 * handling all read. Tab clicks and swipes both end in onPageSelected, which sets the index,
 * resets the selection lists and list views of every other page, and then picks which toolbar
 * buttons show. The toolbar views are public statics so the page fragments and this activity drive
 * the same widgets. Back and zip presses go to static methods of the fragment matching the current
 * index. An adaptive banner ad is sized to the screen width and placed in a container.
 */
package com.dradaria.winzip.easyrarfileextractor;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.dradaria.winzip.easyrarfileextractor.activity.COM_RAKTA_WINZIP_UNRAR_SpalshActivity;
import com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_MusicFragment;
import com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_MyFilesFragment;
import com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_PhotosFragment;
import com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_StorageFragment;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;

import java.util.ArrayList;
import java.util.List;

public class COM_RAKTA_WINZIP_UNRAR_MainActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private COM_RAKTA_WINZIP_UNRAR_Helper helper;
    private Context mContext;
    /**
     * Index of the shown page, 0 to 3, matching the order pages are added in setupViewPager. Being
     * static, it keeps its value after this activity finishes; onCreate reads it for the first
     * icon and title.
     */
    public static int CURRENT_SELECTED;
    private ImageView mMyFile,mStorage,mPhotos,mMusic;
    /**
     * Static so other classes can reach the titles and the toolbar views; each onCreate reassigns
     * them through ui().
     */
    public static String []mTitles;
    public static TextView mTitle;
    AdView adView;
    /**
     * Toolbar buttons whose visibility setActionBarIcons and onPageSelected change; myBackpress
     * reads mBack's visibility to decide between closing and handing the back to a page.
     */
    public static ImageView mShare,mDelete,mZip,mBack;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.com_rakta_winzip_unrar_activity_main);

        // The completion listener is empty, so the banner load below does not wait for
        // initialization to finish.
        MobileAds.initialize(COM_RAKTA_WINZIP_UNRAR_MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        // The ad view is built in code rather than inflated, so loadBanner must give it a size
        // before any load.
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        adContainerView.addView(adView);
        loadBanner();

        // Order matters: ui() calls helper.setTypeface, so helper must exist first, and ui() must
        // find the views before the icon, title and pager calls below use them.
        mContext = this;
        helper = new COM_RAKTA_WINZIP_UNRAR_Helper(mContext);
        // setupViewPager reads indexes 0 to 3, so this array needs at least four entries.
        mTitles = COM_RAKTA_WINZIP_UNRAR_Constant.mTitles;
        ui();
        setupTabIcon(CURRENT_SELECTED);
        mTitle.setText(mTitles[CURRENT_SELECTED]);
        setupViewPager(viewPager);
        myAddOnPageChangeListener();
        tabClickListner();
        setActionBarIcons();
    }
    private void ui()
    {
        viewPager = findViewById(R.id.viewpager);
        mTitle = findViewById(R.id.tv_toolbar_title);
        mMyFile = findViewById(R.id.iv_tab_file);
        mStorage = findViewById(R.id.iv_tab_storage);
        mPhotos = findViewById(R.id.iv_tab_photos);
        mMusic = findViewById(R.id.iv_tab_music);
        mShare = findViewById(R.id.iv_share);
        mDelete = findViewById(R.id.iv_delete);
        mZip = findViewById(R.id.iv_zip);
        mBack = findViewById(R.id.iv_back);

        helper.setTypeface(mTitle,"MRegular.otf");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myBackpress();
            }
        });

        mZip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 0 has no zip branch, so a zip press on the first page does nothing here.
                if(CURRENT_SELECTED==1) {
                    COM_RAKTA_WINZIP_UNRAR_StorageFragment.zipIt(mContext);
                }
                else if(CURRENT_SELECTED==2) {
                   COM_RAKTA_WINZIP_UNRAR_PhotosFragment.zipIt(mContext);
                }
                else if(CURRENT_SELECTED==3) {
                    COM_RAKTA_WINZIP_UNRAR_MusicFragment.zipIt(mContext);
                }
            }
        });
    }
    private void myBackpress() {
        // The back control shows only while a tab is inside a folder; without it the tab is at its
        // root, so the activity closes. Otherwise the back is handed to that tab's fragment.
        if(mBack.getVisibility() != View.VISIBLE) {
            // Resets the index so the next onCreate starts with the first tab's icon and title.
            CURRENT_SELECTED = 0;
            finish();
        }
        else if(CURRENT_SELECTED==1) {
            COM_RAKTA_WINZIP_UNRAR_StorageFragment.onBackPressed(COM_RAKTA_WINZIP_UNRAR_MainActivity.this);
        }
        else if(CURRENT_SELECTED==2) {
            COM_RAKTA_WINZIP_UNRAR_PhotosFragment.onBackPressed(COM_RAKTA_WINZIP_UNRAR_MainActivity.this);
        }
        else if(CURRENT_SELECTED==3) {
            COM_RAKTA_WINZIP_UNRAR_MusicFragment.onBackPressed(COM_RAKTA_WINZIP_UNRAR_MainActivity.this);
        }
    }
    /**
     * Shows the "_hower" drawable for the selected tab and the plain drawable for the other three;
     * for example position 2 highlights only photos. A position outside 0 to 3 leaves all icons as
     * they were.
     */
    private void setupTabIcon(int position) {
        if (position == 0) {
            mMyFile.setImageResource(R.drawable.my_folder_hower);
            mStorage.setImageResource(R.drawable.storage);
            mPhotos.setImageResource(R.drawable.photos);
            mMusic.setImageResource(R.drawable.music);
        } else if (position == 1) {
            mMyFile.setImageResource(R.drawable.my_folder);
            mStorage.setImageResource(R.drawable.storage_hower);
            mPhotos.setImageResource(R.drawable.photos);
            mMusic.setImageResource(R.drawable.music);
        } else if (position == 2) {
            mMyFile.setImageResource(R.drawable.my_folder);
            mStorage.setImageResource(R.drawable.storage);
            mPhotos.setImageResource(R.drawable.photos_hower);
            mMusic.setImageResource(R.drawable.music);
        } else if (position == 3) {
            mMyFile.setImageResource(R.drawable.my_folder);
            mStorage.setImageResource(R.drawable.storage);
            mPhotos.setImageResource(R.drawable.photos);
            mMusic.setImageResource(R.drawable.music_hower);
        }
    }
    /**
     * Each tab sets the index and icons, then moves the pager; when the page actually changes,
     * onPageSelected runs and repeats the icon update along with the title and reset work.
     */
    private void tabClickListner() {
        mMyFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CURRENT_SELECTED=0;
                setupTabIcon(CURRENT_SELECTED);
                viewPager.setCurrentItem(CURRENT_SELECTED);
            }
        });
        mStorage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CURRENT_SELECTED=1;
                setupTabIcon(CURRENT_SELECTED);
                viewPager.setCurrentItem(CURRENT_SELECTED);
            }
        });
        mPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CURRENT_SELECTED=2;
                setupTabIcon(CURRENT_SELECTED);
                viewPager.setCurrentItem(CURRENT_SELECTED);
            }
        });
        mMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CURRENT_SELECTED=3;
                setupTabIcon(CURRENT_SELECTED);
                viewPager.setCurrentItem(CURRENT_SELECTED);
            }
        });
    }
    /**
     * The order of addFragment calls fixes the index mapping used everywhere else: 0 my files, 1
     * storage, 2 photos, 3 music.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new COM_RAKTA_WINZIP_UNRAR_MyFilesFragment(), mTitles[0]);
        adapter.addFragment(new COM_RAKTA_WINZIP_UNRAR_StorageFragment(), mTitles[1]);
        adapter.addFragment(new COM_RAKTA_WINZIP_UNRAR_PhotosFragment(), mTitles[2]);
        adapter.addFragment(new COM_RAKTA_WINZIP_UNRAR_MusicFragment(), mTitles[3]);
        viewPager.setAdapter(adapter);
    }

    private void myAddOnPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CURRENT_SELECTED = position;
                mTitle.setText(mTitles[CURRENT_SELECTED]);
                setupTabIcon(CURRENT_SELECTED);
                // Leaving page 0 empties zip_list, refreshes that page's list and restores the
                // share and delete drawables.
                if(!(CURRENT_SELECTED==0)) {
                    COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.clear();
                    COM_RAKTA_WINZIP_UNRAR_MyFilesFragment.adapter.notifyDataSetChanged();
                    mShare.setImageResource(R.drawable.share);
                    mDelete.setImageResource(R.drawable.delete);
                }
                // Leaving page 1 empties listForZip, shows the first list again and hides the
                // second list and the empty-text view. This block has no try, unlike the photos
                // and music blocks.
                if(!(CURRENT_SELECTED==1)) {
                    COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.clear();
                    COM_RAKTA_WINZIP_UNRAR_StorageFragment.listView.setVisibility(View.VISIBLE);
                    COM_RAKTA_WINZIP_UNRAR_StorageFragment.mListView.setVisibility(View.GONE);
                    COM_RAKTA_WINZIP_UNRAR_StorageFragment.tv_empty.setVisibility(View.GONE);
                    COM_RAKTA_WINZIP_UNRAR_StorageFragment.adapter.notifyDataSetChanged();
                    mZip.setVisibility(View.GONE);
                    mBack.setVisibility(View.GONE);
                }
                // Inside the try, an exception stops the rest of this block, so later steps such
                // as hiding mZip and mBack are skipped, and the page change carries on with the
                // next block.
                if(!(CURRENT_SELECTED==2)) {
                    try {
                        COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.clear();
                        COM_RAKTA_WINZIP_UNRAR_PhotosFragment.mListView.setVisibility(View.VISIBLE);
                        COM_RAKTA_WINZIP_UNRAR_PhotosFragment.mListView1.setVisibility(View.GONE);
                        COM_RAKTA_WINZIP_UNRAR_PhotosFragment.tv_empty.setVisibility(View.GONE);
                        COM_RAKTA_WINZIP_UNRAR_PhotosFragment.adapter.notifyDataSetChanged();
                        COM_RAKTA_WINZIP_UNRAR_PhotosFragment.photoAdapter.notifyDataSetChanged();
                        mZip.setVisibility(View.GONE);
                        mBack.setVisibility(View.GONE);
                    }catch (Exception e){}
                }
                if(!(CURRENT_SELECTED==3)) {
                    try {
                        COM_RAKTA_WINZIP_UNRAR_MusicFragment.mListView.setVisibility(View.VISIBLE);
                        COM_RAKTA_WINZIP_UNRAR_MusicFragment.mListView1.setVisibility(View.GONE);
                        COM_RAKTA_WINZIP_UNRAR_MusicFragment.tv_empty.setVisibility(View.GONE);
                        COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.clear();
                        mZip.setVisibility(View.GONE);
                        mBack.setVisibility(View.GONE);
                        COM_RAKTA_WINZIP_UNRAR_MusicFragment.adapter.notifyDataSetChanged();
                        COM_RAKTA_WINZIP_UNRAR_MusicFragment.musicAdapter.notifyDataSetChanged();
                    }catch (Exception e){}
                }
                // Runs after the resets so the zip icon starts unselected, and setActionBarIcons
                // then decides visibility for the new page, overriding the GONE set by the blocks
                // above.
                mZip.setImageResource(R.drawable.zip_unselect);
                setActionBarIcons();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
    }

    /**
     * Page 0 shows share and delete, page 1 shows none of the three, and any other index shows
     * only zip.
     */
    private void setActionBarIcons() {
        if(CURRENT_SELECTED==0){
            mShare.setVisibility(View.VISIBLE);
            mDelete.setVisibility(View.VISIBLE);
            mZip.setVisibility(View.GONE);
        }else if (CURRENT_SELECTED==1) {
            mShare.setVisibility(View.GONE);
            mDelete.setVisibility(View.GONE);
            mZip.setVisibility(View.GONE);
        }else {
            mShare.setVisibility(View.GONE);
            mDelete.setVisibility(View.GONE);
            mZip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adapter for the viewpager using FragmentPagerAdapter
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments and titles are kept in parallel lists, one entry per addFragment call, so the
         * same index addresses both.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when its fragment manager holds no
            // fragment yet for that position, so the instance returned here may not be the one on
            // screen after a restore.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same path as the toolbar back button.
        myBackpress();
    }

    private void loadBanner() {
        // The size is set whether or not a request is made; a request is loaded only when
        // isfromplay on the splash activity is true, and ConsentSDK builds it.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        if (COM_RAKTA_WINZIP_UNRAR_SpalshActivity.isfromplay) {
            AdRequest adRequest = ConsentSDK.getAdRequest(this);
            adView.loadAd(adRequest);
        }
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Width in density-independent pixels, truncated; for example 1080 px at density 2.75
        // gives 392.7, so adWidth is 392.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
