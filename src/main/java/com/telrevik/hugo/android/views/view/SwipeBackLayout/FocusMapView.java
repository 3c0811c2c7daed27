/*
 * A RelativeLayout that stacks a full-size ViewPager, a RadioGroup of page dots near the bottom
 * and a full-size loading ImageView, and turns pages on a timer. setFocusMapData wraps Realm
 * results in the inner FocusMapAdapter, which builds one dot per item and lazily one ImageView per
 * item, loaded through Glide from the item's thumbnail URL; the loading view is hidden once data
 * arrives. Auto-play is a self-reposting Handler message: each MSG_PLAY posts the next one and
 * moves currentItem forward by one. Touches pause it on down or move and restart it on up.
 * onPageSelected keeps currentItem and the checked dot in step with the pager, and positions are
 * reduced modulo the item count wherever they index items or dots.
 */
package com.telrevik.hugo.android.views.view.SwipeBackLayout;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.adapters.RealmViewPagerAdapter;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.utils.text.DisplayUtils;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

/**
 * Func:封装了focusmap
 * <p>
 */
public class FocusMapView extends RelativeLayout implements ViewPager.OnPageChangeListener, Handler.Callback {
    /**
     * The only message this view's handler handles; while one is queued, auto-play counts as
     * running.
     */
    private static final int MSG_PLAY = 0x02;
    private static final String TAG = "FocusMapView";
    /**
     * Milliseconds between automatic page turns. It is read each time a play message is posted.
     */
    private int PlayFocusDelayTime = 3000;
    private ViewPager pagerView;
    /**
     * Raw pager position. It keeps growing during auto-play and is reduced modulo the item count
     * wherever it picks a dot.
     */
    private int currentItem = 0;
    /**
     * One slot per adapter item, filled lazily by getView; null means that item's view has not
     * been created yet.
     */
    private List<ImageView> focusViews = new ArrayList<>();
    /**
     * The view itself is the callback, so play messages arrive in handleMessage on the looper of
     * the thread that built the view.
     */
    private Handler handler = new Handler(this);
    private RadioGroup pointGroup;
    /**
     * Stays null until the adapter has at least one item; changePointCheck does nothing while it
     * is null or empty.
     */
    private List<RadioButton> pointButtons;
    private ImageView loadView;
    /**
     * -1 means no custom dot background, so a default drawable is used. The adapter reads this
     * when it builds the dots, so set it before setFocusMapData.
     */
    private int dotImageResource = -1;
    private FocusMapAdapter focusMapAdapter;
    private OnFocusMapItemClickListener onFocusMapItemClickListener;

    public FocusMapView(Context context) {
        super(context);
        initViewWithContext(context);
    }

