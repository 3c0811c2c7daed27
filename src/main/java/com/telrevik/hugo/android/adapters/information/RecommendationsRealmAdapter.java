/*
 * Binds Realm Information records into a RecyclerView with two row layouts, a text row and a
 * thumbnail row, chosen per position by whether the record has a non-empty thumbnail.
 * onCreateViewHolder inflates the layout for the type from getItemViewType and registers the
 * adapter as click listener on the content view. onBindViewHolder fills the row and tags the views
 * with the record, which onClick reads back to open the article. Read records get dimmed colours,
 * and a record flagged for a divider shows a clickable label that asks the Interface listener for
 * a refresh. Rows appearing further down slide in once, tracked by the shared lastPosition.
 */
package com.telrevik.hugo.android.adapters.information;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.adapters.RealmRecyclerViewAdapter;
import com.telrevik.hugo.android.misc.dtcj.Utils;
import com.telrevik.hugo.android.realm.Information;
import com.lanbelor.android.utils.DateUtils;
import com.lanbelor.android.utils.DisplayUtil;

import io.realm.RealmResults;

import timber.log.Timber;

public class RecommendationsRealmAdapter extends RealmRecyclerViewAdapter<Information> {
  /**
   * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
   * onBindViewHolder, so the three must stay in step.
   */
  public final static int VIEW_ITEM = 0;
  public final static int VIEW_THUMBNAIL_ITEM = 2;
  /**
   * Highest position animated so far, shared by every holder; -1 means nothing has been animated
   * yet.
   */
  private int lastPosition = -1;
  /**
   * Passed to Glide's override unconverted, so origin icons are requested at this many pixels
   * whatever the screen density.
   */
  private int roundIconSize = 50;
  /**
   * May be null; refresh taps on the divider label are then ignored.
   */
  private Interface adapterInterface;

  public RecommendationsRealmAdapter(Context context, RealmResults<Information> realmResults, Interface listener) {
    super(context, realmResults);
    adapterInterface = listener;
  }

