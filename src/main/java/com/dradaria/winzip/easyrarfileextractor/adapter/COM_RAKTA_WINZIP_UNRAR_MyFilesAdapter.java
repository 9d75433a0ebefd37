/*
 * Builds each row through the parent adapter and then sets its background from the shared
 * zip_list. A row looks selected exactly while the Uri built from its path is in that list.
 */
package com.dradaria.winzip.easyrarfileextractor.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;

import java.util.List;

/**
 * The rows of the file list, highlighted while their "file://" Uri is in Constant.zip_list.
 */
public class COM_RAKTA_WINZIP_UNRAR_MyFilesAdapter extends COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter {

    public COM_RAKTA_WINZIP_UNRAR_MyFilesAdapter(Context c, List<COM_RAKTA_WINZIP_UNRAR_Item> fL) {
        super(c, fL);
    }

    @Override
    public View getView(int index, View c, ViewGroup parent) {
        View row = super.getView(index, c, parent);
        Uri uri = Uri.parse("file://" + getItem(index).getPath());
        row.findViewById(R.id.ll_main).setBackgroundResource(COM_RAKTA_WINZIP_UNRAR_Constant.zip_list.contains(uri)
                ? R.drawable.selected_cnvs : R.drawable.unselect_cnvs);
        return row;
    }
}
