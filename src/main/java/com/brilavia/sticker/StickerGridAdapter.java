/*
 * Fills a RecyclerView grid with the stickers of one pack, one square ImageView per sticker. Each
 * cell is sized and padded once when it is created; on bind, Glide loads the sticker's provider
 * URI, so images come through StickerContentProvider rather than straight from disk, and a failed
 * load shows errorResource.
 */
package com.brilavia.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bricktower.wastickerappbobotohpersib.R;

/**
 * One cell a sticker, each image loaded through Glide from the sticker provider.
 */
public class StickerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private final int errorResource;
    private final int imageSize;
    private final int padding;
    private final StickerPack stickerPack;

    public StickerGridAdapter(LayoutInflater layoutInflater, int errorResource, int imageSize, int padding,
                              StickerPack stickerPack) {
        this.layoutInflater = layoutInflater;
        this.errorResource = errorResource;
        this.imageSize = imageSize;
        this.padding = padding;
        this.stickerPack = stickerPack;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching gives the cell layout params, which the
        // next lines then overwrite with the square size.
        ImageView image = (ImageView) layoutInflater.inflate(R.layout.sticker_cell, parent, false);
        image.getLayoutParams().width = imageSize;
        image.getLayoutParams().height = imageSize;
        image.setPadding(padding, padding, padding, padding);
        // ViewHolder is abstract, so an empty anonymous subclass is enough; the holder carries
        // only the image.
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position indexes stickerPack.stickers directly, in contents.json order, which matches
        // getItemCount.
        GlideApp.with(holder.itemView)
                .load(StickerPackLoader.getStickerAssetUri(stickerPack.identifier,
                        stickerPack.stickers.get(position).imageFileName))
                .error(errorResource)
                .into((ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return stickerPack.stickers.size();
    }
}