  /**
   * Animates only positions above 5 that are beyond any already animated, so rows 0 to 5 never
   * slide in and scrolling back up does not replay it; e.g. after 8 has run, 7 is skipped and 9
   * animates.
   */
  private void setAnimation(View viewToAnimate, int position) {
    if (position > lastPosition && position > 5) {
      Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), R.anim.item_bottom_in);
      viewToAnimate.startAnimation(animation);
      lastPosition = position;
    }
  }

  @Override
  public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    // Stops any running slide-in so a recycled view does not carry it into its next binding.
    holder.itemView.clearAnimation();
    super.onViewDetachedFromWindow(holder);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder = null;

    switch (viewType) {
      case VIEW_ITEM:
        // Inflated with attachToRoot false so the parent's layout params apply while RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.information_list_item, parent, false);
        // The listener sits on the content view only; onClick finds the record through the tag set
        // on that view during binding.
        viewHolder = new ItemViewHolder(view);
        ((ItemViewHolder) viewHolder).content.setOnClickListener(this);
        break;
      case VIEW_THUMBNAIL_ITEM:
        view = LayoutInflater.from(context).inflate(R.layout.information_list_item_thumbnail, parent, false);
        viewHolder = new ThumbnailItemViewHolder(view);
        ((ThumbnailItemViewHolder) viewHolder).content.setOnClickListener(this);
        break;
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // Fetched once and shared by both branches; the view type is recomputed from the same
    // position, so the cast below matches the holder built for it.
    Information object = getItem(position);
    switch (getItemViewType(position)) {
      case VIEW_ITEM:
        ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
        itemViewHolder.content.setTag(object);
        itemViewHolder.date.setText(DateUtils.getFormattedTime(context, object.getPublishedAt()));
        // The displayed source name comes from the record's origin website via the Information
        // helper.
        itemViewHolder.origin.setText(Information.getOriginalSourceDefault(context, object.getOriginWebsite()));

        itemViewHolder.title.setText(object.getTitle());
        itemViewHolder.summary.setText(object.getSummary());
        itemViewHolder.label.setText(object.getKeyWord());
        // Visit counts are hidden in both layouts.
        itemViewHolder.visitCounts.setVisibility(View.GONE);

        // The divider text is rebuilt only when the divider is visible; a hidden divider keeps
        // whatever text it had.
        itemViewHolder.itemDivider.setVisibility(object.getShowDivider() ? View.VISIBLE : View.GONE);
        if (object.getShowDivider()) setUpItemDividerTv(itemViewHolder.itemDividerTv);

        // Both branches set colours, so a recycled holder never keeps the read or unread look of
        // its previous record.
        if (object.getHadBeenRead()) {
          itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
          itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
        } else {
          itemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
          itemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
        }

        // If looking up or loading the origin icon throws, the bundled drawable is loaded at the
        // same size instead.
        try {
          Glide.with(context)
                  .load(InformationPrimes.originIconsMap.get(object.getOriginWebsite()))
                  .override(roundIconSize, roundIconSize)
                  .into(itemViewHolder.originIcon);
        } catch (Exception e) {
          Glide.with(context)
                  .load(R.drawable.light_dtcaijing)
                  .override(roundIconSize, roundIconSize)
                  .into(itemViewHolder.originIcon);
        }

        break;
      case VIEW_THUMBNAIL_ITEM:
        ThumbnailItemViewHolder thumbnailItemViewHolder = (ThumbnailItemViewHolder) viewHolder;
        thumbnailItemViewHolder.content.setTag(object);
        thumbnailItemViewHolder.date.setText(DateUtils.getFormattedTime(context, object.getPublishedAt()));

        final String original = Information.getOriginalSourceDefault(context, object.getOriginWebsite());
        thumbnailItemViewHolder.origin.setText(original);

        thumbnailItemViewHolder.summary.setText(object.getSummary());
        thumbnailItemViewHolder.title.setText(object.getTitle());
        thumbnailItemViewHolder.label.setText(object.getKeyWord());
        thumbnailItemViewHolder.visitCounts.setVisibility(View.GONE);

        thumbnailItemViewHolder.itemDivider.setVisibility(object.getShowDivider() ? View.VISIBLE : View.GONE);
        if (object.getShowDivider()) setUpItemDividerTv(thumbnailItemViewHolder.itemDividerTv);

        // Logs the exact URL sent to Glide below, including the fixed query suffix.
        Timber.d("Thumbnail url=" + object.getThumbnail() + "?imageView2/1/w/150/h/150");
        // The suffix is concatenated onto the thumbnail URL as is; the image is sized to 84dp
        // converted to pixels, centre-cropped, and the same placeholder drawable shows while
        // loading and on failure.
        Glide.with(context)
                .load(object.getThumbnail() + "?imageView2/1/w/150/h/150")
                .override(DisplayUtil.dpToPx(context, 84), DisplayUtil.dpToPx(context, 84))
                .centerCrop()
                .error(R.drawable.image_loading_placeholder)
                .placeholder(R.drawable.image_loading_placeholder)
                .into(thumbnailItemViewHolder.thumbnail);

        // setTextSize with a bare number uses sp units.
        thumbnailItemViewHolder.title.setTextSize(16);

        if (object.getHadBeenRead()) {
          thumbnailItemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title_read));
          thumbnailItemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary_read));
          // Read items get the holder's greyscale filter on the thumbnail.
          thumbnailItemViewHolder.thumbnail.setColorFilter(thumbnailItemViewHolder.filter);
        } else {
          thumbnailItemViewHolder.title.setTextColor(context.getResources().getColor(R.color.editorpick_item_title));
          thumbnailItemViewHolder.summary.setTextColor(context.getResources().getColor(R.color.editorpick_item_summary));
          // Clearing the filter is needed because a recycled holder may still carry the greyscale
          // filter from a read item.
          thumbnailItemViewHolder.thumbnail.setColorFilter(null);
        }

        try {
          Glide.with(context)
                  .load(InformationPrimes.originIconsMap.get(object.getOriginWebsite()))
                  .override(roundIconSize, roundIconSize)
                  .into(thumbnailItemViewHolder.originIcon);
        } catch (Exception e) {
          Glide.with(context)
                  .load(R.drawable.light_dtcaijing)
                  .override(roundIconSize, roundIconSize)
                  .into(thumbnailItemViewHolder.originIcon);
        }

        break;
    }
    // The whole item view is tagged too, not just the content view that receives clicks.
    viewHolder.itemView.setTag(object);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    // The slide-in runs only on KitKat and later; older devices show rows without animation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      setAnimation(holder.itemView, holder.getPosition());
    }
    super.onViewAttachedToWindow(holder);
  }

  @Override
  public int getItemViewType(int position) {
    Information information = getItem(position);
    // TextUtils.isEmpty treats null and "" alike, so records without a thumbnail use the text
    // layout.
    if (!TextUtils.isEmpty(information.getThumbnail())) return VIEW_THUMBNAIL_ITEM;
    return VIEW_ITEM;
  }

  @Override
  public void onClick(View v) {
    // The tag is the Information bound in onBindViewHolder; clicks arrive only from content views,
    // which always carry it.
    Information item = (Information) v.getTag();
    Utils.startActivityOfArticleType(context, item);
  }

  /**
   * Builds the label text then makes only the trailing refresh part clickable. The first string is
   * 9 chars and the second 6, so the total is 15 and the span covers 9 up to 14, leaving the final
   * space outside it.
   */
  private void setUpItemDividerTv(TextView t) {
    String refreshSpan = "点击刷新  ";
    String prevLoad = "  上次看到这儿 ";
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    spannableStringBuilder.append(prevLoad);
    spannableStringBuilder.append(refreshSpan);

    // The span draws in the card blue without underline and forwards taps to the adapter's
    // listener.
    spannableStringBuilder.setSpan(new ClickableSpan() {
              @Override
              public void onClick(View widget) {
                if (adapterInterface != null) adapterInterface.onClickToRefresh();
              }

              @Override
              public void updateDrawState(TextPaint ds) {
                ds.setColor(context.getResources().getColor(R.color.card_lv_blue));
                ds.setUnderlineText(false);
              }
            },
            spannableStringBuilder.length() - refreshSpan.length(),
            spannableStringBuilder.length() - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    t.setText(spannableStringBuilder);
    // A ClickableSpan only receives taps when the TextView uses a link movement method.
    t.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Implemented by the adapter's owner to reload the list when the divider's refresh label is
   * tapped.
   */
  public interface Interface {
    void onClickToRefresh();
  }

  /**
   * Looks up every child view once so binding does not repeat findViewById; the ids match the
   * thumbnail layout's.
   */
  public static class ItemViewHolder extends RecyclerView.ViewHolder {

    public TextView date, origin, title, summary, label, visitCounts, itemDividerTv;
    public ImageView originIcon;
    public View content, itemDivider;

    public ItemViewHolder(View view) {
      super(view);

      originIcon = (ImageView) view.findViewById(R.id.origin_icon);
      origin = (TextView) view.findViewById(R.id.origin);
      date = (TextView) view.findViewById(R.id.date);
      title = (TextView) view.findViewById(R.id.title);
      summary = (TextView) view.findViewById(R.id.summary);
      label = (TextView) view.findViewById(R.id.label);
      visitCounts = (TextView) view.findViewById(R.id.visitCounts);

      content = view.findViewById(R.id.contentView);
      itemDivider = view.findViewById(R.id.itemDividerView);
      itemDividerTv = (TextView) view.findViewById(R.id.itemDividerText);
    }
  }

  public static class ThumbnailItemViewHolder extends RecyclerView.ViewHolder {

    public TextView date, origin, title, summary, label, visitCounts, itemDividerTv;
    public ImageView originIcon, thumbnail;
    public View content, itemDivider;
    /**
     * Built once per holder with saturation 0, which renders the thumbnail in greyscale when
     * applied for read items.
     */
    public ColorMatrixColorFilter filter;
    public ThumbnailItemViewHolder(View view) {
      super(view);

      ColorMatrix matrix = new ColorMatrix();
      matrix.setSaturation(0);
      filter = new ColorMatrixColorFilter(matrix);

      originIcon = (ImageView) view.findViewById(R.id.origin_icon);
      origin = (TextView) view.findViewById(R.id.origin);
      date = (TextView) view.findViewById(R.id.date);
      title = (TextView) view.findViewById(R.id.title);
      summary = (TextView) view.findViewById(R.id.summary);
      label = (TextView) view.findViewById(R.id.label);
      visitCounts = (TextView) view.findViewById(R.id.visitCounts);
      thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

      content = view.findViewById(R.id.contentView);

      itemDivider = view.findViewById(R.id.itemDividerView);
      itemDividerTv = (TextView) view.findViewById(R.id.itemDividerText);
    }
  }
}
