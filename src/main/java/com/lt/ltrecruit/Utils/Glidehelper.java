/*
 * Loads a url into an ImageView through Glide, either unchanged or cropped to a circle by a
 * private BitmapTransformation.
 */
package com.lt.ltrecruit.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Image loading with Glide 3.
 */
public class Glidehelper {

    // 圆形头像
    public static void Getcircleimg(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).transform(new CircleTransform(context)).into(imageView);
    }

    public static void Getgeneralimg(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    private static class CircleTransform extends BitmapTransformation {
        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // Takes the centered square of the shorter side: a 200 by 300 source gives size 200
            // with a 50 pixel vertical offset. The result is size by size whatever outWidth and
            // outHeight are.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            // A pooled bitmap of the right size is reused when Glide has one, and a new one is
            // allocated only when it does not.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
            float r = size / 2f;
            new Canvas(result).drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide 3 puts this id into the cache keys of transformed images, so it must stay
            // stable and differ from other transformations.
            return "com.lt.ltrecruit.circle";
        }
    }
}
