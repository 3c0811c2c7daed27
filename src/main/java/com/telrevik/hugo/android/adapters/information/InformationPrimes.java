/*
 * Central lookup tables and RecyclerView view holders for an information card list. Four int
 * constants name the row layouts, and a static map turns an exact source name into a drawable id.
 * A second map turns a category into a color resource id, read through getCategoryColor. Each
 * holder caches its child views once, when its row is inflated. Both maps are static and filled by
 * static initializers when the class loads, and every caller shares them.
 */
package com.telrevik.hugo.android.adapters.information;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevik.hugo.android.R;

import java.util.HashMap;
import java.util.Map;

public class InformationPrimes {
    //View
    public static final int VIEW_ITEM = 0;
    /**
     * The four view type values 0 to 3 are distinct, so any one of them can pick exactly one
     * holder class.
     */
    public static final int VIEW_HEADLINE = 1;
    public static final int VIEW_THUMBNAIL_ITEM = 2;
    public static final int VIEW_ITEM_TOP_PAGER = 3;

    //Image Icon map
    public static Map<String,Integer> originIconsMap = new HashMap<String, Integer>();
    static{
        // Keys must match the source text exactly, including full-width or Latin characters;
        // HashMap.get returns null for any name not listed, so callers need their own default
        // icon. The map is public and mutable, so a put made elsewhere changes the lookup for
        // every list.
        originIconsMap.put("财经国家新闻网", R.drawable.caijingguojiaxinwenwang);
        originIconsMap.put("财新周刊", R.drawable.caixinwang);
        originIconsMap.put("界面", R.drawable.jiemianxinwen);
        originIconsMap.put("澎湃", R.drawable.pengpai);
        originIconsMap.put("人民日报", R.drawable.renminribao);
        originIconsMap.put("证券网", R.drawable.zhengquanwang);
        originIconsMap.put("中国企业家网", R.drawable.zhongguoqiyejiawang);
        originIconsMap.put("FT中文网", R.drawable.ftzhongwenwang);
        originIconsMap.put("DT财经", R.drawable.dtcaijing);

        // Several keys share one drawable; for example, the three keys on the lines mapping to
        // zhengquanshibao all give the same icon. Adding a new name that reuses an existing
        // picture only needs another put.
        originIconsMap.put("新华网财经联播", R.drawable.xinhuameiridianxun);
        originIconsMap.put("证券日报", R.drawable.zhengquanshibao);
        originIconsMap.put("21世纪经济报道", R.drawable.shijijingjibaodao);
        originIconsMap.put("第一财经日报", R.drawable.diyicaijing);
        originIconsMap.put("财经网杂志", R.drawable.caijingwang);
        originIconsMap.put("财经网原创", R.drawable.caijingwang);
        originIconsMap.put("证券市场周刊", R.drawable.zhengquanshichangzhoukan);
        originIconsMap.put("经济观察报", R.drawable.jingjiguanchabao);
        originIconsMap.put("华尔街见闻", R.drawable.huaerjiejianwen);
        originIconsMap.put("金融40人", R.drawable.jinrongren);
        originIconsMap.put("经济参考报", R.drawable.jingjicankaobao);
        originIconsMap.put("中国证券报", R.drawable.zhongguozhengquanbao);
        originIconsMap.put("上海证券报", R.drawable.shanghaizhengquanbao);
        originIconsMap.put("财经国家周刊", R.drawable.caijingguojiazhoukan);
        originIconsMap.put("证券时报", R.drawable.zhengquanshibao);
        originIconsMap.put("证券时报网", R.drawable.zhengquanshibao);
        originIconsMap.put("虎嗅", R.drawable.huxiu);
        originIconsMap.put("华夏时报", R.drawable.huaxiashibao);
        originIconsMap.put("百度百家", R.drawable.baidubaijia);
        originIconsMap.put("中国政府网", R.drawable.zhongguozhengfuwang);
        originIconsMap.put("投资者报", R.drawable.touzizhewang);
        originIconsMap.put("央行", R.drawable.yanghang);
        originIconsMap.put("证监会", R.drawable.zhengjianhui);
        originIconsMap.put("银监会", R.drawable.yinjianhui);
        originIconsMap.put("外管局", R.drawable.zhongguozhengfuwang);
        originIconsMap.put("外汇局", R.drawable.zhongguozhengfuwang);
        originIconsMap.put("统计局", R.drawable.tongjiju);
        originIconsMap.put("发改委", R.drawable.zhongguozhengfuwang);
        originIconsMap.put("福布斯中文网", R.drawable.fubusi);
        originIconsMap.put("新浪财经", R.drawable.xinlangcaijing);
        originIconsMap.put("每日经济新闻", R.drawable.meirijingjixinwen);
        originIconsMap.put("全景网", R.drawable.quanjingwang);
        originIconsMap.put("财政部", R.drawable.zhongguozhengfuwang);
        originIconsMap.put("国土部", R.drawable.guotubu);
        originIconsMap.put("交通部", R.drawable.zhongguozhengfuwang);
        originIconsMap.put("商务部", R.drawable.shangwubu);
        originIconsMap.put("外交部", R.drawable.waijiaobu);
        originIconsMap.put("保监会", R.drawable.zhongguozhengfuwang);
        originIconsMap.put("上证所", R.drawable.shangzhengsuo);
        originIconsMap.put("深交所", R.drawable.shenjiaosuo);
        originIconsMap.put("新华社", R.drawable.xinhuashe);
        originIconsMap.put("新财富", R.drawable.xincaifu);
        originIconsMap.put("创业家", R.drawable.chuangyejia);
        originIconsMap.put("新华每日电讯", R.drawable.xinhuameiridianxun);
        originIconsMap.put("钛媒体", R.drawable.taimeiti);
        originIconsMap.put("北京青年报", R.drawable.beijingqingnianbao);
        originIconsMap.put("南方周末", R.drawable.nanfangzhoumo);
        originIconsMap.put("中国经营报", R.drawable.zhongguojingyingbao);
        originIconsMap.put("财经天下", R.drawable.caijingtianxia);
        originIconsMap.put("东方财富网", R.drawable.dongfangcaifuwang);
        originIconsMap.put("工信部", R.drawable.gongxinbu);
        originIconsMap.put("海关总署", R.drawable.haiguanzongshu);
        originIconsMap.put("金融界", R.drawable.jinrongjie);
        originIconsMap.put("金融时报", R.drawable.jinrongshibao);
        originIconsMap.put("经济观察网", R.drawable.jingjiguanchawang);
        originIconsMap.put("每经网", R.drawable.meijingwang);
        originIconsMap.put("人民网", R.drawable.renminwang);
        originIconsMap.put("水利部", R.drawable.shuilibu);
        originIconsMap.put("腾讯财经", R.drawable.tengxuncaijing);
        originIconsMap.put("新华网", R.drawable.xinhuawang);
        originIconsMap.put("一财网", R.drawable.yicaiwang);
        originIconsMap.put("中国新闻网", R.drawable.zhongguoxinwenwang);
        originIconsMap.put("中证网", R.drawable.zhongzhengwang);
        originIconsMap.put("中央纪委监察部", R.drawable.zhongyangjiweijianchabu);
    }

