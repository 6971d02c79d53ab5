package com.velradex.girls.makeup.editor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Grid cells of one sticker set, each an image of columnWidth x itemHeight.
 */
public class StickerGridAdapter extends BaseAdapter {
    /**
     * Padding is in raw pixels, not dp.
     */
    private static final int PADDING = 8;

    private final Context context;
    private final int[] ids;
    private final int columnWidth;
    private int itemHeight;

    public StickerGridAdapter(Context context, int[] ids, int columnWidth, int itemHeight) {
        this.context = context;
        this.ids = ids;
        this.columnWidth = columnWidth;
        this.itemHeight = itemHeight;
    }

    /**
     * Takes effect for cells built after the next notifyDataSetChanged.
     */
    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        // The adapter reads the array it was given, so its length fixes the cell count.
        return ids.length;
    }

    @Override
    public Object getItem(int i) {
        // The resource id, boxed as an Integer.
        return ids[i];
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids follow position, not sticker.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ImageView imageView;
        // Only an ImageView is reused. The scale type and padding are set once when the cell is
        // built.
        if (view instanceof ImageView) {
            imageView = (ImageView) view;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(PADDING, PADDING, PADDING, PADDING);
        }
        // Set every time so a recycled cell picks up a changed item height.
        imageView.setLayoutParams(new AbsListView.LayoutParams(columnWidth, itemHeight));
        imageView.setImageResource(ids[i]);
        return imageView;
    }
}
