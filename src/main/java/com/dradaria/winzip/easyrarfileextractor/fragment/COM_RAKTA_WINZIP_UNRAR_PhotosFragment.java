/*
 * Shows photo folders in two grids and compresses the images the user has selected, which are
 * shared through the static list COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip. fill starts a
 * LoadFileTask that lists a folder off the main thread and then fills either the main grid
 * (mListView) or the sub grid (mListView1); setSubList and onBackPressed move between folders
 * through currDir, currParentDir and parentDir. The options menu asks for a name and runs
 * CompressFiles, which writes a plain zip. zipIt opens save_dialog instead, and its name, format
 * and password choices drive CopyFiles, which stages the selection in a temp folder before
 * MyComprass (password zip) or call7Zip and runCommand (7z, tar or zip) build the archive. Every
 * field is static, so onCreateView must run before any other method or task touches the views or
 * helper.
 */
package com.dradaria.winzip.easyrarfileextractor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.hzy.libp7zip.P7ZipApi;
import com.dradaria.winzip.easyrarfileextractor.COM_RAKTA_WINZIP_UNRAR_MainActivity;
import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_PhotoAdapter;
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_PhotoAdapterMain;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;
import com.dradaria.winzip.easyrarfileextractor.utils.Command;
import com.dradaria.winzip.easyrarfileextractor.utils.Help;
import com.dradaria.winzip.easyrarfileextractor.utils.ZipArchive;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class COM_RAKTA_WINZIP_UNRAR_PhotosFragment extends Fragment {
    /**
     * Views, adapters and folder state are static so that the static helpers, the nested tasks and
     * the main activity can reach them without a fragment reference. Each onCreateView call
     * overwrites them.
     */
    public static ProgressBar progressBar;
    /**
     * Adapter of the sub grid. It stays null until a LoadFileTask with is_main false has finished,
     * which is why callers wrap notifyDataSetChanged in try blocks.
     */
    public static COM_RAKTA_WINZIP_UNRAR_PhotoAdapter photoAdapter;
    /**
     * Adapter of the main grid. It is set only by a LoadFileTask with is_main true.
     */
    public static COM_RAKTA_WINZIP_UNRAR_PhotoAdapterMain adapter;
    public static Context mContext;
    public static COM_RAKTA_WINZIP_UNRAR_Helper helper;
    public static GridView mListView1;
    public static GridView mListView;
    public static TextView tv_empty;
    /**
     * Root of the current browsing session. LoadFileTask does not record a parent for it, and
     * onBackPressed leaves the sub grid when currDir equals it.
     */
    public static File parentDir;
    /**
     * Parent of the folder most recently loaded below parentDir. onBackPressed navigates to it.
     */
    public static File currParentDir;
    public static File currDir;

    /**
     * Entry point for the format and password dialog. It opens the dialog only when at least one
     * path is selected, and otherwise only shows a toast.
     */
    public static void zipIt(Context context) {
        if (COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.size() > 0) {
            save_dialog(context);
        } else {
            Toast.makeText(context, "No files are selected to compress..", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns at once. The listing happens on a background thread and the grid is replaced later,
     * so callers set currDir themselves before or after calling this.
     */
    public static void fill(File f, boolean is_main) {
        new LoadFileTask(f, is_main).execute();
    }

    /**
     * Options-menu path: reads an archive name and hands it to CompressFiles, which adds ".zip"
     * itself. For example, entering "pics" produces pics.zip in the helper's output folder.
     */
    public static void getInputName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.com_rakta_winzip_unrar_dialog_add_list, ((Activity) mContext).findViewById(R.id.add_list_dialog), false);
        final EditText list_name = dialogView.findViewById(R.id.add_list);
        list_name.requestFocus();
        TextView click_cancel = dialogView.findViewById(R.id.click_cancel);
        TextView click_create = dialogView.findViewById(R.id.click_create);

        helper.setTypeface(click_cancel, COM_RAKTA_WINZIP_UNRAR_Constant.font_medium);
        helper.setTypeface(click_create, COM_RAKTA_WINZIP_UNRAR_Constant.font_medium);
        helper.setTypeface(list_name, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);

        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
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
                // An empty name only shows a toast. The dialog is still dismissed below, so the
                // user has to open it again from the menu.
                if (s.isEmpty()) {
                    Toast.makeText(mContext, "please write something", Toast.LENGTH_SHORT).show();
                } else {
                    new CompressFiles().execute(s);
                }
                alertDialog.dismiss();
            }
        });
    }

    public static void onBackPressed(COM_RAKTA_WINZIP_UNRAR_MainActivity activity) {

        // Below the root the task goes up one level through currParentDir. At the root it hides
        // the sub grid and restores the main grid and title.
        if (!currDir.equals(parentDir)) {
            // currDir is updated at once, while currParentDir is moved up by the task's background
            // step. For example, from /a/b/c under root /a, currDir becomes /a/b, and the load
            // then sets currParentDir to /a.
            currDir = currParentDir;
            COM_RAKTA_WINZIP_UNRAR_PhotosFragment.fill(currParentDir, false);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mListView1.setVisibility(View.GONE);
            tv_empty.setVisibility(View.GONE);
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setVisibility(View.VISIBLE);
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mBack.setVisibility(View.GONE);
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitle.setText(COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitles[COM_RAKTA_WINZIP_UNRAR_MainActivity.CURRENT_SELECTED]);
        }
        // Every back step drops the selection, so the zip icon below ends up showing its
        // unselected state.
        COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.clear();
        try {
            if (COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.size() > 0) {
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_selected);
            } else {
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Switches from the main grid to the sub grid rooted at Constant.imagePath. It resets
     * parentDir and currDir so that back navigation stops at that folder.
     */
    public static void setSubList() {
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setVisibility(View.VISIBLE);
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mBack.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mListView1.setVisibility(View.VISIBLE);
        parentDir = new File(COM_RAKTA_WINZIP_UNRAR_Constant.imagePath);
        currDir = parentDir;
        COM_RAKTA_WINZIP_UNRAR_PhotosFragment.fill(parentDir, false);
        mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                COM_RAKTA_WINZIP_UNRAR_Item item = COM_RAKTA_WINZIP_UNRAR_PhotosFragment.photoAdapter.getItem(position);
                // Only entries whose image tag is "directory_icon" or "directory_up" navigate.
                // Taps on any other entry are ignored by this listener.
                if (item.getImage().equalsIgnoreCase("directory_icon") || item.getImage().equalsIgnoreCase("directory_up")) {
                    currDir = new File(item.getPath());
                    COM_RAKTA_WINZIP_UNRAR_PhotosFragment.fill(currDir, false);

                    // The selection is cleared on entering another folder, so paths picked in one
                    // folder are not carried into the next.
                    COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.clear();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_rakta_winzip_unrar_fragment_photos, container, false);
        // mContext and helper must be set before bindViews and fill, because bindViews calls
        // helper.setTypeface and LoadFileTask uses helper and progressBar.
        mContext = getActivity();
        helper = new COM_RAKTA_WINZIP_UNRAR_Helper(mContext);
        bindViews(view);
        // The main grid always starts from this fixed storage root and is loaded with is_main
        // true, so the result goes into mListView.
        parentDir = new File("/storage/emulated/0/");
        currDir = parentDir;
        fill(parentDir, true);

        return view;
    }

    private void bindViews(View view) {
        mListView = view.findViewById(R.id.listView);
        mListView1 = view.findViewById(R.id.listView1);
        tv_empty = view.findViewById(R.id.tv_empty);

        helper.setTypeface(tv_empty, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);

        progressBar = view.findViewById(R.id.progressBar);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.zip, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.add_item:
                // Same rule as zipIt: the name prompt opens only when something is selected.
                if (COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.size() > 0) {
                    getInputName();
                } else {
                    Toast.makeText(getActivity(), "please select at least single file", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads one folder's photo entries. onPreExecute and onPostExecute run on the main thread and
     * touch the static views, while doInBackground only queries helper and sets currParentDir.
     */
    public static class LoadFileTask extends AsyncTask<Void, Void, Void> {

        /**
         * Starts empty so onPostExecute still works with an empty list. Its size decides whether
         * tv_empty is shown.
         */
        List<COM_RAKTA_WINZIP_UNRAR_Item> dir = new ArrayList<>();
        File f;
        boolean is_main;

        public LoadFileTask(File f, boolean is_main) {
            this.f = f;
            this.is_main = is_main;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            dir = helper.getPhotoFiles(f);
            // At the root no parent is recorded, so currParentDir keeps its earlier value.
            // onBackPressed never reads it there, because it leaves the sub grid instead.
            if (!f.equals(parentDir)) {
                currParentDir = f.getParentFile();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (dir.size() < 1) {
                tv_empty.setVisibility(View.VISIBLE);
            } else {
                tv_empty.setVisibility(View.GONE);
            }
            // is_main picks the grid: the main grid gets a PhotoAdapterMain, while the sub grid
            // gets a PhotoAdapter and the title shows the folder name.
            if (is_main) {
                adapter = new COM_RAKTA_WINZIP_UNRAR_PhotoAdapterMain(mContext, dir);
                mListView.setAdapter(adapter);
            } else {
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitle.setText(f.getName());
                photoAdapter = new COM_RAKTA_WINZIP_UNRAR_PhotoAdapter(mContext, dir);
                mListView1.setAdapter(photoAdapter);
            }
            progressBar.setVisibility(View.GONE);
            // The zip icon reflects whether a selection exists after the reload. Any exception
            // from setting it is ignored.
            try {
                if (COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.size() > 0) {
                    COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_selected);
                } else {
                    COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the selected paths into one .zip without a password. The result has three states:
     * true means written, false means the name already exists, and null means an exception
     * occurred. onPostExecute picks its toast from that value.
     */
    public static class CompressFiles extends AsyncTask<String, Integer, Boolean> {
        // Taps change imagesForZip on the main thread while the zip is written, so the task zips
        // a copy made as it starts.
        ArrayList<String> paths;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            paths = new ArrayList<>(COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String zipFileName = params[0];
            try {
                File outFile = helper.getOutputFolderFile(zipFileName + ".zip");
                // An existing file is never overwritten. Returning false leads to the "Name
                // Already Exist" toast.
                if (outFile.exists()) {
                    return false;
                }
                // The try closes the ZipOutputStream, which writes the zip's central directory,
                // also when adding a file fails. Without it the file is not a readable archive.
                try (FileOutputStream fos = new FileOutputStream(outFile);
                     ZipOutputStream zipOut = new ZipOutputStream(fos)) {
                    for (int i = 0; i < paths.size(); i++) {
                        String path = paths.get(i);
                        helper.log("AAAAA", path);
                        // Each path goes through helper.addDirToZipArchive with a null third
                        // argument, and the same call handles files and folders alike.
                        helper.addDirToZipArchive(zipOut, new File(path), null);
                    }
                }
            } catch (IOException ioe) {
                System.out.println("Error creating zip file: " + ioe);
                // null, as opposed to false, tells onPostExecute that the failure was an error
                // rather than a name clash.
                return null;
            } catch (Exception e) {
                System.out.println("Error creating zip file: " + e);
                return null;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressBar.setVisibility(View.GONE);
            // The selection is cleared whatever the outcome, and both grids are refreshed so their
            // items can redraw. Either adapter may still be null, and the resulting exception is
            // swallowed.
            COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.clear();
            try {
                photoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
            // A null check comes before unboxing, because doInBackground returns null on errors.
            if (aBoolean == null) {
                Toast.makeText(mContext, "Compress Fail", Toast.LENGTH_SHORT).show();
            } else if (aBoolean) {
                Toast.makeText(mContext, "Zipping Completed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Name Already Exist", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dialog choices passed from save_dialog to CopyFiles, MyComprass and call7Zip. They are read
     * when those tasks run, not when they are created. extenssion is one of ".zip", ".7z" or
     * ".tar".
     */
    static String save_name, password, extenssion;
    static boolean pass_show, setpass;
    static ProgressDialog dialog;

    /**
     * Builds the format, name and password dialog for the zipIt path. It resets pass_show, setpass
     * and extenssion each time it opens, so an earlier dialog's choices do not carry over.
     */
    static void save_dialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.com_rakta_winzip_unrar_zip_save_popup);
        dialog.setCancelable(true);
        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        LinearLayout lay_zip = dialog.findViewById(R.id.lay_zip);
        LinearLayout lay_z7 = dialog.findViewById(R.id.lay_z7);
        LinearLayout lay_tar = dialog.findViewById(R.id.lay_tar);
        final RelativeLayout pass_lay = dialog.findViewById(R.id.pass_lay);
        mainLay.setLayoutParams(new RelativeLayout.LayoutParams(Help.w(800), Help.w(1080)));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        ImageView cancel = dialog.findViewById(R.id.cancel);
        ImageView done = dialog.findViewById(R.id.done);
        ImageView icon = dialog.findViewById(R.id.icon);
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(Help.w(171), Help.w(70));
        lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancel.setLayoutParams(lay);
        done.setLayoutParams(lay);
        final EditText edit_pass = dialog.findViewById(R.id.edit_pass);
        final EditText zip_name = dialog.findViewById(R.id.zip_name);
        final ImageView pass_toggle = dialog.findViewById(R.id.pass_toggle);
        zip_name.requestFocus();
        RelativeLayout.LayoutParams nameparams = new RelativeLayout.LayoutParams(Help.w(738), Help.w(124));
        nameparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        zip_name.setLayoutParams(nameparams);
        RelativeLayout.LayoutParams toggleParams = new RelativeLayout.LayoutParams(Help.w(100), Help.w(65));
        toggleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        pass_toggle.setLayoutParams(toggleParams);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Help.w(70), Help.w(70));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(iconParams);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // Output folder names are read once, when the dialog opens. The clash check below compares
        // against this list, not against the disk at the time of the tap.
        File files[] = new File(helper.getOutputPath()).listFiles();
        final ArrayList<String> namefiles = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                namefiles.add(file.getName());
            }
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edit_pass.getText().toString();
                String name = zip_name.getText().toString();
                // The archive name is the typed name plus the chosen extension. For example,
                // "pics" with 7z selected gives "pics.7z", which is rejected if the list above
                // contains that name.
                if (Help.hasChar(name)) {
                    save_name = name + extenssion;
                    if (namefiles.contains(save_name)) {
                        zip_name.requestFocus();
                        zip_name.setError("Name Exist");
                    } else {
                        if (setpass) {
                            if (!Help.hasChar(password)) {
                                edit_pass.requestFocus();
                                edit_pass.setError("Invalid Password");
                                return;
                            }
                            // The local password variable shadows the static field, so the class
                            // name is needed to store it where MyComprass reads it.
                            COM_RAKTA_WINZIP_UNRAR_PhotosFragment.password = password;
                            // CopyFiles gets the bare name without an extension, because the name
                            // is used for the staging folder under .temp.
                            new CopyFiles(name).execute();
                            dialog.dismiss();
                        } else {
                            new CopyFiles(name).execute();
                            dialog.dismiss();
                        }
                    }
                } else {
                    zip_name.setError("Invalid Name");
                    zip_name.requestFocus();
                }
            }
        });
        final ImageView pass_img = dialog.findViewById(R.id.pass_img);
        pass_show = false;
        setpass = false;
        extenssion = ".zip";
        pass_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the password field between masked and plain text. The selection call
                // keeps the caret at the end after the input type changes.
                if (pass_show) {
                    pass_show = false;
                    pass_img.setImageResource(R.drawable.look_pass);
                    edit_pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    pass_show = true;
                    pass_img.setImageResource(R.drawable.hide_pass);
                    edit_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                edit_pass.setSelection(edit_pass.getText().length());
            }
        });
        pass_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setpass decides at the end whether MyComprass or call7Zip builds the archive.
                // Turning it off hides the password row but keeps the typed text.
                if (setpass) {
                    setpass = false;
                    pass_toggle.setImageResource(R.drawable.toggle_off);
                    pass_lay.setVisibility(View.INVISIBLE);
                    zip_name.requestFocus();
                } else {
                    edit_pass.requestFocus();
                    setpass = true;
                    pass_toggle.setImageResource(R.drawable.toggle_on);
                    pass_lay.setVisibility(View.VISIBLE);
                }
            }
        });
        final TextView zip_txt = dialog.findViewById(R.id.zip_txt);
        final TextView z7_txt = dialog.findViewById(R.id.z7_txt);
        final TextView tar_txt = dialog.findViewById(R.id.tar_txt);
        final ImageView zip_radio = dialog.findViewById(R.id.zip_radio);
        final ImageView z7_radio = dialog.findViewById(R.id.z7_radio);
        final ImageView tar_radio = dialog.findViewById(R.id.tar_radio);
        lay_zip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zip_radio.setImageResource(R.drawable.radio_on);
                z7_radio.setImageResource(R.drawable.radio_off);
                tar_radio.setImageResource(R.drawable.radio_off);
                pass_toggle.setEnabled(true);
                extenssion = ".zip";
                zip_name.requestFocus();
            }
        });
        lay_z7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                z7_radio.setImageResource(R.drawable.radio_on);
                zip_radio.setImageResource(R.drawable.radio_off);
                tar_radio.setImageResource(R.drawable.radio_off);
                // 7z and tar turn off and disable the password option and clear the typed
                // password, so a password archive is only possible with .zip. Choosing zip again
                // enables the toggle but leaves it off.
                pass_toggle.setEnabled(false);
                setpass = false;
                pass_toggle.setImageResource(R.drawable.toggle_off);
                pass_lay.setVisibility(View.INVISIBLE);
                extenssion = ".7z";
                edit_pass.setText("");
                zip_name.requestFocus();
            }
        });
        lay_tar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tar_radio.setImageResource(R.drawable.radio_on);
                z7_radio.setImageResource(R.drawable.radio_off);
                zip_radio.setImageResource(R.drawable.radio_off);
                pass_toggle.setEnabled(false);
                setpass = false;
                pass_toggle.setImageResource(R.drawable.toggle_off);
                pass_lay.setVisibility(View.INVISIBLE);
                extenssion = ".tar";
                edit_pass.setText("");
                zip_name.requestFocus();
            }
        });
        dialog.show();
    }

    /**
     * Builds a password-protected zip from the staging folder using ZipArchive.zip. It is created
     * by CopyFiles only when setpass is on.
     */
    static class MyComprass extends AsyncTask<String, String, Boolean> {

        /**
         * Created in a field initializer, so the dialog is built on the thread that constructs the
         * task. Here that is CopyFiles.onPostExecute on the main thread.
         */
        ProgressDialog dialog = helper.progressDialog("Compressing...");
        int ret;
        String rootPath;

        public MyComprass(String rootPath) {
            this.rootPath = rootPath;
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.clear();
            try {
                photoAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
            // The result toast appears only in password mode. Without setpass, doInBackground
            // returns false and nothing is reported.
            if (setpass) {
                if (result)
                    Help.Toast(mContext, "Compress Done");
                else
                    Help.Toast(mContext, "Compress Fail");
            }
            dialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // The destination is the output folder plus save_name, for example
            // "<output>/pics.zip". The source is the whole staging folder at rootPath.
            String dest = helper.getOutputPath() + "/" + save_name;
            if (setpass) {
                return ZipArchive.zip(rootPath, dest, password);
            }
            return false;
        }
    }

    /**
     * Maps extenssion to the format string for Command.getCompressCmd: ".7z" maps to "7z", ".tar"
     * to "tar", and anything else to "zip". It stores the progress dialog in the static field that
     * runCommand shows and the result consumer dismisses, so it must run before runCommand.
     */
    static void call7Zip(String rootPath) {
        dialog = helper.progressDialog("Compressing...");
        String base = helper.getOutputPath();
        String dest = base + "/" + save_name;
        if (extenssion.equals(".7z"))
            runCommand(Command.getCompressCmd(rootPath, dest, "7z"));
        else if (extenssion.equals(".tar"))
            runCommand(Command.getCompressCmd(rootPath, dest, "tar"));
        else
            runCommand(Command.getCompressCmd(rootPath, dest, "zip"));
    }

    /**
     * Runs the command through P7ZipApi on an io scheduler thread and delivers its integer return
     * code on the main thread. There the dialog is dismissed and showResult reports the code.
     */
    static void runCommand(final String cmd) {
        dialog.show();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(P7ZipApi.executeCommand(cmd));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer ret) throws Exception {
                dialog.dismiss();
                showResult(ret);
            }
        });
    }

    static void showResult(int ret) {
        // The success message is the default, so 0 and any code not listed below, such as 3, both
        // show msg_ret_success.
        int msgId = R.string.msg_ret_success;
        // 7-Zip exit codes
        switch (ret) {
            case 1:
                msgId = R.string.msg_ret_warning;
                break;
            case 2:
                msgId = R.string.msg_ret_fault;
                break;
            case 7:
                msgId = R.string.msg_ret_command;
                break;
            case 8:
                msgId = R.string.msg_ret_memmory;
                break;
            case 255:
                msgId = R.string.msg_ret_user_stop;
                break;
        }
        String msg = Help.getStr(mContext, msgId);
        Help.Toast(mContext, msg);
        // As in the other compress paths, the selection is cleared and the grids and zip icon are
        // reset after every run, whatever the return code.
        COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.clear();
        try {
            photoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
    }

    /**
     * Copies every selected path into <output>/.temp/<name> in the background. When the copy
     * succeeds, it starts the archive step chosen in the dialog on the main thread.
     */
    static class CopyFiles extends AsyncTask<String, String, Boolean> {

        ProgressDialog dialog = helper.progressDialog("Compressing...");
        String rootPath;
        String name;

        public CopyFiles(String name) {
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // Chaining from onPostExecute starts the archive step only after staging has finished.
            // setpass, as last set in the dialog, picks MyComprass or call7Zip.
            if (result) {
                if (setpass) {
                    new MyComprass(rootPath).execute();
                } else {
                    call7Zip(rootPath);
                }
            } else {
                // If any copy failed, no archive is attempted and the selection is left as it was.
                Help.Toast(mContext, "Failed");
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stage the selected files in a temp folder before archiving
            rootPath = helper.getOutputPath() + "/.temp/" + name;
            File destFolder = new File(rootPath);
            // Anything left in this folder from an earlier run with the same name is deleted
            // first, so only the current selection is archived.
            Help.deleteRecursive(destFolder);
            destFolder.mkdirs();
            // Reads the shared selection list directly while copying. The first exception stops
            // the loop and returns false.
            for (int i = 0; i < COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.size(); i++) {
                String src = COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.get(i);
                File srcFile = new File(src);
                try {
                    Help.copyEverything(srcFile, destFolder, true, false);
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
    }
}
