/*
 * Runs the music tab with two list views over shared static fields. onCreateView fills the main
 * list from the storage root. A folder tap there stores its path in musicPath and calls
 * setSubList, which hides the main list and loads that folder into the second list. In the sub
 * list, folder taps descend and song taps toggle paths in musicForZip. onBackPressed climbs toward
 * the opened folder and then restores the main list. zipIt asks for a name and hands it to
 * CompressFiles. Every load goes through fill and LoadFileTask.
 */
package com.dradaria.winzip.easyrarfileextractor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dradaria.winzip.easyrarfileextractor.COM_RAKTA_WINZIP_UNRAR_MainActivity;
import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter;
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_MusicAdapter;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * The music tab, built like the photos tab: the main list shows folders and music files under the
 * storage root; a folder opens in the sub list, where taps pick songs into Constant.musicForZip.
 * State is static so the main activity's static calls reach it.
 */
public class COM_RAKTA_WINZIP_UNRAR_MusicFragment extends Fragment {
    /**
     * These point at the views and adapters of the latest onCreateView, so calls made before it
     * runs find them null.
     */
    public static ProgressBar progressBar;
    public static COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter adapter;
    public static COM_RAKTA_WINZIP_UNRAR_MusicAdapter musicAdapter;
    public static Context mContext;
    public static COM_RAKTA_WINZIP_UNRAR_Helper helper;
    public static ListView mListView;
    public static ListView mListView1;
    public static TextView tv_empty;
    /**
     * parentDir is the folder opened from the main list and the top of the sub list. currParentDir
     * is the parent of the last non-top folder loaded, and back climbs to it.
     */
    public static File parentDir;
    public static File currParentDir;
    /**
     * currDir is the folder currently shown in the sub list.
     */
    public static File currDir;

    /**
     * Does not show the name dialog when nothing is picked, so this path never starts
     * CompressFiles with an empty selection.
     */
    public static void zipIt(Context context) {
        if (COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.size() > 0) {
            getInputName();
        } else {
            Toast.makeText(context, "No files are selected to compress..", Toast.LENGTH_SHORT).show();
        }
    }

    public static void fill(File f, boolean is_main) {
        // Each call starts a new task; plain execute runs tasks one after another, so loads finish
        // in the order they were requested.
        new LoadFileTask(f, is_main).execute();
    }

    /**
     * Below the opened folder it climbs one level; at it the main list and the tab's title come
     * back. Either way the selection is dropped.
     */
    public static void onBackPressed(COM_RAKTA_WINZIP_UNRAR_MainActivity activity) {
        // Trace with parentDir /Music and currDir /Music/A/B. Loading B set currParentDir to
        // /Music/A, so back shows A. Loading A then sets currParentDir to /Music, so the next back
        // shows /Music. A load of the top folder leaves currParentDir unchanged, so the back after
        // that returns to the main list.
        if (!currDir.equals(parentDir)) {
            currDir = currParentDir;
            fill(currParentDir, false);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mListView1.setVisibility(View.GONE);
            tv_empty.setVisibility(View.GONE);
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mBack.setVisibility(View.GONE);
            // The title is reset from the tab titles at the current tab index, because sub-list
            // loads replace it with the folder name.
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitle.setText(COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitles[COM_RAKTA_WINZIP_UNRAR_MainActivity.CURRENT_SELECTED]);
        }
        // The selection is cleared on every back, because the picked paths belong to the folder
        // being left.
        COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.clear();
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
    }

