/*
 * Backs a drawer ListView that lists an article's paragraph titles and marks one of them as
 * selected. The titles are taken once from the Information passed to the constructor. getView
 * inflates or reuses a row, fills its text, comment count and type colour through setItemView,
 * then applies either the selected or the normal look. setSelectedItem moves the highlight and
 * redraws all rows.
 */
package com.telrevik.hugo.android.adapters.article;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.realm.Information;

import java.util.List;

public class ArticleCardDrawerLvAdapter extends BaseAdapter {
    /**
     * Built once at construction and never reassigned afterwards.
     */
    private List<ParagraphTitle> list;
    private LayoutInflater inflater;

    /**
     * Starts at 0, so the first row is highlighted until setSelectedItem is called.
     */
    private int selectedPosition = 0;
    private Context context;

    public ArticleCardDrawerLvAdapter(Context context, Information information) {
        this.list = Information.getParagraphTitles(information.getParagraphs());
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Rows are recycled. A new row caches its child views in a Holder stored as its tag, and a
        // reused row reads that Holder back instead of looking the views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.article_phototitle_drawerlv_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ParagraphTitle paragraphTitle = list.get(position);
        setItemView(holder, paragraphTitle);
        // Both branches set every styled view, because a recycled row still carries the look of
        // the row it showed before.
        if (selectedPosition == position) {
            holder.msgTitle.setSelected(true);
            holder.bg.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.articlecard_drawer_select_item));
            holder.numberTv.setTextColor(context.getResources().getColor(R.color.zan_num_selected));
            holder.zanIcon.setColorFilter(context.getResources().getColor(R.color.zan_num_selected),
                    PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.msgTitle.setSelected(false);
            holder.bg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.articlecard_drawer_item));
            holder.numberTv.setTextColor(context.getResources().getColor(R.color.zan_num));
            holder.zanIcon.setColorFilter(context.getResources().getColor(R.color.zan_num), PorterDuff.Mode.SRC_ATOP);

        }
        return convertView;
    }

    private void setItemView(Holder holder, ParagraphTitle paragraphTitle) {
        // An empty titleInList falls back to the full title; any other value of titleInList is
        // used as it is.
        if ("".equals(paragraphTitle.titleInList)) {
            holder.msgTitle.setText(paragraphTitle.title);
        } else {
            holder.msgTitle.setText(paragraphTitle.titleInList);
        }
        // INVISIBLE rather than GONE keeps the space the comment block takes, so rows line up
        // whether or not they have comments. With a count of zero the number text is left
        // untouched, since it is hidden.
        if (paragraphTitle.commentsCount == 0) {
            holder.commentLl.setVisibility(View.INVISIBLE);
        } else {
            holder.commentLl.setVisibility(View.VISIBLE);
            holder.numberTv.setText(paragraphTitle.commentsCount + "");
        }
        // Types map to colours: normal is blue, data yellow, wiki green and comment red. Any other
        // type, null included, falls back to blue.
        String type = paragraphTitle.type;
        if ("normal".equals(type)) {
            holder.verticalLine.setBackgroundColor(context.getResources().getColor(R.color.carddetail_title_blue));
        } else if ("data".equals(type)) {
            holder.verticalLine.setBackgroundColor(context.getResources().getColor(R.color.carddetail_title_yellow));
        } else if ("wiki".equals(type)) {
            holder.verticalLine.setBackgroundColor(context.getResources().getColor(R.color.carddetail_title_green));
        } else if ("comment".equals(type)) {
            holder.verticalLine.setBackgroundColor(context.getResources().getColor(R.color.carddetail_title_red));
        } else {
            holder.verticalLine.setBackgroundColor(context.getResources().getColor(R.color.carddetail_title_blue));
        }
    }

    /**
     * Only the position is stored, with no check against getCount, so a position outside the list
     * leaves no row highlighted. notifyDataSetChanged rebinds the visible rows so the old
     * highlight clears.
     */
    public void setSelectedItem(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    private class Holder {
        public TextView msgTitle;
        public TextView verticalLine;
        public LinearLayout commentLl;
        public TextView numberTv;
        public ViewGroup bg;
        public ImageView zanIcon;

        public Holder(View v) {
            this.msgTitle = (TextView) v.findViewById(R.id.article_phototitle_drawerlv_item_tv);
            this.verticalLine = (TextView) v.findViewById(R.id.article_phototitle_drawerlv_item_verticalline);
            this.commentLl = (LinearLayout) v.findViewById(R.id.article_phototitle_drawerlv_item_commentLl);
            this.numberTv = (TextView) v.findViewById(R.id.article_phototitle_drawerlv_item_numberTv);
            this.bg = (ViewGroup) v.findViewById(R.id.article_phototitle_drawerlv_item_bg);
            this.zanIcon = (ImageView) v.findViewById(R.id.zan_icon);
        }
    }
}
