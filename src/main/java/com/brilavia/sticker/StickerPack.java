/*
 * One pack as read from contents.json, with its stickers in file order, passed between screens as
 * a Parcelable. writeToParcel and CREATOR must write and read the fields in the same order. The
 * sticker sizes travel with the pack, so sizes recorded before parceling are still there on the
 * receiving screen.
 */
package com.brilavia.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker pack of assets/contents.json; its files lie in assets/&lt;identifier&gt;/.
 */
public class StickerPack implements Parcelable {

    public final String identifier;
    public final String name;
    public final String publisher;
    public final String trayImageFile;
    public final String androidPlayStoreLink;
    public final String iosAppStoreLink;
    /**
     * The reference is final but the list is mutable: StickerPackLoader and CREATOR fill it after
     * construction.
     */
    public final List<Sticker> stickers = new ArrayList<>();

    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String androidPlayStoreLink, String iosAppStoreLink) {
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageFile = trayImageFile;
        this.androidPlayStoreLink = androidPlayStoreLink;
        this.iosAppStoreLink = iosAppStoreLink;
    }

    /** The sum of the stickers' file sizes, as StickerPackImageLoader recorded them. */
    public long getTotalSize() {
        // Stickers of 1000, 2500 and 0 bytes give 3500; a pack with no stickers gives 0.
        long total = 0;
        for (Sticker sticker : stickers) {
            total += sticker.size;
        }
        return total;
    }

    public static class Sticker {
        public final String imageFileName;
        /** The file's size in bytes, 0 until the pack is loaded. */
        public long size;

        public Sticker(String imageFileName) {
            this.imageFileName = imageFileName;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeString(trayImageFile);
        dest.writeString(androidPlayStoreLink);
        dest.writeString(iosAppStoreLink);
        // The count goes first, so createFromParcel knows how many name and size pairs follow.
        dest.writeInt(stickers.size());
        for (Sticker sticker : stickers) {
            dest.writeString(sticker.imageFileName);
            dest.writeLong(sticker.size);
        }
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            // The six strings are read in the order writeToParcel wrote them, which is also the
            // constructor's parameter order.
            StickerPack pack = new StickerPack(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString());
            // Counts down from the written count; a count of 0 leaves the list empty.
            for (int count = in.readInt(); count > 0; count--) {
                Sticker sticker = new Sticker(in.readString());
                sticker.size = in.readLong();
                pack.stickers.add(sticker);
            }
            return pack;
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
