/*
 * Feeds a list widget with one image view per asset path, decoding each sticker bitmap from the
 * app's assets when its row is shown. The path list is held as given, so later changes to it show
 * up at the next getCount or getView.
 */
package com.EvraRio.enjoyfunapps.jokarmaskcameraapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.EvraRio.jokarmask.MyData;
import com.enjoyfunapps.jokarmaskcameraapps.R;

import java.util.ArrayList;

/**
 * The sticker row's adapter: each item shows the sticker image at its asset path.
 */
public class ItemListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> paths;

    public ItemListAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when offered; the inflated layout's root must be an ImageView,
        // else this cast fails.
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.sticker_item, parent, false));
        // The bitmap is decoded again on every call, recycled rows included.
        view.setImageBitmap(MyData.loadBitmapFromAssets(context, paths.get(position)));
        return view;
    }
}
