/*
 * Glide bitmap transformation that gives each corner its own radius, in pixels of the bitmap being
 * transformed. equals, hashCode and updateDiskCacheKey all depend on the same four radii, so
 * Glide's caches reuse a result only for identical corners.
 */
package com.tortarel.jht.basemodule.utils.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Glide transformation rounding each corner by its own radius in pixels (0 keeps a corner square).
 */
public class GranularRoundedCorners extends BitmapTransformation {

    private static final String ID = "com.tortarel.jht.basemodule.utils.glide.GranularRoundedCorners";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    private final int topLeft;
    private final int topRight;
    private final int bottomRight;
    private final int bottomLeft;

    public GranularRoundedCorners(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The target size is not used; the rounding applies to the bitmap Glide passes in.
        return TransformationUtils.roundedCorners(pool, toTransform, topLeft, topRight, bottomRight, bottomLeft);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GranularRoundedCorners) {
            GranularRoundedCorners other = (GranularRoundedCorners) o;
            return topLeft == other.topLeft && topRight == other.topRight
                    && bottomRight == other.bottomRight && bottomLeft == other.bottomLeft;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each radius gets its own power of 31, so radii (1,0,0,0) add 31 and (0,1,0,0) add 961 to
        // the ID's hash.
        return ID.hashCode() + 31 * (topLeft + 31 * (topRight + 31 * (bottomRight + 31 * bottomLeft)));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // 16 bytes hold the four radii as 4-byte ints, in the same order the constructor takes
        // them.
        messageDigest.update(ByteBuffer.allocate(16).putInt(topLeft).putInt(topRight)
                .putInt(bottomRight).putInt(bottomLeft).array());
    }
}
