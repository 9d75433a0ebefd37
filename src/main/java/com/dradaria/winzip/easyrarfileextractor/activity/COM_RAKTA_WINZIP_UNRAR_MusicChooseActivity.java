/*
 * Lets the user browse folders under COM_RAKTA_WINZIP_UNRAR_Constant.musicPath and zip the paths
 * gathered in the shared static list musicForZip. fill asks the helper for the music entries of
 * one folder and installs a fresh adapter, while currDir and currParentDir record the position so
 * that the back key, the toolbar arrow and the home item each step up one level before the screen
 * closes. Tapping the zip icon opens a name dialog, and a CompressFiles task builds the archive on
 * a worker thread and reports the outcome with a toast. Opening another folder empties
 * musicForZip.
 */
package com.dradaria.winzip.easyrarfileextractor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_MusicAdapter;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class COM_RAKTA_WINZIP_UNRAR_MusicChooseActivity extends AppCompatActivity {


    private COM_RAKTA_WINZIP_UNRAR_MusicAdapter adapter;
    private ListView mListView;
    /**
     * Root of the browse tree: fill stores no parent for it, and back leaves the activity only
     * when currDir equals it.
     */
    private File parentDir;
    private TextView title;
    private Toolbar toolbar;
    private CheckBox checkAll;
    /**
     * Static and public, so it can be reached through the class name; bindViews replaces it in
     * every new instance.
     */
    public static ImageView zipIt;
    Context mContext;
    COM_RAKTA_WINZIP_UNRAR_Helper helper;

    File currDir;
    /**
     * Parent of the last non-root folder given to fill. When the root is filled it keeps its
     * previous value, but back never uses it there.
     */
    File currParentDir ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_rakta_winzip_unrar_activity_photo_choose);
        this.mContext = this;
        helper = new COM_RAKTA_WINZIP_UNRAR_Helper(mContext);

        // Must precede setSupportActionBar and fill, which both use fields assigned here.
        bindViews();



        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The arrow goes through onBackPressed, so it moves up a folder rather than closing the
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView.setItemsCanFocus(true);


        // Must be assigned before the first fill, since fill compares folders against this root.
        parentDir = new File(COM_RAKTA_WINZIP_UNRAR_Constant.musicPath);
        currDir = parentDir;

        fill(parentDir);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                COM_RAKTA_WINZIP_UNRAR_Item item = adapter.getItem(position);
                // Only rows whose image tag is directory_icon or directory_up change folder; taps
                // on other rows are not handled here.
                if (item.getImage().equalsIgnoreCase("directory_icon") || item.getImage().equalsIgnoreCase("directory_up")) {
                    currDir = new File(item.getPath());
                    fill(currDir);
                    // the selection is reset when another directory is opened
                    COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.clear();
                }
            }
        });
        zipIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInputName();
            }
        });

    }

    private void bindViews() {
        mListView = findViewById(R.id.listView1);
        zipIt = findViewById(R.id.icon_zip);
        checkAll = findViewById(R.id.icon_chk);
        checkAll.setVisibility(View.GONE);
        title = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * Steps back one level until the current folder is the root; only then does the activity
     * finish.
     */
    @Override
    public void onBackPressed() {
        // File.equals compares path names. Example: with root M and M/X/Y open, currParentDir is
        // M/X. Back fills M/X and sets currParentDir to M, a second back fills M, and a third back
        // finishes.
        if (!currDir.equals(parentDir)) {
            currDir = currParentDir;
            fill(currParentDir);
        } else
            super.onBackPressed();
    }

    private void fill(File f) {
        title.setText(f.getName());
        // Takes its rows from helper.getMusicFiles, and the fresh adapter built below is what the
        // item click handler reads.
        List<COM_RAKTA_WINZIP_UNRAR_Item> fls = helper.getMusicFiles(f);

        if (!f.equals(parentDir)) {
            currParentDir = f.getParentFile();
        }

        adapter = new COM_RAKTA_WINZIP_UNRAR_MusicAdapter(mContext, fls);

        mListView.setAdapter(adapter);
    }


    public void getInputName() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The parent looked up in the activity only provides layout parameters; with false the
        // view stays detached until setView gives it to the dialog.
        final View layoutView = LayoutInflater.from(mContext).inflate(R.layout.com_rakta_winzip_unrar_dialog_add_list, ((Activity) mContext).findViewById(R.id.add_list_dialog), false);
        final EditText listName = layoutView.findViewById(R.id.add_list);
        listName.requestFocus();
        TextView cancel = layoutView.findViewById(R.id.click_cancel);
        TextView create = layoutView.findViewById(R.id.click_create);
        helper.setTypeface(cancel, COM_RAKTA_WINZIP_UNRAR_Constant.font_medium);
        helper.setTypeface(create, COM_RAKTA_WINZIP_UNRAR_Constant.font_medium);
        helper.setTypeface(listName, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);

        builder.setView(layoutView);
        final AlertDialog alertDialog = builder.create();
        // A transparent window background leaves the inflated layout as the only visible
        // background.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });


        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String zipName = listName.getText().toString();
                // Only the empty string is refused, so a name of spaces passes. The dialog closes
                // in both branches, so after the toast the user must tap the zip icon again.
                if (!zipName.isEmpty()) {
                    new CompressFiles().execute(zipName);
                } else {
                    Toast.makeText(mContext, "please write something", Toast.LENGTH_SHORT).show();
                }
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Yields true when the archive was written, false when a file with the chosen name already
     * exists, and null when any exception was thrown.
     */
    class CompressFiles extends AsyncTask<String, Integer, Boolean> {
        /**
         * Built when the task object is constructed in the create handler, before onPreExecute
         * shows it.
         */
        ProgressDialog dialog = helper.progressDialog("please wait");

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... name) {
            try {
                // Example: the name songs becomes songs.zip inside the folder returned by
                // helper.getOutputFolderFile.
                File zipFile =helper.getOutputFolderFile(name[0] + ".zip");
                if (!zipFile.exists()) {
                    // The try closes the ZipOutputStream, also when adding a file fails; closing
                    // it writes the central directory, which the archive needs in order to be
                    // read, and closes fos as well.
                    try (FileOutputStream fos = new FileOutputStream(zipFile);
                         ZipOutputStream out = new ZipOutputStream(fos)) {
                        // Each path from musicForZip is passed to helper.addDirToZipArchive,
                        // writing into the same open stream, with null as the third argument.
                        for (int i = 0; i < COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.size(); i++) {
                            String path = COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.get(i);
                            helper.log("AAAAA", path);

                            File file = new File(path);
                            helper.addDirToZipArchive(out, file, null);
                        }
                    }
                } else {
                    return false;
                }
            } catch (IOException ioe) {
                System.out.println("Error creating zip file: " + ioe);
                // Both handlers print the exception and return null, which onPostExecute shows as
                // Compress Fail.
                return null;
            } catch (Exception e) {
                System.out.println("Error creating zip file: " + e);
                return null;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On the UI thread: the progress dialog is closed before the result chooses one of the
            // three toasts.
            dialog.dismiss();
            if (aBoolean == null) {
                Toast.makeText(getApplicationContext(), "Compress Fail", Toast.LENGTH_SHORT).show();
            } else if (aBoolean) {
                Toast.makeText(getApplicationContext(), "Zipping Completed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "Name Already Exist", Toast.LENGTH_SHORT).show();
            }
        }
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item also goes through onBackPressed, so it steps up folders the same way the
        // back key does.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }


}
