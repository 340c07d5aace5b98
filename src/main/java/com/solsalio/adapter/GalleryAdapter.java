/*
 * Binds a list of ServiceModel entries to image cells. onCreateViewHolder inflates row_gallery and
 * the holder finds its ImageView once, then each bind loads that entry's first image URL through
 * Glide into it. The adapter keeps the list it is given rather than a copy, so changes made to
 * that list show once the adapter is notified.
 */
package com.solsalio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solsalio.R;
import com.solsalio.model.ServiceModel;

import java.util.List;

/**
 * Shows a merchant's gallery images, one image per cell.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    private List<ServiceModel> list;
    private Context mContext;

    public GalleryAdapter(Context context, List<ServiceModel> itemList) {
        this.list = itemList;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_gallery, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // Positions handed in by RecyclerView run from 0 to getItemCount() minus one, so get(i)
        // stays in range while the list is unchanged.
        ServiceModel item = list.get(i);
        // Each gallery entry carries its single ImageURL as the first image.
        if (item.getImage().size() > 0) {
            // Glide is given the application context, so the request follows the app's lifecycle
            // rather than the current screen's.
            Glide.with(mContext.getApplicationContext())
                    .load(item.getImage().get(0))
                    .into(holder.image);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no cells are shown instead of the call failing.
        return (list != null ? list.size() : 0);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolder(View v) {
            super(v);
            // The cast means R.id.img in row_gallery has to be an ImageView.
            image = (ImageView) v.findViewById(R.id.img);
        }
    }
}
