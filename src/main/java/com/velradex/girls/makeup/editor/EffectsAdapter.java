package com.velradex.girls.makeup.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Horizontal list of effect preview bitmaps that reports taps by position.
 */
public class EffectsAdapter extends RecyclerView.Adapter {
    // Members variables
    private List<Bitmap> bitmaps = Collections.emptyList();
    private final Context context;
    private LayoutInflater inflater;
    private OnEffectClickListener clickListener;

    // Constructor
    public EffectsAdapter(Context context, ArrayList<Bitmap> bitmaps) {
        inflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied, so its changes show on the next bind.
        this.bitmaps = bitmaps;
        this.context = context;
    }

    // Create a new view holder for the row
    public EffectsAdapter.EffectViewHolder createEffectViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.img_effects_relativelayout_item, parent, false);
        EffectViewHolder holder = new EffectViewHolder(view);
        return holder;
    }

    // Populate the views with the appropriate data
    public void bindEffect(EffectsAdapter.EffectViewHolder holder, int position) {
        // show the bitmap at this position in the ViewHolder
        holder.image.setImageBitmap(bitmaps.get(position));
    }

    // When the length of the list is requested, return the size of the list.
    @Override
    public int getItemCount() {
        // Item count follows the bitmap list size.
        return bitmaps.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createEffectViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder effectViewHolder, int i) {
        bindEffect((EffectsAdapter.EffectViewHolder) effectViewHolder, i);
    }

    public void setOnEffectClickListener(OnEffectClickListener listener) {
        this.clickListener = listener;
    }

    // Setup a View Holder for rows.
    // to implement clickListeners for items
    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView image;

        public EffectViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_name);
            // The whole row is the click target.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Taps are ignored until a listener is set.
            if (clickListener != null) {
                // Reports the holder's adapter position at the moment of the tap.
                clickListener.onEffectClick(v, getAdapterPosition());
            }
        }
    }

    public interface OnEffectClickListener {
        void onEffectClick(View view, int position);

    }
}
