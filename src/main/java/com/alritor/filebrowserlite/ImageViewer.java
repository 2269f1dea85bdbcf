/*
 * Shows a swipeable gallery of image file paths, taken either from the launching Intent's "imgs"
 * list (starting at its 1-based "pos") or from the single file in the Intent's data URI. onCreate
 * must call handleIntent before building the adapter, because the adapter receives mImages at that
 * point. The pager's item-change callback keeps current_pos and the counter and name labels in
 * step, and the arrow buttons page relative to that position.
 */
package com.alritor.filebrowserlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.FilePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class ImageViewer extends Activity {

    private GalleryViewPager mViewPager;
    private ArrayList<String> mImages;
    private ImageButton forward;
    private ImageButton backward;
    private TextView imageName;
    private TextView imageNo;
    // 1-based index of the image currently shown
    private int current_pos;
    // 1-based index of the image to show first
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        forward = (ImageButton) findViewById(R.id.btnForward);
        backward = (ImageButton) findViewById(R.id.btnBackward);
        imageName = (TextView) findViewById(R.id.imgName);
        imageNo = (TextView) findViewById(R.id.img_pos);


        mImages = new ArrayList<String>();
        handleIntent();
        FilePagerAdapter pagerAdapter = new FilePagerAdapter(this, mImages);
        pagerAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                // Turns the pager's 0-based index into 1-based, so index 2 of 5 shows "3/5".
                current_pos = currentPosition + 1;
                imageNo.setText(current_pos + "/" + mImages.size());
                imageName.setText(new File(mImages.get(currentPosition)).getName());

            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // current_pos is 1-based, so using it directly as a 0-based index moves one page
                // ahead; at 3 it selects index 3, the fourth image.
                mViewPager.setCurrentItem(current_pos);
            }
        });
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracting 2 converts to 0-based and steps back one page.
                mViewPager.setCurrentItem(current_pos - 2);
            }
        });

        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(pagerAdapter);
        // Converts the 1-based start position; the single-file case (1) opens index 0.
        mViewPager.setCurrentItem(position - 1);

    }

    public void handleIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.getStringArrayList("imgs") != null) {
            mImages = bundle.getStringArrayList("imgs");
            position = bundle.getInt("pos");
        } else {
            // With no list extra, only the file from the Intent's data URI is shown.
            mImages.add(intent.getData().getPath());
            position = 1;
        }
    }

}