    //card title color
    protected static Map<String,Integer> categoryColorMap;
    static {
        // Category keys also match exactly. "Normal" maps to transparent on purpose, which is the
        // same result an unknown category gets from getCategoryColor.
        categoryColorMap = new HashMap<String, Integer>();
        categoryColorMap.put("News Lite", R.color.carddetail_title_yellow);
        categoryColorMap.put("直播", R.color.carddetail_title_red);
        categoryColorMap.put("有数", R.color.carddetail_title_green);
        categoryColorMap.put("一图get", R.color.carddetail_title_yellow);
        categoryColorMap.put("观典", R.color.carddetail_title_blue);
        categoryColorMap.put("大咖说", R.color.carddetail_title_blue);
        categoryColorMap.put("DT君", R.color.carddetail_title_blue);
        categoryColorMap.put("DT君说", R.color.carddetail_title_yellow);
        categoryColorMap.put("新知", R.color.carddetail_title_green);
        categoryColorMap.put("涨姿势", R.color.carddetail_title_red);
        categoryColorMap.put("粗大事了", R.color.carddetail_title_red);
        categoryColorMap.put("时间线", R.color.carddetail_title_blue);
        categoryColorMap.put("有关部门", R.color.carddetail_title_red);
        categoryColorMap.put("有图有真相", R.color.carddetail_title_yellow);
        categoryColorMap.put("水太深", R.color.carddetail_title_green);
        categoryColorMap.put("DT桶计局", R.color.carddetail_title_yellow);
        categoryColorMap.put("Normal", R.color.transparent);
    }
    /**
     * Returns a color resource id, not a color value, so the caller must still resolve it through
     * Resources. The map is read twice: once to test for null and once to return. For example,
     * "直播" gives carddetail_title_red, while "Unknown" or a null category (HashMap accepts a null
     * key) gives R.color.transparent, so the method never returns null.
     */
    public static int getCategoryColor(String category){
        return categoryColorMap.get(category) != null ? categoryColorMap.get(category): R.color.transparent;
    }

