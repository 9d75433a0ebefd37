/*
 * Renders each grid cell through the parent adapter and paints its background from the shared
 * imagesForZip list. For file cells it also installs a click listener that toggles the path in
 * that list and updates the main screen's zip button. Because the list is static, selections
 * survive re-creation of the adapter and are shared with PhotoAdapterMain, which extends this
 * class.
 */
package com.dradaria.winzip.easyrarfileextractor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dradaria.winzip.easyrarfileextractor.COM_RAKTA_WINZIP_UNRAR_MainActivity;
import com.dradaria.winzip.easyrarfileextractor.R;
import com.dradaria.winzip.easyrarfileextractor.model.COM_RAKTA_WINZIP_UNRAR_Item;
import com.dradaria.winzip.easyrarfileextractor.utils.COM_RAKTA_WINZIP_UNRAR_Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of a folder's photo grid. A tap on a picture toggles its path in Constant.imagesForZip;
 * folder cells are left to the grid's own item listener.
 */
public class COM_RAKTA_WINZIP_UNRAR_PhotoAdapter extends COM_RAKTA_WINZIP_UNRAR_FileChooseAdapter {

    public COM_RAKTA_WINZIP_UNRAR_PhotoAdapter(Context c, List<COM_RAKTA_WINZIP_UNRAR_Item> fL) {
        super(c, fL);
    }

    @Override
    public View getView(int index, View c, ViewGroup parent) {
        final View cell = super.getView(index, c, parent);
        final COM_RAKTA_WINZIP_UNRAR_Item item = getItem(index);
        final ArrayList<String> selection = COM_RAKTA_WINZIP_UNRAR_Constant.imagesForZip;
        showSelected(cell, selection.contains(item.getPath()));
        if (!item.isDirectory()) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove returns false when the path was absent, so one tap adds it and the
                    // next removes it, and this toggle never adds the same path twice.
                    if (!selection.remove(item.getPath())) {
                        selection.add(item.getPath());
                    }
                    showSelected(cell, selection.contains(item.getPath()));
                    // The zip icon shows selected while at least one picture is picked; removing
                    // the last path turns it back to unselected.
                    COM_RAKTA_WINZIP_UNRAR_MainActivity.mZip.setImageResource(selection.size() > 0
                            ? R.drawable.zip_selected : R.drawable.zip_unselect);
                }
            });
        }
        return cell;
    }

    /**
     * Selection is shown on the ll_main view inside the cell, not on the cell itself, by both
     * photo adapters.
     */
    private static void showSelected(View cell, boolean selected) {
        cell.findViewById(R.id.ll_main).setBackgroundResource(selected ? R.drawable.selected_cnvs : R.drawable.unselect_cnvs);
    }
}