    /**
     * Reads musicPath, so callers must set it first. It resets both parentDir and currDir to that
     * folder, which becomes the point where back returns to the main list.
     */
    static void setSubList() {
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setVisibility(View.VISIBLE);
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mBack.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListView1.setVisibility(View.VISIBLE);
        parentDir = new File(COM_RAKTA_WINZIP_UNRAR_Constant.musicPath);
        currDir = parentDir;
        fill(parentDir, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_rakta_winzip_unrar_fragment_storage, container, false);
        mContext = getActivity();
        helper = new COM_RAKTA_WINZIP_UNRAR_Helper(mContext);
        mListView = view.findViewById(R.id.listView);
        mListView1 = view.findViewById(R.id.listView1);
        tv_empty = view.findViewById(R.id.tv_empty);
        progressBar = view.findViewById(R.id.progressBar);
        helper.setTypeface(tv_empty, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);
        // The same root as the photos tab.
        parentDir = new File("/storage/emulated/0/");
        currDir = parentDir;
        // true routes the result to the main list's adapter. The sub list is filled only through
        // setSubList and the sub list's own taps.
        fill(parentDir, true);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                COM_RAKTA_WINZIP_UNRAR_Item item = adapter.getItem(position);
                // Files tapped in the main list get no action; only folders open.
                if (item.isDirectory()) {
                    COM_RAKTA_WINZIP_UNRAR_Constant.musicPath = item.getPath();
                    setSubList();
                }
            }
        });
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                COM_RAKTA_WINZIP_UNRAR_Item item = musicAdapter.getItem(position);
                ArrayList<String> selection = COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip;
                if (item.isDirectory()) {
                    currDir = new File(item.getPath());
                    fill(currDir, false);
                    // Opening a subfolder drops the selection, so picks from the folder being left
                    // are not carried into the next one.
                    selection.clear();
                } else {
                    // This is the same toggle as in the photo grid: remove reports whether the
                    // path was there, and if not, it is added.
                    if (!selection.remove(item.getPath())) {
                        selection.add(item.getPath());
                    }
                    musicAdapter.notifyDataSetChanged();
                }
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(selection.size() > 0
                        ? R.drawable.zip_selected : R.drawable.zip_unselect);
            }
        });
        return view;
    }

    /**
     * Asks for the archive's name; ".zip" is added by CompressFiles.
     */
    static void getInputName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // attachToRoot is false, so the current activity's add_list_dialog view serves only for
        // layout parameters. mContext must be an Activity for this cast.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.com_rakta_winzip_unrar_dialog_add_list, ((Activity) mContext).findViewById(R.id.add_list_dialog), false);
        final EditText list_name = dialogView.findViewById(R.id.add_list);
        list_name.requestFocus();
        TextView click_cancel = dialogView.findViewById(R.id.click_cancel);
        TextView click_create = dialogView.findViewById(R.id.click_create);
        helper.setTypeface(click_cancel, COM_RAKTA_WINZIP_UNRAR_Constant.font_medium);
        helper.setTypeface(click_create, COM_RAKTA_WINZIP_UNRAR_Constant.font_medium);
        helper.setTypeface(list_name, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        // The window background is made transparent, so only the inflated layout draws the
        // dialog's shape.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
        click_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        click_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = list_name.getText().toString();
                // An empty name only shows a message, while a name of only spaces passes. The
                // dialog closes either way, so after a refusal the user starts again from zipIt.
                if (s.isEmpty()) {
                    Toast.makeText(mContext, "please write something", Toast.LENGTH_SHORT).show();
                } else {
                    new CompressFiles().execute(s);
                }
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Lists a folder with getMusicFiles off the main thread. Back on the main thread, it sets the
     * empty label and installs a fresh adapter on the main or sub list according to is_main.
     */
    public static class LoadFileTask extends AsyncTask<Void, Void, Void> {
        List<COM_RAKTA_WINZIP_UNRAR_Item> dir = new ArrayList<>();
        File f;
        boolean is_main;

        public LoadFileTask(File f, boolean is_main) {
            this.f = f;
            this.is_main = is_main;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            dir = helper.getMusicFiles(f);
            if (!f.equals(parentDir)) {
                // currParentDir is written on the background thread and read by onBackPressed on
                // the main thread; a load of the top folder leaves it as it was.
                currParentDir = f.getParentFile();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The empty label reflects only the latest load, for whichever list that was.
            tv_empty.setVisibility(dir.size() < 1 ? View.VISIBLE : View.GONE);
            if (is_main) {
                adapter = new COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter(mContext, dir);
                mListView.setAdapter(adapter);
            } else {
                // Only sub-list loads set the title, to the loaded folder's name.
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitle.setText(f.getName());
                musicAdapter = new COM_RAKTA_WINZIP_UNRAR_MusicAdapter(mContext, dir);
                mListView1.setAdapter(musicAdapter);
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Zips the picked songs into <output>/<name>.zip; false only when that name exists, null when
     * writing fails.
     */
    public static class CompressFiles extends AsyncTask<String, Integer, Boolean> {
        // Taps change musicForZip on the main thread while the zip is written, so the task zips
        // a copy made as it starts.
        ArrayList<String> paths;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            paths = new ArrayList<>(COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // params[0] is the typed name, so songs becomes songs.zip in the output folder, which
            // getOutputPath creates when missing.
            File zipFile = helper.getOutputFolderFile(params[0] + ".zip");
            // An existing archive is never overwritten; false is returned and reported as a name
            // clash.
            if (zipFile.exists()) {
                return false;
            }
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
                for (String path : paths) {
                    // Each picked path becomes a top-level entry named after its file, since base
                    // is null.
                    helper.addDirToZipArchive(out, new File(path), null);
                }
            } catch (IOException e) {
                helper.log("CompressFiles", "Error creating zip file: " + e);
                return null;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean done) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(mContext, done == null ? "Compress Fail" : done ? "Zipping Completed" : "Name Already Exist", Toast.LENGTH_SHORT).show();
            // The selection is cleared whatever the outcome, so after a failure the songs must be
            // picked again.
            COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.clear();
            musicAdapter.notifyDataSetChanged();
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
        }
    }
}
