/*
 * Extends PhotoAdapter with folder handling and talks to the fragment only through static state.
 * It stores the tapped folder in the shared imagePath before calling the fragment's static
 * setSubList.
 */
package com.dradaria.winzip.easyrarfileextractor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dradaria.winzip.easyrarfileextractor.fragment.COM_RAKTA_WINZIP_UNRAR_PhotosFragment;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;

import java.util.List;

/**
 * Cells of the main photo grid, which has no item listener: as PhotoAdapter, and a tap on a folder
 * opens it in the fragment's sub grid.
 */
public class COM_RAKTA_WINZIP_UNRAR_PhotoAdapterMain extends COM_RAKTA_WINZIP_UNRAR_PhotoAdapter {

    public COM_RAKTA_WINZIP_UNRAR_PhotoAdapterMain(Context c, List<COM_RAKTA_WINZIP_UNRAR_Item> fL) {
        super(c, fL);
    }

    @Override
    public View getView(int index, View c, ViewGroup parent) {
        // super.getView has already set the selection background and, for files only, the toggle
        // listener; folder cells, which got none there, get theirs here.
        View cell = super.getView(index, c, parent);
        final COM_RAKTA_WINZIP_UNRAR_Item item = getItem(index);
        if (item.isDirectory()) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    COM_RAKTA_WINZIP_UNRAR_Constant.imagePath = item.getPath();
                    COM_RAKTA_WINZIP_UNRAR_PhotosFragment.setSubList();
                }
            });
        }
        return cell;
    }
}
