/*
 * Shows a swipeable gallery of images loaded from URLs passed in the launching intent. onCreate
 * reads the URL list and builds a pager adapter that makes one Glide-loaded image view per page,
 * then jumps to the requested page. Each image view sends its clicks to this activity's onClick.
 */
package com.telrevik.hugo.android.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.activities.base.BaseAppCompatActivity;
import com.lanbelor.android.views.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * Pages through the image URLs in PHOTO_SOURCE_ID, starting at PHOTO_SELECT_POSITION (-1 gives the
 * first). A tap on a photo closes the gallery.
 */
public class PhotoGalleryActivity extends BaseAppCompatActivity {
    public static final String PHOTO_SOURCE_ID = "PHOTO_SOURCE_ID";
    public static final String PHOTO_SELECT_POSITION = "PHOTO_SELECT_POSITION";

    private ArrayList<String> urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_gallery);

        urls = getIntent().getStringArrayListExtra(PHOTO_SOURCE_ID);
        // A missing extra becomes an empty list, so getCount returns 0 and the adapter never reads
        // a null list.
        if (urls == null) {
            urls = new ArrayList<>();
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.photoGalleryVp);
        viewPager.setAdapter(new ViewPagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public View getView(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PhotoGalleryActivity.this);
                Glide.with(PhotoGalleryActivity.this).load(urls.get(position)).fitCenter().into(imageView);
                // This compiles because the activity itself acts as a View.OnClickListener, and
                // its onClick closes the gallery.
                imageView.setOnClickListener(PhotoGalleryActivity.this);
                return imageView;
            }
        });
        // Any negative position maps to page 0, not only -1; an absent extra also defaults to 0.
        viewPager.setCurrentItem(Math.max(0, getIntent().getIntExtra(PHOTO_SELECT_POSITION, 0)));
    }

    @Override
    public void onClick(View v) {
        finish();
        // Called right after finish: 0 gives the activity underneath no enter animation, while
        // this one exits with right_out.
        overridePendingTransition(0, R.anim.right_out);
    }

    /**
     * Both event handlers have empty bodies.
     */
    public void onEventMainThread(JobEvents.JobSuccess e) {
    }

    public void onEventMainThread(JobEvents.JobFailure e) {
    }
}
