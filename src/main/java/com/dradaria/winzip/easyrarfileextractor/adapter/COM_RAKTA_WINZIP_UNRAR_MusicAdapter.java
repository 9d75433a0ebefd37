/*
 * Binds file entries for the music list to ListView rows the same way as the file-picking adapter,
 * and also marks each row that has been picked for an archive. After filling in the name, the size
 * or folder text and the icon, getView sets the row background to the selected or unselected
 * drawable. The choice depends on whether the entry's path is in the shared Constant.musicForZip
 * collection. The adapter reads that collection only in getView, so code that changes it must make
 * the list redraw before the highlights update.
 */
package com.dradaria.winzip.easyrarfileextractor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;

import java.util.List;

public class COM_RAKTA_WINZIP_UNRAR_MusicAdapter extends BaseAdapter {
    
    public class MyViewHolder {
        public TextView t1;
        public TextView t2;
        /**
         * Row container whose background shows whether the entry is picked.
         */
        LinearLayout ll_main;
        ImageView icon;

        MyViewHolder(View eLayout) {
            this.t1 = eLayout.findViewById(R.id.TextView01);
            this.t2 = eLayout.findViewById(R.id.TextView02);
            this.ll_main = eLayout.findViewById(R.id.ll_main);

            this.icon = eLayout.findViewById(R.id.fd_Icon1);
        }
    }

    private List<COM_RAKTA_WINZIP_UNRAR_Item> fileLst;
    COM_RAKTA_WINZIP_UNRAR_Helper helper;
    private Context mContext;

    public COM_RAKTA_WINZIP_UNRAR_MusicAdapter(Context c, List<COM_RAKTA_WINZIP_UNRAR_Item> fL) {
        this.fileLst = fL;
        this.mContext = c;
        this.helper = new COM_RAKTA_WINZIP_UNRAR_Helper(c);
    }

    public int getCount() {
        return fileLst.size();
    }

    public COM_RAKTA_WINZIP_UNRAR_Item getItem(int position) {
        return fileLst.get(position);
    }

    // Rows are never recycled, so no view is shared between positions. A per-row type would
    // outgrow the type count, which the list reads once, when the adapter is set
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }

    /**
     * Rows take no recycled type, so this count only has to be at least one, as Android needs.
     */
    public int getViewTypeCount() {
        if (getCount() > 0) {
            return getCount();
        }
        return super.getViewTypeCount();
    }

    
    public View getView(int index, View c, ViewGroup parent) {
        MyViewHolder holder;
        if (c == null) {
            c = View.inflate(mContext, R.layout.com_rakta_winzip_unrar_list_view_music, null);
            holder = new MyViewHolder(c);
            c.setTag(holder);
        } else {
            holder = (MyViewHolder) c.getTag();
        }
        helper.setTypeface(holder.t1, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);
        helper.setTypeface(holder.t2, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);

        
        // The selection check further down calls item.getPath() outside this null check, so each
        // list entry must be non-null.
        COM_RAKTA_WINZIP_UNRAR_Item item = fileLst.get(index);
        if (item != null) {
            holder.t1.setText(item.getName());
            if (item.isDirectory()) {
                holder.icon.setImageResource(R.drawable.folder_thumb);
                holder.t2.setText(item.getData() + " " + item.getDate());
            } else {
                // Files need getData to be a decimal byte count, such as 1048576, for
                // Long.parseLong; any other text throws and the row is not built.
                long data=Long.parseLong(item.getData());
                holder.t2.setText(COM_RAKTA_WINZIP_UNRAR_Helper.convertBytes(data)+ " " + item.getDate());
                helper.setImage(holder.icon, item.getName(), item.getPath());
            }
        }

        // Highlight rows already picked for the zip
        if(COM_RAKTA_WINZIP_UNRAR_Constant.musicForZip.contains(item.getPath()))
        {
            // Both branches run on every bind, so the background always reflects the current
            // contents of musicForZip; the match is on the exact path string.
            holder.ll_main.setBackgroundResource(R.drawable.selected_cnvs);
        }
        else
        {
            holder.ll_main.setBackgroundResource(R.drawable.unselect_cnvs);

        }

        return c;
    }

    public long getItemId(int position) {
        return position;
    }


}
