/*
 * Binds a list of file and folder entries to the rows of a ListView for picking files, one row per
 * entry showing its name, a data line with its date, and an icon. getView inflates a row once and
 * keeps its three views in a MyViewHolder stored as the row's tag. It then fills them from the
 * entry at that position: folders get a fixed folder icon, while files get a size text from
 * Helper.convertBytes and an icon chosen by Helper.setImage from the name and path. The list
 * passed in is held by reference, not copied, so changes to it show once the list redraws.
 */
package com.dradaria.winzip.easyrarfileextractor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Helper;

import java.util.List;

public class COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter extends BaseAdapter {
    
    /**
     * Holds the row's two text views and its icon so that a reused row skips findViewById.
     */
    public class MyViewHolder {
        public TextView t1;
        public TextView t2;
        ImageView icon;

        MyViewHolder(View eLayout) {
            this.t1 = eLayout.findViewById(R.id.TextView01);
            this.t2 = eLayout.findViewById(R.id.TextView02);
            this.icon = eLayout.findViewById(R.id.fd_Icon1);
        }
    }

    private List<COM_RAKTA_WINZIP_UNRAR_Item> fileLst;
    COM_RAKTA_WINZIP_UNRAR_Helper helper;
    private Context mContext;

    public COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter(Context c, List<COM_RAKTA_WINZIP_UNRAR_Item> fL) {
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

    // Each row gets its own view type, so recycled views are never shared between positions
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * With five entries this returns five, matching types 0 to 4 from getItemViewType. An empty
     * list falls back to BaseAdapter's count of one, since Android needs at least one type.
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
            c = View.inflate(mContext, R.layout.com_rakta_winzip_unrar_list_file_view, null);
            holder = new MyViewHolder(c);
            c.setTag(holder);
        } else {
            holder = (MyViewHolder) c.getTag();
        }
        // Fonts are set on every bind, not only at inflation, so every row gets the same typeface.
        helper.setTypeface(holder.t1, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);
        helper.setTypeface(holder.t2, COM_RAKTA_WINZIP_UNRAR_Constant.font_regular);

        
        COM_RAKTA_WINZIP_UNRAR_Item item = fileLst.get(index);
        if (item != null) {
            holder.t1.setText(item.getName());
            if (item.isDirectory()) {
                holder.icon.setImageResource(R.drawable.folder_thumb);
                holder.t2.setText(item.getData() + " " + item.getDate());
            } else {
                // For files, getData must hold a decimal byte count, such as 2048, which
                // convertBytes turns into a readable size; Long.parseLong throws on any other
                // text. Folders show getData as it is.
                long data=Long.parseLong(item.getData());
                holder.t2.setText( COM_RAKTA_WINZIP_UNRAR_Helper.convertBytes(data)+ " " + item.getDate());
                helper.setImage(holder.icon, item.getName(), item.getPath());
            }
        }
        return c;
    }

    public long getItemId(int position) {
        return position;
    }
}
