package com.dradaria.winzip.easyrarfileextractor.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dradaria.winzip.easyrarfileextractor.COM_RAKTA_WINZIP_UNRAR_MainActivity;
import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.activity.COM_RAKTA_WINZIP_UNRAR_MyFileActivity;
import com.dradaria.winzip.easyrarfileextractor.adapter.COM_RAKTA_WINZIP_UNRAR_MyFilesAdapter;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class COM_RAKTA_WINZIP_UNRAR_MyFilesFragment extends Fragment   {

    private ListView mListView;
    private TextView mEmpty;
    /**
     * LoadFileTask sets currParentDir to the loaded folder's parent whenever that folder's name
     * differs from the root's.
     */
    File currDir,currParentDir;
    private File parentDir;
    /**
     * Static and replaced by each finished load; the click handlers read entries through it, so
     * positions match whichever list was loaded last.
     */
    public static COM_RAKTA_WINZIP_UNRAR_MyFilesAdapter adapter;
    COM_RAKTA_WINZIP_UNRAR_Helper helper;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    Context mContext;
    public static ProgressBar progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.com_rakta_winzip_unrar_fragment_myfiles, container, false);
        mContext = getActivity();
        helper = new COM_RAKTA_WINZIP_UNRAR_Helper(mContext);
        bindViews(v);
        mListView.setItemsCanFocus(true);
        // The helper's output folder is the root for every reload below; currDir starts equal to
        // it.
        parentDir = new File(helper.getOutputPath());
        currDir = parentDir;
        fill(parentDir);
        // A fresh, empty selection is made each time the view is created, so earlier picks are
        // dropped; all handlers below share this static list.
        COM_RAKTA_WINZIP_UNRAR_Constant.zip_list = new ArrayList<Uri>();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // While a selection exists, taps toggle selection instead of opening
                if(COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.size()>0) {
                   Uri uri= Uri.parse("file://"+adapter.getItem(position).getPath());
                    if(COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.contains(uri))
                    {
                        view.findViewById(R.id.ll_main).setBackgroundResource(R.drawable.unselect_cnvs);

                        COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.remove(uri);
                    }
                    else {
                        COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.add(uri);
                        view.findViewById(R.id.ll_main).setBackgroundResource(R.drawable.selected_cnvs);

                    }
                    // The share and delete icons take their highlighted drawables while at least
                    // one entry is picked, and return to the plain ones when the last is removed.
                    if (COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.size()>0)
                    {
                        COM_RAKTA_WINZIP_UNRAR_MainActivity.mShare.setImageResource(R.drawable.share_hower);
                        COM_RAKTA_WINZIP_UNRAR_MainActivity.mDelete.setImageResource(R.drawable.delete_hower);

                    } else {
                        COM_RAKTA_WINZIP_UNRAR_MainActivity.mShare.setImageResource(R.drawable.share);
                        COM_RAKTA_WINZIP_UNRAR_MainActivity.mDelete.setImageResource(R.drawable.delete);
                    }
                }
                else   {
                    COM_RAKTA_WINZIP_UNRAR_Item item = adapter.getItem(position);
                    String s = item.getPath();
                    File selectedFile = new File(s);
                    // Stored for every tap in this branch, even for files that do not open.
                    COM_RAKTA_WINZIP_UNRAR_Constant.imagePath=item.getPath();
                    // endsWith is case sensitive, so a name like A.ZIP does not open; other file
                    // types do nothing on tap.
                    if (selectedFile.isDirectory()||item.getName().endsWith(".zip") || item.getName().endsWith(".7z")|| item.getName().endsWith(".tar"))   {
                        Intent intent = new Intent(mContext, COM_RAKTA_WINZIP_UNRAR_MyFileActivity.class);
                        // MyFileActivity receives the full path under the key dir.
                        intent.putExtra("dir", s);
                        startActivity(intent);
                    }
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh reloads the root, not a subfolder.
                        fill(parentDir);
                    }
                }
        );

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri= Uri.parse("file://"+adapter.getItem(position).getPath());
                if(COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.contains(uri))
                {
                    view.findViewById(R.id.ll_main).setBackgroundResource(R.drawable.unselect_cnvs);

                    COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.remove(uri);
                }
                else {
                    COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.add(uri);
                    view.findViewById(R.id.ll_main).setBackgroundResource(R.drawable.selected_cnvs);

                }
                if (COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.size()>0)
                {
                    COM_RAKTA_WINZIP_UNRAR_MainActivity.mShare.setImageResource(R.drawable.share_hower);
                    COM_RAKTA_WINZIP_UNRAR_MainActivity.mDelete.setImageResource(R.drawable.delete_hower);

                } else {
                    COM_RAKTA_WINZIP_UNRAR_MainActivity.mShare.setImageResource(R.drawable.share);
                    COM_RAKTA_WINZIP_UNRAR_MainActivity.mDelete.setImageResource(R.drawable.delete);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire and toggle the entry back.
                return true;
            }
        });
        // MainActivity.mShare and mDelete must already exist when this view is created, and each
        // view creation replaces their click handlers.
        COM_RAKTA_WINZIP_UNRAR_MainActivity.mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.size()>0){
                    shareMultipleFiles(COM_RAKTA_WINZIP_UNRAR_Constant.zip_list);
                }
                else {
                    Toast.makeText(mContext,"No zip files are selected to share..",Toast.LENGTH_SHORT).show();
                }
            }
        });

        COM_RAKTA_WINZIP_UNRAR_MainActivity.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.size()>0){

                    AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                    builder.setTitle("Confirm Delete !");
                    builder.setMessage("Are you sure to Delete??");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                         // Deletion starts only after YES; NO only closes the dialog and keeps the
                         // selection.
                         new deleteTask().execute();

                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                else {
                    Toast.makeText(mContext,"No files are selected to delete..",Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;
    }

    private void bindViews(View v) {
        mListView = v.findViewById(R.id.listView);
        mEmpty = v.findViewById(R.id.tv_empty);
        progressBar=v.findViewById(R.id.progressBar);
        // Needs helper to exist, so onCreateView must create it before calling bindViews.
        helper.setTypeface(mEmpty, COM_RAKTA_WINZIP_UNRAR_Constant.font_medium);
        mSwipeRefreshLayout = v.findViewById(R.id.swipeToRefresh);
    }

    private void fill(File f) {
        // Each call starts an independent task; if loads overlap, the one that finishes last sets
        // the adapter.
        new LoadFileTask(f). execute();
    }


    public class LoadFileTask extends AsyncTask<Void, Void, Void> {
        List<COM_RAKTA_WINZIP_UNRAR_Item> dir=new ArrayList<>();
        File f;
        public LoadFileTask(File f)
        {
            this.f=f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The swipe layout shows its own spinner during a pull, so the progress bar is shown
            // only for other reloads.
            if(!mSwipeRefreshLayout.isRefreshing())
            {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                // Runs off the main thread; if getFiles throws, the error is dropped and dir keeps
                // the empty list it started with, so the empty text shows.
                dir=helper. getFiles( f);
                // Compared by name only, so a subfolder that shares the root's name leaves
                // currParentDir unchanged.
                if (!f.getName().equalsIgnoreCase(parentDir.getName()))
                {
                    currParentDir = f.getParentFile();
                }
            }catch (Exception ex){}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if(dir.size()<1){
                    mEmpty.setVisibility(View.VISIBLE);
                }else {
                    mEmpty.setVisibility(View.GONE);
                }
                // A new adapter is built for each load rather than updating the old one, and it
                // replaces the static field the handlers read.
                adapter = new COM_RAKTA_WINZIP_UNRAR_MyFilesAdapter(mContext,dir);
                mListView.setAdapter(adapter);
                progressBar.setVisibility(View.GONE);
                // Stops the pull spinner whether or not this load came from a swipe.
                mSwipeRefreshLayout.setRefreshing(false);

            }catch (Exception ex){}
        }
    }

    public void shareMultipleFiles(ArrayList<Uri> uris) {
        // Only the first URI's file is checked, and if it no longer exists nothing is shared.
        // Callers pass a non-empty list, as get(0) requires.
        String filepath = uris.get(0).getPath();
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            File file = new File(filepath);
            if (file.exists()) {
                sendIntent.setType("*/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uris);
                startActivity(Intent.createChooser(sendIntent, "Share File"));
            }
        }
        catch (Exception e) {
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, when parentDir and the views are still null; the catch
        // keeps the resulting exception from escaping.
        if (isVisibleToUser)
        {
            try{
                fill(parentDir);
            }catch (Exception ex){}
        }
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted first because File.delete removes a folder only once it is empty;
        // delete results are ignored.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    public class deleteTask extends AsyncTask<Void, Void, Void> {
        // Taps change zip_list on the main thread while files are deleted, so the task deletes
        // a copy made as it starts.
        ArrayList<Uri> uris;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View. VISIBLE);
            uris = new ArrayList<>(COM_RAKTA_WINZIP_UNRAR_Constant.zip_list);
        }

        @Override
        protected Void doInBackground(Void... params) {

            for(int i=0;i<uris.size();i++)
            {
                String s=uris.get(i).getPath();
                File selectedFile = new File(s);
                if (selectedFile.isDirectory())    {
                    deleteRecursive(selectedFile);
                } else {
                    helper.deleteFile(s);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after all deletions: it empties the shared selection, resets
            // both icons to plain, and reloads the root.
            COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.clear();
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mShare.setImageResource(R.drawable.share);
            COM_RAKTA_WINZIP_UNRAR_MainActivity.mDelete.setImageResource(R.drawable.delete);

            fill(parentDir);
            progressBar.setVisibility(View. GONE);
            Toast.makeText(mContext,"Deleted successfully..",Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads the root on every resume, such as on returning from MyFileActivity, so changes
        // made elsewhere show.
        fill(parentDir);
    }
}
