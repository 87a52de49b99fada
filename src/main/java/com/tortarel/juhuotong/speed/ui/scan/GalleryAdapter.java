/*
 * Shows a list of image file paths as thumbnails and hands the tapped path to a listener. Each
 * bind decodes its file on a new background thread and posts the bitmap back to the row. The path
 * is stored as the ImageView tag, so results for rows that have since been recycled to another
 * photo are dropped. updatePhotos swaps in a new list and redraws every row.
 */
package com.tortarel.juhuotong.speed.ui.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tortarel.juhuotong.speed.R;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private List<String> photos;
    private final OnPhotoSelectedListener listener;

    public interface OnPhotoSelectedListener {
        void onPhotoSelected(String photoPath);
    }

    public GalleryAdapter(List<String> photos, OnPhotoSelectedListener listener) {
        this.photos = photos;
        this.listener = listener;
    }


    public void updatePhotos(List<String> newPhotos) {
        this.photos = newPhotos;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gallery_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        final String path = photos.get(position);
        // Clearing the image stops a recycled row from showing its previous photo while the new
        // one decodes.
        holder.ivPhoto.setImageDrawable(null);
        holder.ivPhoto.setTag(path);
        // Decode the image off the main thread, then post it to the view
        new Thread(() -> {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // decodeFile returns null for unreadable files, so the row stays blank.
            if (bitmap != null) {
                holder.itemView.post(() -> {
                    // If the holder was rebound to another path before decoding finished, the tag
                    // differs and this stale bitmap is discarded.
                    if (path.equals(holder.ivPhoto.getTag())) {
                        holder.ivPhoto.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();


        holder.itemView.setOnClickListener(v -> {
            // The listener may be null, in which case taps do nothing.
            if (listener != null) {
                listener.onPhotoSelected(path);
            }
        });
    }


    @Override
    public int getItemCount() {
        return photos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.iv_photo);
        }
    }
}
