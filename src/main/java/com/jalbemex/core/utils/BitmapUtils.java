package com.jalbemex.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * The image of that name in the assets, or null when there is none.
     */
    public static Bitmap loadBitmapFromAsset(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                // decodeStream gives null for data it cannot decode, so null can also mean an
                // unreadable image.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closed even when decoding throws.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
