/*
 * Lets the user pick a storage volume, browse its folders and compress a selection of files or
 * folders into a zip, 7z or tar archive in the helper's output folder. Almost all state is held in
 * static fields shared by the fragment, its dialogs and its background tasks, so onCreateView must
 * run before any static method is called. Navigation goes through fill, which starts a
 * LoadFileTask that lists a folder off the main thread and then swaps in a new list adapter.
 * Compressing through save_dialog first stages the selected paths in a temporary folder with
 * CopyFiles, then either writes a password zip with MyComprass or runs a 7-Zip command through
 * call7Zip and runCommand. getInputName is a second route that starts CompressFiles, which zips
 * the selected paths directly with no staging.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.hzy.libp7zip.P7ZipApi;
import com.dradaria.winzip.easyrarfileextractor.COM_RAKTA_WINZIP_UNRAR_MainActivity;
import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter;
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_StorageAdapter;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_StorageUtils;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_StorageUtils.StorageInfo;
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

public class COM_RAKTA_WINZIP_UNRAR_StorageFragment extends Fragment {
    /**
     * Volumes from COM_RAKTA_WINZIP_UNRAR_StorageUtils.getStorageList, reloaded on each
     * onCreateView; the top-level list shows them by position.
     */
    public static ArrayList<StorageInfo> storageList = new ArrayList<>();
    /**
     * listView shows the storage volumes and mListView shows one folder's contents; setSubList and
     * onBackPressed switch between them so only one is visible at a time.
     */
    public static ListView listView, mListView;
    public static TextView tv_empty;
    public static COM_RAKTA_WINZIP_UNRAR_StorageAdapter adapter;
    public static COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter chooseAdapter;
    public static boolean isSuperBackpress = true;
    /**
     * currDir is the folder being shown, parentDir is the root of the chosen storage, and
     * currParentDir is the folder that a back press climbs to.
     */
    public static File currDir;
    public static File parentDir;
    public static File currParentDir;
    /**
     * Set from getActivity() in onCreateView; toasts, dialogs and adapters in the static methods
     * all use it, and getInputName casts it to Activity.
     */
    public static Context mContext;
    public static ProgressBar progressBar;
    /**
     * Display name of the chosen storage; LoadFileTask uses it as the title when the shown folder
     * is named "0".
     */
    public static String header;
    public static COM_RAKTA_WINZIP_UNRAR_Helper helper;
    /**
     * pass_show tracks whether the password field shows plain text; setpass tracks whether a
     * password will be applied. save_dialog resets both to false each time it opens.
     */
    static boolean pass_show, setpass;
    /**
     * Values chosen in save_dialog and read later by CopyFiles, MyComprass and call7Zip.
     * extenssion is ".zip", ".7z" or ".tar", and save_name is the typed name plus that extension.
     */
    static String extenssion, password, save_name;
    /**
     * Created by call7Zip and shown and dismissed by runCommand, so runCommand needs call7Zip to
     * have run first.
     */
    static ProgressDialog dialog;

    /**
     * Each call starts a new task, and the list updates only when that task finishes on the main
     * thread.
     */
    public static void fill(File f) {
        new LoadFileTask(f).execute();
    }

    /**
     * Below the storage root it climbs one level; at the root it leaves the file list. Exceptions
     * are swallowed, e.g. when no storage has been opened yet and currDir is null.
     */
    public static void onBackPressed(COM_RAKTA_WINZIP_UNRAR_MainActivity myActivity) {

        try {
            // Example with root /a showing /a/b/c: the last load set currParentDir to /a/b. A back
            // press shows /a/b, the next shows /a, and a third finds currDir equal to parentDir
            // and returns to the volume list.
            if (!currDir.equals(parentDir)) {
                // currParentDir is rewritten by the LoadFileTask that this fill starts, once that
                // task's background step runs.
                currDir = currParentDir;
                fill(currParentDir);
                isSuperBackpress = false;
            } else {
                listView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setVisibility(View.GONE);
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mBack.setVisibility(View.GONE);
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitle.setText(COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitles[COM_RAKTA_WINZIP_UNRAR_MainActivity.CURRENT_SELECTED]);
            }
            // Any selection is dropped on back, whichever branch ran, and the zip icon is set to
            // match.
            COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.clear();
            if (COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.size() < 1) {
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
            } else {
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_selected);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for the zip button; the format dialog opens only while at least one path is
     * selected.
     */
    public static void zipIt(Context context) {
        if (COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.size() > 0) {
            save_dialog(context);
        } else {
            Toast.makeText(context, "No files are selected to compress..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a name and compresses the current selection as "<name>.zip" through CompressFiles,
     * without the format and password choices of save_dialog.
     */
    public static void getInputName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The dialog root found in the activity is passed only as the parent for layout
        // parameters; attachToRoot is false, so the view is not added to it.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.com_rakta_winzip_unrar_dialog_add_list, ((Activity) mContext).findViewById(R.id.add_list_dialog), false);
        final EditText list_name = mView.findViewById(R.id.add_list);
        list_name.requestFocus();
        final TextView click_cancel = mView.findViewById(R.id.click_cancel), click_create = mView.findViewById(R.id.click_create);
        builder.setView(mView);
        helper.setTypeface(click_cancel, COM_RAKTA_WINZIP_UNRAR_Constant.font_medium);
        helper.setTypeface(click_create, COM_RAKTA_WINZIP_UNRAR_Constant.font_medium);
        helper.setTypeface(list_name, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);
        final AlertDialog dialog1 = builder.create();
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.show();

        click_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
        click_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String name = list_name.getText().toString();
                // An empty name only shows a toast; the dialog still closes below, so the user has
                // to open it again.
                if (name.isEmpty()) {
                    Toast.makeText(mContext, "please write something", Toast.LENGTH_SHORT).show();
                } else {
                    // CompressFiles copies listForZip as it starts and clears it when done.
                    new CompressFiles().execute(name);
                }
                dialog1.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.com_rakta_winzip_unrar_fragment_storage, container, false);
        // mContext and helper must be set before ui(v), because ui calls helper.setTypeface.
        mContext = getActivity();
        helper = new COM_RAKTA_WINZIP_UNRAR_Helper(getActivity());
        ui(v);
        storageList = (ArrayList<StorageInfo>) COM_RAKTA_WINZIP_UNRAR_StorageUtils.getStorageList();
        adapter = new COM_RAKTA_WINZIP_UNRAR_StorageAdapter(mContext, storageList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The chosen volume's path goes into the shared Constant.path, which setSubList
                // reads as the new browsing root.
                COM_RAKTA_WINZIP_UNRAR_Constant.path = storageList.get(position).path;
                header = storageList.get(position).getDisplayName();
                setSubList();
            }
        });

        //Start Sub List List Item Click and Long Click
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A non-empty selection acts as a selection mode: a tap then toggles the row like
                // a long press instead of opening it.
                if (COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.size() > 0) {

                    String path = chooseAdapter.getItem(position).getPath();
                    if (COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.contains(path)) {
                        // The row background is changed right away for feedback, and the adapters
                        // are then told to redraw.
                        view.findViewById(R.id.ll_main).setBackgroundResource(R.drawable.unselect_cnvs);
                        COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.remove(path);

                    } else {
                        view.findViewById(R.id.ll_main).setBackgroundResource(R.drawable.selected_cnvs);
                        COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.add(path);
                    }
                    chooseAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();

                    // The zip icon shows whether anything is selected; a failure to set it is
                    // ignored.
                    int i = COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.size();
                    try {
                        if (i < 1) {
                            COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
                        } else {
                            COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_selected);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    COM_RAKTA_WINZIP_UNRAR_Item item = chooseAdapter.getItem(position);
                    // Only rows whose image name marks a folder or the up entry open; taps on
                    // plain files do nothing while nothing is selected.
                    if (item.getImage().equalsIgnoreCase("directory_icon") || item.getImage().equalsIgnoreCase("directory_up")) {
                        currDir = new File(item.getPath());
                        fill(currDir);
                        COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.clear();
                    }
                }
            }
        });
        // A long press always toggles the row's path in listForZip; this is how a selection
        // starts.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                String path = chooseAdapter.getItem(position).getPath();
                if (COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.contains(path)) {
                    view.findViewById(R.id.ll_main).setBackgroundResource(R.drawable.unselect_cnvs);
                    COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.remove(path);
                } else {
                    view.findViewById(R.id.ll_main).setBackgroundResource(R.drawable.selected_cnvs);
                    COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.add(path);
                }

                int i = COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.size();
                try {
                    if (i < 1) {
                        COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
                    } else {
                        COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_selected);
                    }
                } catch (Exception e) {
                }
                // Returning true marks the long press as handled, so no tap click follows it.
                return true;
            }
        });
        return v;
    }

    /**
     * Switches from the volume list to the folder list and starts at the root of the chosen
     * storage.
     */
    private void setSubList() {
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setVisibility(View.VISIBLE);
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mBack.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mListView.setItemsCanFocus(true);
        // parentDir and currDir begin as the same folder, which is the condition onBackPressed
        // checks to leave the folder list.
        parentDir = new File(COM_RAKTA_WINZIP_UNRAR_Constant.path);
        currDir = parentDir;
        fill(currDir);
    }

    private void ui(View v) {

        tv_empty = v.findViewById(R.id.tv_empty);
        listView = v.findViewById(R.id.listView);
        mListView = v.findViewById(R.id.listView1);
        progressBar = v.findViewById(R.id.progressBar);
        helper.setTypeface(tv_empty, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);
    }

    /**
     * Builds the compress dialog with a name field, a zip, 7z or tar choice and an optional
     * password, and on "done" starts CopyFiles with the typed name.
     */
    static void save_dialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.com_rakta_winzip_unrar_zip_save_popup);
        dialog.setCancelable(true);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay),
                lay_zip = dialog.findViewById(R.id.lay_zip),
                lay_z7 = dialog.findViewById(R.id.lay_z7),
                lay_tar = dialog.findViewById(R.id.lay_tar);

        RelativeLayout pass_lay = dialog.findViewById(R.id.pass_lay);


        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(Help.w(800), Help.w(1080));
        mainLay.setLayoutParams(lp1);

        // Keeps the soft keyboard open while the dialog is shown, for typing the name.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        final ImageView cancel = dialog.findViewById(R.id.cancel);
        final ImageView done = dialog.findViewById(R.id.done);
        final ImageView icon = dialog.findViewById(R.id.icon);
        RelativeLayout.LayoutParams iconBTParam = new RelativeLayout.LayoutParams(Help.w(171), Help.w(70));
        iconBTParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancel.setLayoutParams(iconBTParam);
        done.setLayoutParams(iconBTParam);


        final EditText edit_pass = dialog.findViewById(R.id.edit_pass);
        final EditText zip_name = dialog.findViewById(R.id.zip_name);
        final ImageView pass_toggle = dialog.findViewById(R.id.pass_toggle);
        zip_name.requestFocus();

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Help.w(738), Help.w(124));
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        zip_name.setLayoutParams(param);

        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(Help.w(100), Help.w(65));
        param1.addRule(RelativeLayout.CENTER_IN_PARENT);
        pass_toggle.setLayoutParams(param1);

        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(Help.w(70), Help.w(70));
        param2.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(param2);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Names already in the output folder are read once as the dialog opens; files added later
        // are not seen. If the folder cannot be listed, listFiles gives null and the list stays
        // empty.
        File[] zipList = new File(helper.getOutputPath()).listFiles();
        final ArrayList<String> listName = new ArrayList<>();
        if (zipList != null) {

            for (File name : zipList) {
                listName.add(name.getName());
            }
        }

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String passWord = edit_pass.getText().toString();
                String s = zip_name.getText().toString();
                // Example: name "docs" with 7z chosen gives save_name "docs.7z", rejected with
                // "Name Exist" when the output folder already held "docs.7z".
                if (Help.hasChar(s)) {
                    save_name = s + extenssion;
                    if (listName.contains(save_name)) {
                        zip_name.requestFocus();
                        zip_name.setError("Name Exist");
                    } else if (setpass) {
                        if (Help.hasChar(passWord)) {
                            password = passWord;
                            // The dialog closes only after a task has started; every rejected
                            // input leaves it open for correction.
                            new CopyFiles(s).execute();
                            dialog.dismiss();
                        } else {
                            edit_pass.requestFocus();
                            edit_pass.setError("Invalid Password");
                        }
                    } else {
                        new CopyFiles(s).execute();
                        dialog.dismiss();
                    }

                } else {
                    zip_name.setError("Invalid Name");
                    zip_name.requestFocus();
                }
            }
        });

        // Each opening starts in zip format with no password and the password hidden, whatever the
        // last dialog used.
        ImageView pass_img = dialog.findViewById(R.id.pass_img);
        pass_show = false;
        setpass = false;
        extenssion = ".zip";
        pass_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Switching back to hidden sets both the password input type and the masking
                // transformation; showing sets a plain text input type.
                if (pass_show) {
                    pass_show = false;
                    pass_img.setImageResource(R.drawable.look_pass);
                    edit_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    edit_pass.setTransformationMethod(PasswordTransformationMethod.getInstance());

                } else {
                    pass_show = true;
                    pass_img.setImageResource(R.drawable.hide_pass);
                    edit_pass.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Moves the cursor back to the end of the text after the input type change.
                edit_pass.setSelection(edit_pass.getText().length());
            }
        });

        // Switches password use on or off and shows or hides the password row to match.
        pass_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        TextView zip_txt = dialog.findViewById(R.id.zip_txt),
                z7_txt = dialog.findViewById(R.id.z7_txt),
                tar_txt = dialog.findViewById(R.id.tar_txt);

        final ImageView zip_radio = dialog.findViewById(R.id.zip_radio),
                z7_radio = dialog.findViewById(R.id.z7_radio),
                tar_radio = dialog.findViewById(R.id.tar_radio);

        lay_zip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zip_radio.setImageResource(R.drawable.radio_on);
                z7_radio.setImageResource(R.drawable.radio_off);
                tar_radio.setImageResource(R.drawable.radio_off);

                pass_toggle.setEnabled(true);
                // Choosing zip enables the toggle again; a password is used while it shows on.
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

                // 7z turns the password switch off and disables it and clears any typed password,
                // so setpass is false when this format is used.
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

                // tar is handled like 7z: no password can be set, and any typed one is cleared.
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
     * Compresses the staged folder pathStr into the output folder as save_name, with the format
     * taken from extenssion; any value other than ".7z" or ".tar" gives a zip command.
     */
    static void call7Zip(String pathStr) {
        dialog = helper.progressDialog("Compressing...");
        String out = helper.getOutputPath(), cmd;

        if (extenssion.equals(".7z")) {
            cmd = Command.getCompressCmd(pathStr, out + "/" + save_name, "7z");
        } else if (extenssion.equals(".tar")) {
            cmd = Command.getCompressCmd(pathStr, out + "/" + save_name, "tar");
        } else {
            cmd = Command.getCompressCmd(pathStr, out + "/" + save_name, "zip");
        }

        runCommand(cmd);
    }

    /**
     * Runs the command string through P7ZipApi on an io thread and handles its integer result on
     * the main thread.
     */
    static void runCommand(final String cmd) {
        dialog.show();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                // Exactly one value is emitted, the result of executeCommand, which blocks this io
                // thread until the command ends.
                e.onNext(P7ZipApi.executeCommand(cmd));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer obj) throws Exception {
                        // The progress dialog is closed before the result toast and the list
                        // refresh.
                        dialog.dismiss();
                        showResult(obj);
                    }
                });
    }

    /**
     * Turns a command result into a toast message, then reloads the current folder and clears the
     * selection.
     */
    static void showResult(int i) {
        String res = Help.getStr(mContext, R.string.msg_ret_success);
        // Results 255, 2, 7, 8 and 1 each choose their own message string; every other value,
        // including 0, keeps the success message.
        switch (i) {
            case 255:
                res = Help.getStr(mContext, R.string.msg_ret_user_stop);
                break;
            case 2:
                res = Help.getStr(mContext, R.string.msg_ret_fault);
                break;
            case 7:
                res = Help.getStr(mContext, R.string.msg_ret_command);
                break;
            case 8:
                res = Help.getStr(mContext, R.string.msg_ret_memmory);
                break;
            case 1:
                res = Help.getStr(mContext, R.string.msg_ret_warning);
                break;
        }
        Help.Toast(mContext, res);
        // The folder is listed again so that a new archive written into it shows up.
        fill(currDir);
        COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.clear();
        chooseAdapter.notifyDataSetChanged();
        adapter.notifyDataSetChanged();
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
    }

    /**
     * Writes a password-protected zip of the staged folder rootPath to the output folder as
     * save_name through ZipArchive.zip. CopyFiles starts it only when setpass is set.
     */
    static class MyComprass extends AsyncTask<String, String, Boolean> {

        /**
         * The progress dialog is built when the task is constructed, so helper must already be
         * set.
         */
        ProgressDialog dialog = helper.progressDialog("Compressing...");
        int ret;
        String rootPath;

        public MyComprass(String output) {
            this.rootPath = output;
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            fill(currDir);
            COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.clear();
            chooseAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
            // A result toast is shown only when setpass is set; the list refresh and selection
            // clearing above happen either way.
            if (setpass) {
                if (aBoolean) Help.Toast(mContext, "Compress Done");
                else Help.Toast(mContext, "Compress Fail");
            }
            dialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            String out = helper.getOutputPath();
            // Without setpass no archive is written and the task reports false.
            if (setpass) {
                return ZipArchive.zip(rootPath, out + "/" + save_name, password);
            }
            return false;
        }
    }

    /**
     * Copies every selected path into a staging folder named after the typed name, then starts the
     * step that builds the archive from that folder.
     */
    static class CopyFiles extends AsyncTask<String, String, Boolean> {
        ProgressDialog dialog = helper.progressDialog("Compressing...");
        /**
         * rootPath is set in doInBackground and read in onPostExecute, which AsyncTask runs after
         * the background step ends.
         */
        String name, rootPath;

        public CopyFiles(String name) {
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            dialog.dismiss();
            // On a failed copy only "Failed" is shown and no archive step starts; on success the
            // password setting picks MyComprass or the 7-Zip command.
            if (aBoolean) {
                if (setpass) {
                    new MyComprass(rootPath).execute();
                } else {
                    call7Zip(rootPath);
                }
            } else
                Help.Toast(mContext, "Failed");
        }

        @Override
        protected Boolean doInBackground(String... strings) {

            // Example: name "docs" stages into "<output>/.temp/docs". Any earlier folder of that
            // name is deleted and recreated, so the archive holds only this selection.
            rootPath = helper.getOutputPath() + "/.temp/" + name;
            File zipFOut = new File(rootPath);
            Help.deleteRecursive(zipFOut);
            zipFOut.mkdirs();

            // The first copy that throws ends the loop and reports false, leaving the files copied
            // so far in the staging folder.
            for (int i = 0; i < COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.size(); i++) {
                String path = COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.get(i);
                File mFile = new File(path);
                try {
                    Help.copyEverything(mFile, zipFOut, false, false);
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Writes a zip straight from the selected paths, with no staging step. It returns false only
     * when a file of that name already exists, which is reported as "Name Already Exist", and null
     * when writing fails, reported as "Compress Fail".
     */
    public static class CompressFiles extends AsyncTask<String, Integer, Boolean> {
        // Taps change listForZip on the main thread while the zip is written, so the task zips
        // a copy made as it starts.
        ArrayList<String> paths;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            paths = new ArrayList<>(COM_RAKTA_WINZIP_UNRAR_Constant.listForZip);
        }

        @Override
        protected Boolean doInBackground(String... name) {

            try {

                // The typed name always gets ".zip"; no other format is offered on this route.
                File zipFile = helper.getOutputFolderFile(name[0] + ".zip");

                // An existing file is never overwritten; false reaches onPostExecute as the "Name
                // Already Exist" case.
                if (zipFile.exists()) {
                    return false;
                }
                // The try closes the ZipOutputStream, also when adding a file fails; closing it
                // writes the archive's central directory and closes fos.
                try (FileOutputStream fos = new FileOutputStream(zipFile);
                     ZipOutputStream zos = new ZipOutputStream(fos)) {

                    for (int i = 0; i < paths.size(); i++) {
                        String path = paths.get(i);
                        File f = new File(path);
                        COM_RAKTA_WINZIP_UNRAR_StorageFragment.helper.log("AAAAA", path);
                        // Each selected path is added through helper.addDirToZipArchive with a
                        // null third argument.
                        helper.addDirToZipArchive(zos, f, null);
                    }
                }

            } catch (IOException ioe) {
                System.out.println("Error creating zip file: " + ioe);
                return null;
            } catch (Exception e) {
                System.out.println("Error creating zip file: " + e);
                return null;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);

            // The Boolean has three states here: null for an exception, true for a written zip,
            // false for a name clash.
            if (result == null) {
                Toast.makeText(mContext, "Compress Fail", Toast.LENGTH_SHORT).show();
            } else if (result) {
                Toast.makeText(mContext, "Zipping Completed", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "Name Already Exist", Toast.LENGTH_SHORT).show();
            }
            // The selection is cleared and the folder reloaded in every case, including failure.
            COM_RAKTA_WINZIP_UNRAR_Constant.listForZip.clear();
            chooseAdapter.notifyDataSetChanged();
            adapter.notifyDataSetChanged();
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(R.drawable.zip_unselect);
            fill(currDir);
        }
    }

    /**
     * Lists folder f in the background, records the folder that back should climb to, and then
     * shows the items with a new adapter.
     */
    public static class LoadFileTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts empty so that onPostExecute has a list to size.
         */
        List<COM_RAKTA_WINZIP_UNRAR_Item> dir = new ArrayList<>();
        File f;

        public LoadFileTask(File f) {
            this.f = f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The background step does only the listing and the currParentDir update; every view
            // change is made in onPreExecute and onPostExecute on the main thread.
            dir = helper.getFiles(f);

            // At the storage root currParentDir is left as it was, so the root is never climbed
            // above.
            if (!f.equals(parentDir)) {
                currParentDir = f.getParentFile();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A new adapter is made on every load, so chooseAdapter always refers to the folder
            // last shown.
            chooseAdapter = new COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter(mContext, dir);
            mListView.setAdapter(chooseAdapter);
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitle.setText(f.getName());
            // A folder named "0" is titled with the storage display name instead of its own name.
            if (f.getName().equalsIgnoreCase("0"))
                COM_RAKTA_WINZIP_UNRAR_MainActivity.mTitle.setText(header);

            // An empty folder shows the tv_empty message over the empty list.
            if (dir.size() < 1) {
                tv_empty.setVisibility(View.VISIBLE);
            } else {
                tv_empty.setVisibility(View.GONE);
            }

            progressBar.setVisibility(View.GONE);
        }
    }
}
