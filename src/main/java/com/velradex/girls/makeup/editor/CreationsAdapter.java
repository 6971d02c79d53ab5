/*
 * Feeds a grid of saved image thumbnails. Each item is a file name inside folderPath, and getView
 * reuses cells through a ViewHolder and loads each file with Glide.
 */
package com.velradex.girls.makeup.editor;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class CreationsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> fileNames;
    private final String folderPath;
    private DisplayMetrics metrics;

    /**
     * The names list is stored as given, not copied, so changes made to it appear after
     * notifyDataSetChanged.
     */
    CreationsAdapter(Context context, ArrayList<String> names, String path, DisplayMetrics metrics) {
        this.context = context;
        fileNames = names;
        this.metrics = metrics;
        folderPath = path;
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int i) {
        return fileNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gridview_item, viewGroup, false);
            viewHolder = new ViewHolder();
            view.setTag(viewHolder);
            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.iv_gridview_item);
            viewHolder.container = (RelativeLayout) view.findViewById(R.id.rl_griditem_creation);
            // Makes square cells a third of the screen width, so widthPixels 1080 gives 360 x 360
            // px and three fit per row. The size is set once at inflation and kept on reused
            // views.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(metrics.widthPixels / 3, metrics.widthPixels / 3);
            viewHolder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.container.setLayoutParams(params);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Runs for both new and reused cells, so a reused cell shows the file for its current
        // position.
        Glide.with(context).load(new File(folderPath + "/" + fileNames.get(i))).into(viewHolder.thumbnail);

        return view;
    }

    static class ViewHolder {
        ImageView thumbnail;
        RelativeLayout container;
    }
}
