// Stand-in for com.stfalcon.frescoimageviewer.ImageViewer (stfalcon's FrescoImageViewer), because
// that library is not served by the package registry this build uses. A full-screen dialog that
// pages through the images, loaded with Glide instead of Fresco. With swipe to dismiss allowed,
// dragging an image up or down by a quarter of its height closes the viewer; Back always does.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Each show() call builds a new full-screen dialog whose pager creates one image view per position
 * on demand and removes it when paged away, so the list is read again on each page.
 */
public class ImageViewer {

    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private boolean swipeToDismiss = true;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        public Builder<T> allowSwipeToDismiss(boolean allow) {
            swipeToDismiss = allow;
            return this;
        }

        public void show() {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            ViewPager pager = new ViewPager(context);
            pager.setBackgroundColor(Color.BLACK);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView image = new ImageView(context);
                    // Each item becomes its URL through String.valueOf, so other types load their
                    // toString() text; the library instead lets the builder take a formatter for
                    // this.
                    Glide.with(context).load(String.valueOf(images.get(position))).into(image);
                    if (swipeToDismiss) {
                        image.setOnTouchListener(new View.OnTouchListener() {
                            float downY;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    downY = event.getRawY();
                                } else if (event.getAction() == MotionEvent.ACTION_UP
                                        && Math.abs(event.getRawY() - downY) > v.getHeight() / 4f) {
                                    dialog.dismiss();
                                }
                                return true;
                            }
                        });
                    }
                    container.addView(image);
                    return image;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            dialog.setContentView(pager);
            dialog.show();
        }
    }
}
