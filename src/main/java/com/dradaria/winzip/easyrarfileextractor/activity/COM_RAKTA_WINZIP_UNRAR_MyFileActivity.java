/*
 * Browses a folder tree rooted at the path in COM_RAKTA_WINZIP_UNRAR_Constant.imagePath and, when
 * that path is an archive, previews or extracts it. fill() lists a directory through the helper;
 * for a non-directory it starts call7Zip, which runs a P7ZipApi command on an RxJava io thread and
 * passes the exit code to showResult on the main thread. Exit code 2 falls back to java.util.zip
 * extraction in MyUnZip (extract) or loadZip (preview), and an archive recognised as encrypted
 * goes through password_dialog and passZipUnLock, which uses ZipArchive with the typed password.
 * Previews are written into "<output>/.temp" and extractions into a folder named after the
 * archive, each deleted first. curr_dir and adapter are replaced together so a tapped position
 * indexes the same entry in both.
 */
package com.dradaria.winzip.easyrarfileextractor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.hzy.libp7zip.P7ZipApi;
import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class COM_RAKTA_WINZIP_UNRAR_MyFileActivity extends AppCompatActivity {

    private TextView title;
    private TextView tv_empty;
    Context mContext;
    private ListView mListView;
    private File parentDir;
    /**
     * Folder that back navigation returns to; fill() sets it to the shown file's parent whenever
     * the shown name differs from the root's name.
     */
    File currParentDir;
    private COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter adapter;
    COM_RAKTA_WINZIP_UNRAR_Helper helper;
    /**
     * Items behind the current adapter; the click listener reads its path by list position, so it
     * must hold the same entries the adapter shows.
     */
    List<COM_RAKTA_WINZIP_UNRAR_Item> curr_dir;
    /**
     * The file now shown; onBackPressed compares its name, without archive extensions, against the
     * root's name to decide whether to leave the activity.
     */
    File currDir;
    /**
     * Progress dialog that call7Zip creates and runCommand shows, so call7Zip must assign it
     * before runCommand runs; the result consumer dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Last password accepted by password_dialog; passZipUnLock reads it on its worker thread.
     */
    String password;
    /**
     * Whether the password field shows plain text; reset to false each time the password dialog
     * opens.
     */
    boolean pass_show;
    private FrameLayout adContainerView;
    AdView adView;

    /**
     * Sets up a full-screen window and the banner, then lists the root and wires taps: a directory
     * tap descends into it, a file tap opens the file through Help.openFile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.com_rakta_winzip_unrar_activity_myfiles);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_banner_id));
        // The AdView joins its container before loadBanner gives it a size and a request.
        adContainerView.addView(adView);
        loadBanner();
        mContext = this;
        // The helper must exist before bindViews, which uses it to set the fonts.
        helper = new COM_RAKTA_WINZIP_UNRAR_Helper(mContext);
        bindViews();

        mListView.setItemsCanFocus(true);
        // If this path is an archive file rather than a folder, fill(parentDir) starts the 7-Zip
        // preview at once.
        parentDir = new File(COM_RAKTA_WINZIP_UNRAR_Constant.imagePath);
        currDir = parentDir;
        fill(parentDir);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                COM_RAKTA_WINZIP_UNRAR_Item item = adapter.getItem(position);
                if (item.isDirectory()) {
                    currDir = new File(item.getPath());
                    fill(currDir);
                    COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip.clear();
                } else {
                    // Reads curr_dir rather than the adapter item; the two match because they are
                    // always replaced together.
                    Help.openFile(mContext, curr_dir.get(position).getPath());
                }
            }
        });
    }

    private void bindViews() {
        mListView = findViewById(R.id.listView1);
        title = findViewById(R.id.toolbar_title);
        tv_empty = findViewById(R.id.tv_empty);

        helper.setTypeface(title, "MRegular.otf");
        helper.setTypeface(tv_empty, "MRegular.otf");
    }

    /**
     * Stripping ".zip", ".7z" and ".tar" lets a folder named after the archive count as the root:
     * with root "/x/data.zip" and a shown folder "data", both names become "data" and back closes
     * the activity. Otherwise the parent remembered by fill() is shown. If fill throws, the
     * activity closes as the default back does.
     */
    @Override
    public void onBackPressed() {
        String currDirName = currDir.getName().replace(".zip", "").replace(".7z", "").replace(".tar", "");
        String parentName = parentDir.getName().replace(".zip", "").replace(".7z", "").replace(".tar", "");
        try {
            if (!currDirName.equalsIgnoreCase(parentName)) {
                currDir = currParentDir;
                fill(currParentDir);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            super.onBackPressed();
        }
    }

    /**
     * For a directory the list is filled at once. For any other file (the archive) the list stays
     * empty for now and the 7-Zip preview runs asynchronously; showResult later replaces the list
     * and adapter.
     */
    private void fill(File file) {

        title.setText(file.getName());
        curr_dir = new ArrayList<>();
        if (file.isDirectory()) {
            curr_dir = helper.getFiles(file);
        } else {
            call7Zip("Please wait...", false);
        }

        // At the root name currParentDir keeps its old value, so it always points one level above
        // a non-root folder.
        if (!file.getName().equalsIgnoreCase(parentDir.getName()))
            currParentDir = file.getParentFile();

        adapter = new COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter(mContext, curr_dir);
        mListView.setAdapter(adapter);
        // The preview folder stands for the archive itself: when back returns to ".temp", the
        // title shows the root's name and currDir becomes the root, so the next back leaves the
        // activity.
        if (file.getName().equals(".temp")) {
            title.setText(parentDir.getName());
            currDir = parentDir;
        }
        // An empty list shows the empty label and hides it otherwise.
        if (curr_dir.size() < 1)
            tv_empty.setVisibility(View.VISIBLE);
        else
            tv_empty.setVisibility(View.GONE);
    }

    /**
     * The toolbar home button takes the same path as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Extracts with random-access ZipFile into targetPath, copying each file entry in 2048-byte
     * chunks. Entries whose path lands outside the target are skipped. A write error on one entry
     * is logged and the loop goes on; an error opening or closing the archive, or from a nested
     * doUnzip, returns false.
     */
    public boolean rajDhaniSuperFastUnzip(String zipPath, String targetPath) {
        try {
            List<String> zipFiles = new ArrayList<>();
            File sourceZipFile = new File(zipPath);
            File unzipTargetFile = new File(targetPath);
            // mkdir creates only the last path level; parents of entries are created per entry
            // below.
            unzipTargetFile.mkdir();
            ZipFile zipFile = new ZipFile(sourceZipFile, ZipFile.OPEN_READ);
            Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();
            while (zipFileEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipFileEntries.nextElement();
                String currentEntry = zipEntry.getName();
                File destFile = new File(unzipTargetFile, currentEntry);
                try {
                    ensureZipPathSafety(destFile, unzipTargetFile.getPath());
                } catch (Exception e) {
                    continue;
                }
                // Nested archive paths are recorded here and unpacked only after the outer archive
                // is closed.
                if (currentEntry.endsWith(".zip")) {
                    zipFiles.add(destFile.getAbsolutePath());
                }
                // Directory entries also reach this line, so their parent folders exist even
                // though no file is written for them.
                destFile.getParentFile().mkdirs();
                try {
                    if (!zipEntry.isDirectory()) {
                        BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                        byte[] data = new byte[2048];
                        FileOutputStream fos = new FileOutputStream(destFile);
                        BufferedOutputStream dest = new BufferedOutputStream(fos, 2048);
                        int currentByte;
                        while ((currentByte = is.read(data, 0, 2048)) != -1)
                            dest.write(data, 0, currentByte);
                        dest.flush();
                        dest.close();
                        is.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            zipFile.close();
            // each nested .zip entry is extracted beside itself, into a folder of its name
            Iterator<String> iter = zipFiles.iterator();
            while (iter.hasNext()) {
                String zipName = iter.next();
                // For example "/out/a/b.zip" unpacks into "/out/a/b".
                doUnzip(zipName, zipName.substring(0, zipName.lastIndexOf(".zip")));
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the check. The output must equal the
     * destination or start with it plus a separator; the separator keeps "/out/data" from
     * accepting "/out/database". An entry "../x" under "/out/d" becomes "/out/x" and throws.
     */
    private void ensureZipPathSafety(final File outputFile, final String destDirectory) throws Exception {

        final String destDirCanonicalPath = (new File(destDirectory)).getCanonicalPath();
        final String outputFileCanonicalPath = outputFile.getCanonicalPath();

        if (!outputFileCanonicalPath.equals(destDirCanonicalPath)
                && !outputFileCanonicalPath.startsWith(destDirCanonicalPath + File.separator)) {

            throw new Exception(String.format("Found Zip Path Traversal Vulnerability with %s", destDirCanonicalPath));
        }

    }

    /**
     * A failure, such as a read or write error, is passed on to the caller as an IOException; the
     * try closes the streams either way.
     */
    public void doUnzip(String inputZipFile, String destinationDirectory) throws IOException {

        // Streams the archive with ZipInputStream; only an entry's name decides where it is
        // written.
        String strEntry;

        // The destination folder is created before any entry so top-level files have a parent.
        dirChecker(destinationDirectory);
        try (FileInputStream fileInput = new FileInputStream(inputZipFile);
             ZipInputStream zipFile = new ZipInputStream(fileInput)) {
            ZipEntry ze;
            while ((ze = zipFile.getNextEntry()) != null) {
                try {
                    ensureZipPathSafety(new File(destinationDirectory, ze.getName()), destinationDirectory);
                } catch (Exception e) {
                    // The first entry that lands outside the destination ends the whole extraction
                    // silently; earlier entries stay written and the caller sees no error.
                    return;
                }
                if (ze.isDirectory()) {
                    strEntry = ze.getName();
                    dirChecker(new File(destinationDirectory, strEntry).getPath());
                } else {

                    try (FileOutputStream fout = new FileOutputStream(new File(destinationDirectory, ze.getName()))) {
                        int b;
                        // Copies one byte per read call from the current entry.
                        while ((b = zipFile.read()) != -1) {
                            fout.write(b);
                        }
                    }
                    zipFile.closeEntry();
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Creates the folder and any missing parents when the path is not already a directory; the
     * mkdirs result is ignored, so a failure only surfaces when a file is written there.
     */
    private void dirChecker(String dir) {
        File f = new File(dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Deletes depth first: each file, then each subfolder through recursion, then the folder
     * itself last, since File.delete removes only an empty directory. For a plain file only the
     * final delete runs. Failures are only logged.
     */
    void DeleteRecursive(File fileOrDirectory) {
        Log.d("DeleteRecursive", "DELETEPREVIOUS TOP" + fileOrDirectory.getPath());
        if (fileOrDirectory.isDirectory()) {
            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                File child = new File(fileOrDirectory, children[i]);

                if (child.isDirectory()) {
                    Log.d("DeleteRecursive", "Recursive Call" + child.getPath());
                    DeleteRecursive(child);
                } else {
                    Log.d("DeleteRecursive", "Delete File" + child.getPath());
                    boolean b = child.delete();
                    if (!b) {
                        Log.d("DeleteRecursive", "DELETE FAIL");
                    }
                }
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * View-taking form of back for use as a click handler.
     */
    public void onBack(View view) {
        onBackPressed();
    }

    /**
     * Asks, after a preview listed entries, whether to extract; Done runs call7Zip in extract mode
     * and closes the dialog, Cancel only closes it.
     */
    void extract_ask() {
        Dialog openDialog = new Dialog(this);
        openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The title feature is requested before setContentView, as Android requires.
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.setContentView(R.layout.com_rakta_winzip_unrar_extract_here);
        openDialog.setCancelable(true);

        LinearLayout layout = openDialog.findViewById(R.id.mainLay);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                Help.w(800), Help.w(420)));

        openDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView cancel = openDialog.findViewById(R.id.cancel);
        ImageView done = openDialog.findViewById(R.id.done);

        // One LayoutParams object, 171 by 70 scaled through Help.w and centered, is shared by both
        // buttons.
        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                Help.w(171), Help.w(70));
        lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancel.setLayoutParams(lay);
        done.setLayoutParams(lay);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog.dismiss();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                call7Zip("Extracting...", true);
                openDialog.dismiss();

            }
        });
        openDialog.show();

    }

    /**
     * Buffered streaming extraction with an 8192-byte buffer. Exceptions from ZipInputStream, such
     * as for an encrypted entry, propagate to the caller, which is how MyUnZip and loadZip detect
     * a protected archive.
     */
    public void unzip(final File source, final File destination)
            throws IOException {
        final ZipInputStream in = new ZipInputStream(new BufferedInputStream(
                new FileInputStream(source)));
        try {
            final byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File outFile = new File(destination, entry.getName());

                try {
                    ensureZipPathSafety(outFile, destination.getAbsolutePath());
                } catch (Exception e) {
                    // Stops at the first entry outside the destination and returns normally with
                    // the earlier entries written.
                    break;
                }
                // A directory entry needs the folder itself; a file entry needs its parent.
                // Failing to create either throws FileNotFoundException and ends the extraction.
                File check = entry.isDirectory() ? outFile : outFile.getParentFile();
                if (!check.isDirectory() && !check.mkdirs()) {
                    throw new FileNotFoundException("Failed to ensure directory: " + check.getAbsolutePath());
                }


                if (entry.isDirectory())
                    continue;

                // An existing file with the same name is overwritten.
                final OutputStream out = new FileOutputStream(outFile);
                try {
                    while (true) {
                        final int read = in.read(buffer);
                        if (read == -1)
                            break;
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Asks for a password and, for text that passes Help.hasChar, stores it in password and starts
     * passZipUnLock in the same mode. A failed unlock reopens this dialog, so the cycle repeats
     * until it succeeds or the user cancels.
     */
    void password_dialog(boolean iszipextract) {
        Dialog openDialog = new Dialog(this);
        openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        openDialog.setContentView(R.layout.com_rakta_winzip_unrar_password_popup);
        openDialog.setCancelable(true);

        LinearLayout layout = openDialog.findViewById(R.id.mainLay);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                Help.w(800), Help.w(690)));

        openDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ImageView cancel = openDialog.findViewById(R.id.cancel);
        ImageView done = openDialog.findViewById(R.id.done);
        ImageView icon = openDialog.findViewById(R.id.icon);

        RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(
                Help.w(171), Help.w(70));

        lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancel.setLayoutParams(lay);
        done.setLayoutParams(lay);

        lay = new RelativeLayout.LayoutParams(
                Help.w(70), Help.w(70));

        lay.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The eye icon gets its own 70 by 70 centered parameters after the button parameters are
        // assigned.
        icon.setLayoutParams(lay);

        EditText edit_pass = openDialog.findViewById(R.id.edit_pass);
        edit_pass.requestFocus();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog.cancel();
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String pass = edit_pass.getText().toString();
                if (Help.hasChar(pass)) {
                    password = pass;
                    new passZipUnLock(iszipextract).execute();
                    openDialog.dismiss();
                } else {
                    edit_pass.setError("Invalid Password");
                }

            }
        });

        final ImageView pass_img = openDialog.findViewById(R.id.pass_img);
        pass_show = false;
        pass_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between masked input with the password transformation and plain text
                // input, swapping the eye icon to match.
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
                // Puts the cursor back at the end of the text after the input type changes.
                edit_pass.setSelection(edit_pass.getText().length());
            }
        });
        openDialog.show();
    }

    /**
     * isExtract true extracts into the output folder. False previews into the "<output>/.temp"
     * folder. For example, "/x/data.7z" extracts to "<output>/data".
     */
    void call7Zip(String msg, boolean isExtract) {

        // Replaces the shared dialog field that runCommand shows.
        dialog = helper.progressDialog(msg);
        String out;
        if (isExtract) {
            // The name is the last "/" segment; the extension removals run on the whole output
            // path, so "/x/backup.tar" gives "<output>/backup".
            String[] pathParts = COM_RAKTA_WINZIP_UNRAR_Constant.imagePath.split("/");
            String name = pathParts[pathParts.length - 1];
            out = (helper.getOutputPath() + "/" + name.replace(".zip", "")).replace(".7z", "").replace(".tar", "");
            out = new File(out).getAbsolutePath();
        } else {
            out = helper.getOutputPath() + "/" + ".temp";
        }
        File dir = new File(out);
        // Old contents are removed first so the listing shows only what this run writes.
        if (dir.isDirectory()) {
            DeleteRecursive(dir);
        }
        // The same folder goes to runCommand so showResult lists what the command wrote there.
        runCommand(Command.getExtractCmd(COM_RAKTA_WINZIP_UNRAR_Constant.imagePath, out), dir, isExtract);

    }

    /**
     * Executes the command on the RxJava io scheduler and delivers its integer exit code on the
     * main thread, where the progress dialog closes and showResult runs.
     */
    void runCommand(final String cmd, final File dir, final boolean isExtract) {
        dialog.show();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                int ret = P7ZipApi.executeCommand(cmd);
                e.onNext(ret);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        dialog.dismiss();
                        showResult(integer, dir, isExtract);
                    }
                });
    }

    /**
     * Maps the exit code to a message resource; codes not listed keep the success message. Except
     * for code 2, the output folder is listed and replaces curr_dir and the adapter. An empty
     * result warns of a corrupt file; a non-empty preview asks whether to extract. The message
     * toast shows only in extract mode; for example exit code 1 in extract mode lists the folder
     * and shows the warning.
     */
    void showResult(int ret, File dir, boolean isExtract) {
        List<COM_RAKTA_WINZIP_UNRAR_Item> dirs;
        int msg = R.string.msg_ret_success;
        switch (ret) {
            case 0:
                msg = R.string.msg_ret_success;
                break;
            case 1:
                msg = R.string.msg_ret_warning;
                break;
            case 2:
                // 7zip failed: fall back to the zip extraction
                if (isExtract) {
                    new MyUnZip().execute();
                } else {
                    new loadZip().execute();
                }
                return;
            case 7:
                msg = R.string.msg_ret_command;
                break;
            case 8:
                msg = R.string.msg_ret_memmory;
                break;
            case 255:
                msg = R.string.msg_ret_user_stop;
                break;
        }
        dirs = helper.getFiles(dir);
        curr_dir = dirs;
        adapter = new COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter(mContext, dirs);
        mListView.setAdapter(adapter);

        if (dirs.size() < 1) {
            tv_empty.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, "File might be corrupted", Toast.LENGTH_SHORT).show();
        } else {
            tv_empty.setVisibility(View.GONE);
            if (!isExtract)
                extract_ask();
        }
        if (isExtract)
            Help.Toast(mContext, Help.getStr(mContext, msg));
    }

    /**
     * Unlocks a password-protected zip through ZipArchive on a worker thread. In extract mode it
     * writes into the archive-named folder; in preview mode it writes into ".temp" and lists that
     * folder for the main thread.
     */
    class passZipUnLock extends AsyncTask<String, String, Boolean> {
        /**
         * This dialog is the task's own and shadows the activity's dialog field; preview mode
         * swaps its message in the constructor.
         */
        ProgressDialog dialog = helper.progressDialog("Extracting...");
        boolean iszipextract;
        /**
         * Filled on the worker thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground ends.
         */
        List<COM_RAKTA_WINZIP_UNRAR_Item> dir = new ArrayList<>();

        public passZipUnLock(boolean iszipextract) {
            this.iszipextract = iszipextract;
            if (!iszipextract)
                dialog = helper.progressDialog("Please wait...");
        }

        @Override
        protected void onPreExecute() {
            dialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            dialog.dismiss();
            if (result) {
                if (!iszipextract) {
                    // curr_dir is replaced only with the adapter, so a tap's position indexes both.
                    // Extract mode and a failed unlock keep the list that is shown.
                    curr_dir = dir;
                    adapter = new COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter(mContext, dir);
                    mListView.setAdapter(adapter);
                    if (dir.size() < 1)
                        tv_empty.setVisibility(View.VISIBLE);
                    else {
                        tv_empty.setVisibility(View.GONE);
                        extract_ask();
                    }
                } else {
                    Toast.makeText(mContext, "File Extracted", Toast.LENGTH_SHORT).show();
                }


            } else {
                // A false result asks for the password again in the same mode.
                Toast.makeText(mContext, "Password might Invalid", Toast.LENGTH_SHORT).show();
                password_dialog(iszipextract);
            }
            super.onPostExecute(result);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean result = false;
            if (iszipextract) {
                String[] pathParts = COM_RAKTA_WINZIP_UNRAR_Constant.imagePath.split("/");
                String name = pathParts[pathParts.length - 1];
                // Only ".zip" is removed here, so "/x/data.zip" goes to "<output>/data".
                String out = helper.getOutputPath() + "/" + name.replace(".zip", "");
                File dir = new File(out);
                if (dir.isDirectory()) {
                    DeleteRecursive(dir);
                }
                ZipArchive zipArchive = new ZipArchive();
                result = zipArchive.unzip(COM_RAKTA_WINZIP_UNRAR_Constant.imagePath,
                        out,
                        password);
            } else {
                String out = helper.getOutputPath() + "/" + ".temp";
                File dir = new File(out);
                if (dir.isDirectory()) {
                    DeleteRecursive(dir);
                }
                ZipArchive zipArchive = new ZipArchive();
                result = zipArchive.unzip(COM_RAKTA_WINZIP_UNRAR_Constant.imagePath,
                        out,
                        password);
                // The local dir File shadows the list field, hence this.dir; the listing is taken
                // whether or not the unzip succeeded.
                this.dir = helper.getFiles(dir);
            }
            return result;
        }
    }

    /**
     * Extraction fallback after 7-Zip exit code 2, into the same archive-named folder as
     * passZipUnLock, through the java.util.zip unzip method. It returns "done", "password" or
     * "fail" for onPostExecute.
     */
    public class MyUnZip extends AsyncTask<Void, Void, String> {
        ProgressDialog dialog = helper.progressDialog("Extracting...");

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String[] pathParts = COM_RAKTA_WINZIP_UNRAR_Constant.imagePath.split("/");
            String name = pathParts[pathParts.length - 1];
            String out = helper.getOutputPath() + "/" + name.replace(".zip", "");
            File dir = new File(out);
            if (dir.isDirectory()) {
                DeleteRecursive(dir);
            }

            File folderPath = new File(out);
            try {
                unzip(new File(COM_RAKTA_WINZIP_UNRAR_Constant.imagePath),
                        folderPath);

                return "done";

            } catch (Exception e) {
                // these messages mean the archive is password protected
                String message = e.getLocalizedMessage();
                if ("encrypted ZIP entry not supported".equals(message) || "only DEFLATED entries can have EXT descriptor".equals(message)
                        || "Invalid General Purpose Bit Flag: 9".equals(message)) {
                    return "password";
                }
            }
            // Any exception not matched as a password case is reported as a corrupt file.
            return "fail";
        }


        /**
         * "password" hands the archive to passZipUnLock in extract mode; if that unlock fails, its
         * onPostExecute opens the password dialog.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            if (s.equals("fail"))
                Toast.makeText(mContext, "File might be corrupted", Toast.LENGTH_SHORT).show();
            else if (s.equals("password"))
                new passZipUnLock(true).execute();
            else
                Toast.makeText(mContext, "File Extracted", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Preview fallback after 7-Zip exit code 2: extracts into ".temp" with the unzip method and
     * lists the result. doInBackground returns "password" for a matched encryption message and
     * null otherwise.
     */
    public class loadZip extends AsyncTask<Void, Void, String> {
        ProgressDialog dialog = helper.progressDialog("please wait..");
        List<COM_RAKTA_WINZIP_UNRAR_Item> dir = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String out = helper.getOutputPath() + "/" + ".temp";
            File dir = new File(out);
            if (dir.isDirectory()) {
                DeleteRecursive(dir);
            }
            File folderPath = new File(out);
            try {
                unzip(new File(COM_RAKTA_WINZIP_UNRAR_Constant.imagePath),
                        folderPath);
            } catch (Exception e) {
                String message = e.getLocalizedMessage();
                if ("encrypted ZIP entry not supported".equals(message) || "only DEFLATED entries can have EXT descriptor".equals(message)
                        || "Invalid General Purpose Bit Flag: 9".equals(message)) {
                    // Returning here leaves dir as its initial empty list, so onPostExecute shows
                    // the empty label and the protected message.
                    return "password";
                }
            }

            // Reached after success and after any unmatched failure, so entries written before the
            // failure are still listed.
            this.dir = helper.getFiles(folderPath);
            curr_dir = this.dir;

            return null;
        }

        /**
         * An empty list toasts protected or corrupted; a non-empty list asks whether to extract.
         * The password case then also opens the password dialog in preview mode.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            adapter = new COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter(mContext, dir);
            mListView.setAdapter(adapter);

            if (dir.size() < 1) {
                tv_empty.setVisibility(View.VISIBLE);
                if ("password".equals(s))
                    Toast.makeText(mContext, "File is protected", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mContext, "File might be corrupted", Toast.LENGTH_SHORT).show();
            } else {

                tv_empty.setVisibility(View.GONE);
                extract_ask();
            }

            if (s != null && s.equals("password"))
                password_dialog(false);
        }
    }

    /**
     * The banner gets its adaptive size always, but a request is loaded only when
     * COM_RAKTA_WINZIP_UNRAR_SpalshActivity.isfromplay is true; ConsentSDK builds the request.
     */
    private void loadBanner() {
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        if (COM_RAKTA_WINZIP_UNRAR_SpalshActivity.isfromplay)
            adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * The ad width in dp is screen pixels divided by density, for example 1080 px at density 3.0
     * gives 360, from which an anchored adaptive banner size for the current orientation is taken.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
