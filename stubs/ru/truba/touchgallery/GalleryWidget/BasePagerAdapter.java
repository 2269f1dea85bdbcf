/*
 * Stand-in for BasePagerAdapter of the outside library ru.truba.touchgallery (TouchGallery), which no
 * registry here serves. Written from ImageViewer's calls only: tells its listener the position shown
 * whenever it changes, the first time included.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class BasePagerAdapter extends PagerAdapter {

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    private OnItemChangeListener mListener;
    private int mCurrentPosition = -1;

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (position != mCurrentPosition) {
            mCurrentPosition = position;
            if (mListener != null) {
                mListener.onItemChange(position);
            }
        }
    }
}