    //card view
    public static class HeadlineViewHolder extends RecyclerView.ViewHolder {
        /**
         * Fields are public so the adapter can bind them directly; each one is null if the
         * inflated layout lacks the matching id.
         */
        public TextView title;
        public ImageView image;
        public TextView date;
        public TextView label;

        /**
         * Looking up the children once here means later bindings of a recycled row skip repeated
         * findViewById tree searches.
         */
        public HeadlineViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            image = (ImageView) itemView.findViewById(R.id.image);
            // The headline layout uses its own ids for time and label, so this holder only fits a
            // layout that defines headlines_time and headlines_label.
            date = (TextView) itemView.findViewById(R.id.headlines_time);
            label = (TextView) itemView.findViewById(R.id.headlines_label);
        }
    }

    /**
     * Holder for a plain item row: a source icon and name, date, title, summary, label and a visit
     * count, all found by id in the row view.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView originIcon;
        public TextView origin;
        public TextView date;
        public TextView title;
        public TextView summary;
        public TextView label;
        public TextView visitCounts;

        public ItemViewHolder(View itemView) {
            super(itemView);

            // These ids are shared with ThumbnailItemViewHolder, so the two layouts must keep the
            // same ids for their common views.
            originIcon = (ImageView) itemView.findViewById(R.id.origin_icon);
            origin = (TextView) itemView.findViewById(R.id.origin);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.summary);
            label = (TextView) itemView.findViewById(R.id.label);
            visitCounts = (TextView) itemView.findViewById(R.id.visitCounts);
        }
    }

    /**
     * Same views as ItemViewHolder, plus a thumbnail image and a prebuilt grayscale color filter.
     */
    public static class ThumbnailItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView originIcon;
        public TextView origin;
        public TextView date;
        public TextView title;
        public TextView summary;
        public TextView label;
        public TextView visitCounts;
        public ImageView thumbnail;
        /**
         * Built once per holder, so a recycled row can reuse the filter on every binding without
         * creating a new one.
         */
        public ColorMatrixColorFilter filter;

        public ThumbnailItemViewHolder(View itemView) {
            super(itemView);
            ColorMatrix cm = new ColorMatrix();
            // A saturation of 0 collapses each color to its luminance, so any drawable drawn with
            // this filter shows in gray tones.
            cm.setSaturation(0);
            filter = new ColorMatrixColorFilter(cm);

            originIcon = (ImageView) itemView.findViewById(R.id.origin_icon);
            origin = (TextView) itemView.findViewById(R.id.origin);
            date = (TextView) itemView.findViewById(R.id.date);
            title = (TextView) itemView.findViewById(R.id.title);
            summary = (TextView) itemView.findViewById(R.id.summary);
            label = (TextView) itemView.findViewById(R.id.label);
            visitCounts = (TextView) itemView.findViewById(R.id.visitCounts);

            // Looked up last; only this holder expects an R.id.thumbnail view in its layout.
            thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Keeps only the row view passed to the base class and caches no child references, so any
     * content inside the banner must be found or bound elsewhere.
     */
    public static class TopBannerHolder extends RecyclerView.ViewHolder {
        public TopBannerHolder(View itemView) {
            super(itemView);
        }
    }

}
