/*
 * Lets the user browse folders under the root path in COM_RAKTA_WINZIP_UNRAR_Constant.path and
 * pack the paths held in the shared static list listForZip into a new zip archive. fill lists one
 * folder through the helper and installs a fresh adapter. currDir and currParentDir track the
 * position, so the back key, the toolbar arrow and the home item each climb one level before the
 * screen closes. The zip icon asks for a name, and a CompressFiles task writes the archive off the
 * UI thread and reports the outcome with a toast.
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
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class COM_RAKTA_WINZIP_UNRAR_FileChooserActivity extends AppCompatActivity {


    private COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter adapter;
    private static final int BUFFER = 2048;
    private ListView mListView;
    /**
     * Root of the browse tree: back finishes the activity only when currDir equals it, and fill
     * records no parent for it.
     */
    private File parentDir;
    private TextView title;
    private Toolbar toolbar;
    private CheckBox checkAll;
    /**
     * Static, so it is reachable through the class name; each new instance overwrites it in
     * bindViews.
     */
    public static ImageView zipIt;
    Context mContext;
    COM_RAKTA_WINZIP_UNRAR_Helper helper;

    File currDir;
    /**
     * Parent of the last non-root folder passed to fill, which is where back moves. It keeps its
     * old value when the root is filled, and back never reads it there.
     */
    File currParentDir ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_rakta_winzip_unrar_activity_directory_list);
        this.mContext = this;
        helper = new COM_RAKTA_WINZIP_UNRAR_Helper(mContext);

        // Must run before the toolbar is installed and before fill, which writes to title and
        // mListView.
        bindViews();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The arrow goes through onBackPressed, so it climbs one folder instead of closing the
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView.setItemsCanFocus(true);

        // Must be set before the first fill, because fill compares each folder with this root.
        parentDir = new File(COM_RAKTA_WINZIP_UNRAR_Constant.path);
        currDir = parentDir;

        fill(parentDir);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                COM_RAKTA_WINZIP_UNRAR_Item item = adapter.getItem(position);
                // Only rows tagged directory_icon or directory_up open a folder; a tap on any
                // other row does nothing here.
                if (item.getImage().equalsIgnoreCase("directory_icon") || item.getImage().equalsIgnoreCase("directory_up")) {
                    currDir = new File(item.getPath());
                    fill(currDir);
                    // the selection is reset when another directory is opened
                    COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.clear();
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
     * Back climbs one level until the current folder is the root; only then does the activity
     * itself close.
     */
    @Override
    public void onBackPressed() {
        // File.equals compares path names, not folders on disk. Example: with root R and R/A/B
        // open, currParentDir is R/A. Back fills R/A and sets currParentDir to R, a second back
        // fills R, and a third back finishes.
        if (!currDir.equals(parentDir)) {
            currDir = currParentDir;
            fill(currParentDir);
        } else
            super.onBackPressed();
    }

    /**
     * Builds a new adapter on each call from helper.getFiles(f), so the item click handler always
     * reads the list that is on screen.
     */
    private void fill(File f) {
        title.setText(f.getName());
        List<COM_RAKTA_WINZIP_UNRAR_Item> fls = helper.getFiles(f);
        if (!f.equals(parentDir)) {
            currParentDir = f.getParentFile();
        }

        adapter = new COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter(this, fls);

        mListView.setAdapter(adapter);
    }


    public void getInputName() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The parent found in the activity supplies layout parameters only; with false the view is
        // not attached to it, and setView hands it to the dialog.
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
                // A name made only of spaces still passes this check. An empty name starts no
                // task, and the dialog closes either way, so the user must tap the zip icon again.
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
     * The Boolean result has three states: true when the archive was written, false when a file
     * with that name already exists, null when an exception was thrown.
     */
    class CompressFiles extends AsyncTask<String, Integer, Boolean> {
        /**
         * Built together with the task in the create click handler, so it exists before
         * onPreExecute shows it.
         */
        ProgressDialog dialog = helper.progressDialog("please wait");

        @Override
        protected void onPreExecute() {
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... name) {
            try {
                // Example: the name photos becomes photos.zip in the folder returned by
                // helper.getOutputFolderFile.
                File zipFile =helper.getOutputFolderFile(name[0] + ".zip");
                if (!zipFile.exists()) {
                    // The try closes the ZipOutputStream, also when adding a file fails; closing
                    // it writes the zip central directory, without which the archive cannot be
                    // read, and closes fos.
                    try (FileOutputStream fos = new FileOutputStream(zipFile);
                         ZipOutputStream out = new ZipOutputStream(fos)) {
                        // Each selected path is passed to helper.addDirToZipArchive, writing into
                        // the same stream, with a null third argument.
                        for (int i = 0; i < COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.size(); i++) {
                            String path = COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.get(i);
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
                // Both catch blocks print the error and return null, which onPostExecute turns
                // into the Compress Fail toast.
                return null;
            } catch (Exception e) {
                System.out.println("Error creating zip file: " + e);
                return null;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Runs on the UI thread: the progress dialog closes first, then the result picks a
            // single toast.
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
        // The home item also goes through onBackPressed, so it climbs folders the same way the
        // back key does.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        } else return super.onOptionsItemSelected(item);
    }


}
