package com.velradex.girls.makeup.editor.sticker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.velradex.girls.makeup.editor.R;
import com.velradex.girls.makeup.editor.StickerData;
import com.velradex.girls.makeup.editor.StickerGridAdapter;
import com.velradex.girls.makeup.editor.StickersActivity;

/**
 * One page of the sticker grid; its arguments are "array" for the sticker set and "width" for the
 * page width.
 */
public class StickerFragment extends Fragment {


    public int columnWidth;
    //grid layout variables
    int columns = 4;
    RelativeLayout parentLayout;
    GridView gridView;
    int rows = 1;
    /**
     * Sticker related
     */
    private int stickerIds[];
    private StickerGridAdapter adapter;


    /**
     * When Fragment is created.
     *
     * @param savedInstanceState Saved instance state, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Without arguments the adapter stays null and the grid shows nothing.
        if (arguments != null) {
            //STICKERS
            stickerIds = StickerData.getStickerIds(arguments.getInt("array", -1));
            // Rows are rounded up so a partial last row still counts, e.g. 10 stickers in 4
            // columns give 3 rows.
            rows = (int) Math.ceil((float) stickerIds.length / (float) columns);
            // Defaults to the column count when no width is passed, giving a column width of 1.
            columnWidth = arguments.getInt("width", columns) / columns;
            // Item height divides the shared grid height evenly among rows; the grid height is
            // read once here and updated by refreshStickers().
            adapter = new StickerGridAdapter(getActivity(), stickerIds, columnWidth, StickersActivity.contentHeight / rows);
        }
    }

    /**
     * Inflate the View in a container.
     *
     * @param inflater           LayoutInflater
     * @param container          Parent Group
     * @param savedInstanceState Instance State on Saved Instance State if any
     * @return The inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.crowns_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.crowns_gridview);
        parentLayout = (RelativeLayout) view.findViewById(R.id.gridview_parent_layout_stickers);
        gridView.setNumColumns(columns);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // Returns the chosen sticker id to the calling activity and closes it.
                intent.putExtra("sticker", stickerIds[i]);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }
        });
        return view;
    }

    /**
     * Call after StickersActivity.contentHeight changes; does nothing before the view or adapter
     * exist.
     */
    public void refreshStickers() {
        if (gridView != null && adapter != null) {
            adapter.setItemHeight(StickersActivity.contentHeight / rows);
            adapter.notifyDataSetChanged();
        }
    }
}
