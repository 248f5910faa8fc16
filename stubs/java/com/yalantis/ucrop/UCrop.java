package com.yalantis.ucrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for uCrop (an AAR, not usable from Maven): with no crop screen, start() crops the
 * source image centred to the aspect ratio, scales it within the max size and writes it as JPEG
 * to the destination uri.
 */
public class UCrop {

    private static final String TAG = "UCrop";
    private final Uri mSource;
    private final Uri mDestination;
    private float mRatioX;
    private float mRatioY;
    private int mMaxWidth;
    private int mMaxHeight;

    private UCrop(Uri source, Uri destination) {
        mSource = source;
        mDestination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        mRatioX = x;
        mRatioY = y;
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        mMaxWidth = width;
        mMaxHeight = height;
        return this;
    }

    /**
     * Options are ignored here, whereas uCrop applies them to its crop screen;
     * setHideBottomControls likewise has an empty body.
     */
    public UCrop withOptions(Options options) {
        return this;
    }

    /**
     * Unlike uCrop, which launches its crop activity and returns the outcome through
     * onActivityResult, this runs synchronously on the calling thread, delivers no activity result
     * and only logs failures.
     */
    public void start(Activity activity) {
        try (InputStream in = activity.getContentResolver().openInputStream(mSource)) {
            Bitmap source = BitmapFactory.decodeStream(in);
            int width = source.getWidth();
            int height = source.getHeight();
            if (mRatioX > 0 && mRatioY > 0) {
                width = Math.min(width, Math.round(height * mRatioX / mRatioY));
                height = Math.min(height, Math.round(width * mRatioY / mRatioX));
            }
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
            float scale = Math.min(1f, Math.min(mMaxWidth > 0 ? (float) mMaxWidth / width : 1f, mMaxHeight > 0 ? (float) mMaxHeight / height : 1f));
            Bitmap result = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
            try (OutputStream out = activity.getContentResolver().openOutputStream(mDestination)) {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            Log.i(TAG, "cropped " + mSource + " to " + mDestination + " " + result.getWidth() + "x" + result.getHeight());
        } catch (Exception e) {
            Log.e(TAG, "crop failed: " + mSource, e);
        }
    }

    public static class Options {
        public void setHideBottomControls(boolean hide) {
        }
    }
}