    public FocusMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViewWithContext(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asks every parent not to intercept this gesture, so swipes stay with the pager even
        // inside a scrolling container.
        requestDisallowInterceptTouchEvent(true);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Pausing while the finger is down or moving keeps the timer from changing the
                // page under the user's finger.
                stopPlayFocusMap();
                break;
            case MotionEvent.ACTION_UP:
                // Restarting on release means the next automatic turn comes one full delay after
                // the finger lifts.
                startPlayFocusMap();
                break;

        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Order of addView matters: the loading view is added last, so it draws above the pager and
     * the dots until it is hidden.
     */
    private void initViewWithContext(Context context) {
        pagerView = new ViewPager(context);
        pagerView.setOnPageChangeListener(this);
        pointGroup = new RadioGroup(context);
        LayoutParams pagerPar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pagerView.setLayoutParams(pagerPar);
        addView(pagerView, pagerPar);
        pointGroup.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams pointPar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointPar.addRule(CENTER_IN_PARENT);
        pointPar.addRule(ALIGN_PARENT_BOTTOM);
        // 15dp, converted to pixels for the screen density, keeps the dots off the bottom edge.
        pointPar.bottomMargin = DisplayUtils.convertDIP2PX(context, 15);
        addView(pointGroup, pointPar);
        loadView = new ImageView(context);
        loadView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams loadPar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadView.setLayoutParams(loadPar);
        setLoadViewVisibly(true);
        addView(loadView);
        // Keeps the view at least 100dp tall even before any data or image has arrived.
        setMinimumHeight(DisplayUtils.convertDIP2PX(context, 100));
    }

    private void setLoadViewVisibly(boolean visibly) {
        if (visibly) {
            loadView.setVisibility(VISIBLE);
        } else {
            loadView.setVisibility(GONE);
        }
    }


    public void setDotImageResource(int resId) {
        this.dotImageResource = resId;
    }

    /**
     * 开始播放
     */
    public void startPlayFocusMap() {
        // The hasMessages check keeps at most one pending play message, so repeated calls from
        // touches and from handleMessage never speed up the rotation.
        if (!handler.hasMessages(MSG_PLAY)) {
            handler.sendEmptyMessageDelayed(MSG_PLAY, PlayFocusDelayTime);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayFocusMap() {
        // Removing the pending message ends the chain, because only handleMessage posts the next
        // one.
        handler.removeMessages(MSG_PLAY);
    }

    public FocusMapAdapter getFocusMapAdapter() {
        return focusMapAdapter;
    }

    public void setFocusMapData(RealmResults<Information> results) {
        // Null results are ignored and the loading view stays shown. Each non-null call builds a
        // new adapter, whose init rebuilds the dots and clears the cached image views.
        if (results != null) {
            focusMapAdapter = new FocusMapAdapter(getContext(), results);
            pagerView.setAdapter(focusMapAdapter);
            setLoadViewVisibly(false);
        }
    }

    public void setPagerTransformer(ViewPager.PageTransformer pageTransformer, boolean reverseDrawingOrder) {
        // A null transformer is ignored rather than clearing an existing one.
        if (pagerView != null && pageTransformer != null) {
            pagerView.setPageTransformer(reverseDrawingOrder, pageTransformer);
        }
    }

    /**
     * Only messages posted after this call use the new delay; one already queued keeps the old
     * delay.
     */
    public void setPlayFocusDelayTime(int playFocusDelayTime) {
        PlayFocusDelayTime = playFocusDelayTime;
    }

    public int getPlayFocusDelayTime() {
        return PlayFocusDelayTime;
    }

    public OnFocusMapItemClickListener getOnFocusMapItemClickListener() {
        return onFocusMapItemClickListener;
    }

    public void setOnFocusMapItemClickListener(OnFocusMapItemClickListener onFocusMapItemClickListener) {
        this.onFocusMapItemClickListener = onFocusMapItemClickListener;
    }

    private void changePointCheck(int index) {
        // The checked dot is currentItem modulo the dot count; for example, currentItem 7 with 5
        // dots checks dot 2.
        if (pointButtons == null || pointButtons.size() == 0) {
            return;
        }
        index = index % pointButtons.size();
        pointGroup.check(pointButtons.get(currentItem  % pointButtons.size()).getId());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The raw position is stored, which can be larger than the item count; changePointCheck
        // reduces it.
        currentItem = position;
        changePointCheck(currentItem);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void update() {
        // notifyDataSetChanged reaches the observer registered in FocusMapAdapter, which reruns
        // init to rebuild the dots and view slots.
        if (focusMapAdapter != null) {
            focusMapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The next message is posted before advancing, so the chain keeps going. The growing
        // position is mapped back to an item by pos % getCount() in getView. True tells the
        // Handler the message was consumed; any other what falls through as false.
        if (msg.what == MSG_PLAY) {
            startPlayFocusMap();
            currentItem++;
            pagerView.setCurrentItem(currentItem);
            return true;
        }
        return false;
    }

    /**
     * Inner adapter that shares focusViews, pointGroup, pointButtons and currentItem with the
     * enclosing view.
     */
    public class FocusMapAdapter extends RealmViewPagerAdapter<Information> {

        public FocusMapAdapter(Context context, RealmResults<Information> realmResults) {
            super(context, realmResults, 5);
            init();
            // Rerunning init on every data change keeps the dot count and view slots equal to the
            // new item count.
            registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    init();
                }
            });
        }

        private void init() {
            // With no items nothing is rebuilt, and the old dots and views stay. Otherwise the
            // view slots are reset to one null per item and every dot is replaced. Each dot is 6dp
            // square with 3dp side margins and a transparent button drawable, so only its
            // background shows, and each is created GONE.
            if (this.getCount() > 0) {
                focusViews.clear();
                for (int i = 0; i < getCount(); i++) {
                    focusViews.add(null);
                }
                pointGroup.removeAllViews();
                pointButtons = new ArrayList<>();
                for (int i = 0; i < getCount(); i++) {
                    RadioButton radioBtn = new RadioButton(getContext());
                    RadioGroup.LayoutParams para = new RadioGroup.LayoutParams(DisplayUtils.convertDIP2PX(getContext(), 6),
                            DisplayUtils.convertDIP2PX(getContext(), 6));
                    radioBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                    para.leftMargin = DisplayUtils.convertDIP2PX(getContext(), 3);
                    para.rightMargin = DisplayUtils.convertDIP2PX(getContext(), 3);
                    radioBtn.setBackgroundResource(dotImageResource == -1 ? R.drawable.dtcaijing : dotImageResource);
                    radioBtn.setGravity(Gravity.CENTER);
                    radioBtn.setVisibility(View.GONE);
                    pointGroup.addView(radioBtn);
                    radioBtn.setLayoutParams(para);
                    pointButtons.add(radioBtn);
                }
                // Re-checks the dot for the current position, for example currentItem 12 with 5
                // items checks dot 2.
                pointGroup.check(pointButtons.get(currentItem % pointButtons.size()).getId());
            }
        }

        @Override
        public View getView(ViewGroup container, int pos) {
            // Maps a pager position onto an item index. With getCount() of 0 the int remainder
            // would throw ArithmeticException.
            pos = pos % getCount();
            final int item = pos;
            final Information information = this.getItem(pos);
            // Refills the slots if they are empty, since init fills them only when there are
            // items.
            if(focusViews.size() == 0){
                init();
            }
            // One cached ImageView per item, so every pager position that maps to the same item
            // gets the same view object.
            ImageView view = focusViews.get(pos);
            if (view == null) {
                view = new ImageView(getContext());
                ViewGroup.LayoutParams para = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setLayoutParams(para);
                view.setClickable(true);
                // The click handler captures the item index and Information when the view is
                // created. A data change clears the cache through init, so new views capture new
                // values.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onFocusMapItemClickListener != null) {
                            onFocusMapItemClickListener.onItemClick(item, information);
                        }
                    }
                });
                focusViews.set(pos, view);
            }
            final String url = getItem(pos).getAppThumbnail();
            // The cached view may still be attached for another position. Adding a view that
            // already has a parent throws IllegalStateException, so it is detached first.
            ViewGroup vg = (ViewGroup) view.getParent();
            if (vg != null) {
                vg.removeView(view);
            }
            // With a null or empty URL no load starts, and a reused view keeps its previous image.
            // The URL gets an image-host query from the comment below, and the same drawable
            // serves as placeholder and error image.
            if (!TextUtils.isEmpty(url)) {
                /**
                 * width: 表示指定缩略图的宽度，单位为像素（px）。
                 height: 表示指定缩略图的高度，单位为像素（px）。
                 mode（缩略模式）:
                 1. imageView2/1/：表示居中裁剪到指定宽、高的矩形。
                 2. imageView2/2/：表示指定最长边的等比缩放。
                 3. imageView2/3/：表示指定最短边的等比缩放。
                 */
                Glide.with(context).load(url+"?imageView2/2/w/300").
                        error(R.drawable.image_loading_placeholder).
                        placeholder(R.drawable.image_loading_placeholder).into(view);
            }
            return view;
        }

    }

    /**
     * Called on a tap with the item index after the modulo and the Information at that index.
     */
    public interface OnFocusMapItemClickListener {
        void onItemClick(int position, Information info);
    }
}
