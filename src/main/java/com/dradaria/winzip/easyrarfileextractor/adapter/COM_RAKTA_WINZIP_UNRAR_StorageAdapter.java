/*
 * Adapter over a list of StorageInfo volumes for a list view. getCount and getItem read the list
 * it was given. getView reuses or inflates the file-row layout, applies the regular font and the
 * storage icon, and fills the two text views with the volume's display name and path. The list is
 * held by reference, so changes its owner makes show after notifyDataSetChanged. getItemId is
 * simply the position.
 */
package com.dradaria.winzip.easyrarfileextractor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_StorageUtils.StorageInfo;

import java.util.ArrayList;

/**
 * One row per storage volume: its display name and its path, with the storage icon.
 */
public class COM_RAKTA_WINZIP_UNRAR_StorageAdapter extends BaseAdapter {
    private ArrayList<StorageInfo> storageList;
    COM_RAKTA_WINZIP_UNRAR_Helper helper;
    private Context mContext;

    public COM_RAKTA_WINZIP_UNRAR_StorageAdapter(Context c, ArrayList<StorageInfo> storageList) {
        this.storageList = storageList;
        this.mContext = c;
        this.helper = new COM_RAKTA_WINZIP_UNRAR_Helper(c);
    }

    public int getCount() {
        return storageList.size();
    }

    public StorageInfo getItem(int position) {
        return storageList.get(position);
    }

    public View getView(int index, View c, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered. With a null parent, the layout
        // root's own layout parameters are not applied.
        if (c == null) {
            c = View.inflate(mContext, R.layout.com_rakta_winzip_unrar_list_file_view, null);
        }
        TextView name = c.findViewById(R.id.TextView01);
        TextView path = c.findViewById(R.id.TextView02);
        // createFromAsset reads the font file again on every bind, once for each of the two text
        // views.
        helper.setTypeface(name, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);
        helper.setTypeface(path, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);
        ((ImageView) c.findViewById(R.id.fd_Icon1)).setImageResource(R.drawable.storage);
        name.setText(getItem(index).getDisplayName());
        path.setText(getItem(index).path);
        return c;
    }

    public long getItemId(int position) {
        return position;
    }
}
