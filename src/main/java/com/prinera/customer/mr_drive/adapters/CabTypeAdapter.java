/*
 * Feeds a RecyclerView one row per CabType in the list it was given. onCreateViewHolder inflates
 * cab_type_item, and the holder looks up the name and image views once per row. onBindViewHolder
 * then fills those views for a position, with the image loaded asynchronously by Glide from the
 * category's image value.
 */
package com.prinera.customer.mr_drive.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.prinera.customer.mr_drive.R;
import com.prinera.customer.mr_drive.supportingfiles.CabType;

import java.util.List;

/**
 * Shows each cab category's name and image.
 */
public class CabTypeAdapter extends RecyclerView.Adapter<CabTypeAdapter.MyViewHolder> {

    private Context mContext;
    private List<CabType> cabTypeList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView image;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.cab_name);
            image = view.findViewById(R.id.cab_image);
        }
    }

    public CabTypeAdapter(Context mContext, List<CabType> cabTypeList) {
        this.mContext = mContext;
        this.cabTypeList = cabTypeList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cab_type_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        CabType cabType = cabTypeList.get(position);
        holder.name.setText(cabType.getName());
        // Glide is tied to the adapter's context, not the row's, so the load follows that
        // context's lifecycle. A recycled row's ImageView is handed to Glide again, and Glide
        // replaces the earlier request on that view, so a row never keeps another category's
        // image.
        Glide.with(mContext).load(cabType.getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // The size is read from the held list on each call, so an empty list gives no rows.
        return cabTypeList.size();
    }
}
