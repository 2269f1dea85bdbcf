/*
 * Stand-in for GalleryViewPager of the outside library ru.truba.touchgallery (TouchGallery), which no
 * registry here serves. Written from ImageViewer's calls only: a support-library ViewPager.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
