/*
 * Shows a three-page intro in a ViewPager with three indicator dots, and an enter button that
 * opens EditorPickActivity. The nested adapter builds each page from one shared layout and picks
 * its drawables by index. The page count, the three dot views and the switch cases all assume
 * exactly three pages, so adding a page means changing all of them.
 */
package com.telrevik.hugo.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevik.hugo.android.R;
import com.lanbelor.android.views.ViewPagerAdapter;

public class GuidePageActivity extends Activity {
    private TextView enter;
    private ViewPager viewPager;
    private ImageView point1;
    private ImageView point2;
    private ImageView point3;
    private GuidePageAdapter guidePageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidepage);
        this.point1 = (ImageView) findViewById(R.id.point1);
        this.point2 = (ImageView) findViewById(R.id.point2);
        this.point3 = (ImageView) findViewById(R.id.point3);
        this.enter = (TextView) findViewById(R.id.enter);
        this.enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuidePageActivity.this, EditorPickActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so Back from EditorPickActivity
                // does not return here.
                finish();
                overridePendingTransition(android.R.anim.fade_in, R.anim.fade_out);
            }
        });
        guidePageAdapter = new GuidePageAdapter(this);
        this.viewPager = (ViewPager) findViewById(R.id.guidepage_vp);
        this.viewPager.setAdapter(guidePageAdapter);
        // A limit of 3 is at least the page count, so all pages stay built while swiping.
        this.viewPager.setOffscreenPageLimit(3);
        this.viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin));
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selected page's dot turns white and the other two blue. Any position outside
                // 0 to 2 changes no dot.
                switch (position) {
                    case 0:
                        point1.setBackgroundResource(R.drawable.point_white);
                        point2.setBackgroundResource(R.drawable.point_blue);
                        point3.setBackgroundResource(R.drawable.point_blue);
                        break;
                    case 1:
                        point1.setBackgroundResource(R.drawable.point_blue);
                        point2.setBackgroundResource(R.drawable.point_white);
                        point3.setBackgroundResource(R.drawable.point_blue);
                        break;
                    case 2:
                        point1.setBackgroundResource(R.drawable.point_blue);
                        point2.setBackgroundResource(R.drawable.point_blue);
                        point3.setBackgroundResource(R.drawable.point_white);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Each call to getView inflates a fresh page instead of reusing one.
     */
    public class GuidePageAdapter extends ViewPagerAdapter {
        private Context context;

        public GuidePageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Must match the three cases in getView and the three dots; for a larger count the
            // extra pages would get only the layout's default images.
            return 3;
        }

        @Override
        public View getView(ViewGroup container, int index) {
            View view = LayoutInflater.from(context).inflate(R.layout.guidepage_item, container, false);
            ImageView title = (ImageView) view.findViewById(R.id.guidepage_title);
            ImageView content = (ImageView) view.findViewById(R.id.guidepage_content);
            ImageView mainIv = (ImageView) view.findViewById(R.id.guidepage_mainiv);
            LinearLayout backgroundLl = (LinearLayout) view.findViewById(R.id.guide_ll);
            // Only the three images change per page; the background LinearLayout is looked up but
            // left as inflated.
            switch (index) {
                case 0:
                    title.setBackgroundResource(R.drawable.title_one);
                    content.setBackgroundResource(R.drawable.titles_one);
                    mainIv.setBackgroundResource(R.drawable.guide_one);
                    break;
                case 1:
                    title.setBackgroundResource(R.drawable.title_two);
                    content.setBackgroundResource(R.drawable.titles_two);
                    mainIv.setBackgroundResource(R.drawable.guide_two);
                    break;
                case 2:
                    title.setBackgroundResource(R.drawable.title_three);
                    content.setBackgroundResource(R.drawable.titles_three);
                    mainIv.setBackgroundResource(R.drawable.guide_three);
                    break;
            }
            return view;
        }
    }


}
