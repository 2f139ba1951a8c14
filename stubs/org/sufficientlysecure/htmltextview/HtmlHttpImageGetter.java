// Stands in for html-textview (org.sufficientlysecure.htmltextview): no registry serves a build of
// it for the support libraries. Hands the HTML an empty drawable for each <img>, loads the picture
// from its URL with Glide and, when it arrives, puts it in (optionally re-encoded as JPEG at the
// given quality, optionally scaled to the view's width) and lays the text out again.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.net.URI;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView view;
    private final String baseUrl;
    private final boolean matchParentWidth;
    private boolean compressImage;
    private int quality = 50;

    public HtmlHttpImageGetter(TextView view, String baseUrl, boolean matchParentWidth) {
        this.view = view;
        this.baseUrl = baseUrl;
        this.matchParentWidth = matchParentWidth;
    }

    public void enableCompressImage(boolean enable, int quality) {
        this.compressImage = enable;
        this.quality = quality;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        String url = baseUrl == null ? source : URI.create(baseUrl).resolve(source).toString();
        Glide.with(view).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                if (compressImage) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int available = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
                if (matchParentWidth && available > 0 && width > 0) {
                    height = height * available / width;
                    width = available;
                }
                urlDrawable.drawable = new BitmapDrawable(view.getResources(), bitmap);
                urlDrawable.drawable.setBounds(0, 0, width, height);
                urlDrawable.setBounds(0, 0, width, height);
                // The image spans measured the empty drawable: setting the text again re-measures.
                view.setText(view.getText());
            }
        });
        return urlDrawable;
    }

    private static class UrlDrawable extends Drawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
