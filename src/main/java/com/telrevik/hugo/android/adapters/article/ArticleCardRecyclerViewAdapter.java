/*
 * Feeds a RecyclerView that lays out one article as a vertical stack of cards: a header image card
 * at position 0, a topic, title and summary card at position 1, one card per article paragraph in
 * between, and a deep-read card with recommended articles and the author at the end. setArticle
 * stores the article and its paragraph list. getItemCount, getItemViewType and getItem then map
 * adapter positions onto that list with an offset of two. Until setArticle is called the count is
 * 0, so nothing binds and none of the article reads in onBindViewHolder run. Comment lists and
 * related articles sit in fields that the setters replace, and they are read only at bind time, so
 * a change shows once the affected card is rebound.
 */
package com.telrevik.hugo.android.adapters.article;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.Jobs.CommentJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.CommentsActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.adapters.RecyclerViewListAdapter;
import com.telrevik.hugo.android.realm.Comment;
import com.telrevik.hugo.android.realm.Information;
import com.telrevik.hugo.android.realm.InformationParagraph;
import com.telrevik.hugo.android.realm.User;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.DateUtils;
import com.lanbelor.android.utils.DisplayUtil;
import com.lanbelor.android.utils.WindowUtils;
import com.lanbelor.android.views.CircleTransform;
import com.lanbelor.android.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ArticleCardRecyclerViewAdapter extends RecyclerViewListAdapter<InformationParagraph> {
    /**
     * Set only by setArticle, and read by nearly every bind case; while it is null, getItemCount
     * reports 0.
     */
    private Information article;
    /**
     * Supplied by the caller and wrapped as-is by the header holder instead of being inflated, so
     * it must be set before RecyclerView creates the holder for position 0.
     */
    private View headerView;
    private RecyclerView.LayoutManager commentsLayoutManager;
    private RecyclerView.LayoutManager moreLayoutManager;
    private CommentsAdapter commentsAdapter;
    /**
     * Replaced with a fresh instance each time the deep-read card binds.
     */
    private RecommendedArticlesAdapter recommendedArticlesAdapter;

    private Activity activity;

    /**
     * Window width less 64dp converted to pixels, computed once in the constructor.
     */
    private int imageWidth;

    /**
     * These lists start empty so that a card bound before its setter runs takes its empty branch;
     * the setters swap the reference without copying it or notifying the adapter.
     */
    private List<Information> relatedArticles = new ArrayList<>();
    private List<Comment> hotComments = new ArrayList<>();
    private List<Comment> userComments = new ArrayList<>();
    private int lastPosition = -1;

    public ArticleCardRecyclerViewAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        imageWidth = WindowUtils.getWindowSize(activity)[0] - DisplayUtil.dpToPx(activity, 64);

    }

    public void setHeaderView(View view) {
        headerView = view;
    }

    /**
     * Builds one holder per view type. The header reuses headerView, and the other types inflate
     * their own layout against parent without attaching it, leaving RecyclerView to attach it. An
     * unknown type yields null, and each holder's root gets this adapter as its click listener.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case ArticleCardPrimes.VIEW_BGIV:
                // headerView is a single view instance, which fits the single header position.
                viewHolder = new ArticleCardPrimes.BgivViewHolder(headerView);
                break;
            case ArticleCardPrimes.VIEW_TITLE_SUMMARY:
                View titleView = LayoutInflater.from(context).inflate(R.layout.cardrv_titleandsummary_item, parent, false);
                viewHolder = new ArticleCardPrimes.TitleAndSummaryViewHolder(titleView);
                break;
            case ArticleCardPrimes.VIEW_NORMALCARD:
                View normalCardView = LayoutInflater.from(context).inflate(R.layout.article_recycleview_cardview_item, parent, false);
                viewHolder = new ArticleCardPrimes.NormalCardViewHolder(normalCardView);
                break;
            case ArticleCardPrimes.VIEW_COMMENTCARD:
                View commentCardView = LayoutInflater.from(context).inflate(R.layout.cardrv_comment_item, parent, false);
                viewHolder = new ArticleCardPrimes.CommentCardViewHolder(commentCardView);
                break;
            case ArticleCardPrimes.VIEW_DEEPREADCARD:
                View deepReadCardView = LayoutInflater.from(context).inflate(R.layout.cardrv_deepread_item, parent, false);
                viewHolder = new ArticleCardPrimes.DeepReadCardViewHolder(deepReadCardView);
                break;
            case ArticleCardPrimes.VIEW_MYCOMMENTCARD:
                View myCommentCardView = LayoutInflater.from(context).inflate(R.layout.cardrv_mycomment_item, parent, false);
                viewHolder = new ArticleCardPrimes.MyCommentCardHolder(myCommentCardView);
                break;
        }
        if (viewHolder != null) viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    /**
     * Looks up the paragraph for the position, which is null for the header, title and deep-read
     * positions, then fills the holder by view type. Every case except the normal card reads from
     * the article field or the comment lists rather than the item, and the item is stored last as
     * the root view's tag.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final InformationParagraph item = getItem(position);
        switch (getItemViewType(position)) {
            case ArticleCardPrimes.VIEW_BGIV: {
                ArticleCardPrimes.BgivViewHolder bgivViewHolder = (ArticleCardPrimes.BgivViewHolder) holder;
                // isEmpty treats both a null and an empty URL as having no thumbnail; in that case
                // the image frame is hidden and the fallback layout is shown.
                if (!TextUtils.isEmpty(article.getThumbnail())) {
                    bgivViewHolder.fl.setVisibility(View.VISIBLE);
                    bgivViewHolder.ll.setVisibility(View.GONE);

                    // The size appended to the URL matches the 600x600 override, and the same
                    // placeholder covers both loading and failure.
                    Glide.with(context)
                            .load(article.getThumbnail() + "?imageView2/1/w/600/h/600")
                            .override(600, 600)
                            .centerCrop()
                            .error(R.drawable.image_loading_placeholder)
                            .placeholder(R.drawable.image_loading_placeholder)
                            .crossFade()
                            .into(bgivViewHolder.bgIv);
                } else {
                    bgivViewHolder.fl.setVisibility(View.GONE);
                    bgivViewHolder.ll.setVisibility(View.VISIBLE);
                }

                break;
            }
            case ArticleCardPrimes.VIEW_TITLE_SUMMARY: {
                ArticleCardPrimes.TitleAndSummaryViewHolder titleAndSummaryViewHolder = (ArticleCardPrimes.TitleAndSummaryViewHolder) holder;

                // The topic icon is sized to 30x30, and a bundled drawable stands in while it
                // loads or if loading fails.
                Glide.with(context)
                        .load(article.getTopicIconUrl())
                        .override(30, 30)
                        .centerCrop()
                        .error(R.drawable.dtcaijing)
                        .placeholder(R.drawable.dtcaijing)
                        .crossFade()
                        .into(titleAndSummaryViewHolder.topicIv);
                titleAndSummaryViewHolder.topic.setText(article.getTopicTitle());
                titleAndSummaryViewHolder.time.setText(DateUtils.getFormattedTime(context, article.getPublishedAt()));
                titleAndSummaryViewHolder.title.setText(article.getTitle());

                // Only an exactly empty summary hides the summary and its divider; a null summary
                // takes the visible branch.
                if ("".equals(article.getSummary())) {
                    titleAndSummaryViewHolder.summary.setVisibility(View.GONE);
                    titleAndSummaryViewHolder.line.setVisibility(View.GONE);
                } else {
                    titleAndSummaryViewHolder.summary.setVisibility(View.VISIBLE);
                    titleAndSummaryViewHolder.line.setVisibility(View.VISIBLE);
                    titleAndSummaryViewHolder.summary.setText(article.getSummary());
                }


                break;
            }

            case ArticleCardPrimes.VIEW_NORMALCARD: {
                ArticleCardPrimes.NormalCardViewHolder normalCardHolder = (ArticleCardPrimes.NormalCardViewHolder) holder;
                // Normal cards hand all their work to setUpCardView, passing this position's
                // paragraph, the whole paragraph list and the article's app thumbnail.
                ArticleCardPrimes.NormalCardViewHolder.setUpCardView(context, normalCardHolder, item, article.getParagraphs(), article.getAppThumbnail());

                break;
            }
            case ArticleCardPrimes.VIEW_COMMENTCARD: {
                ArticleCardPrimes.CommentCardViewHolder commentCardViewHolder = (ArticleCardPrimes.CommentCardViewHolder) holder;
                // Fixed heading text for the hot-comment card.
                commentCardViewHolder.commentNum.setText("深度热评");

                // With no hot comments, the placeholder shows and both the list and the
                // more-comments link hide.
                if (hotComments == null || hotComments.size() == 0) {
                    commentCardViewHolder.noComments.setVisibility(View.VISIBLE);
                    commentCardViewHolder.ll.setVisibility(View.GONE);
                    commentCardViewHolder.moreComments.setVisibility(View.GONE);
                } else {
                    commentCardViewHolder.noComments.setVisibility(View.GONE);
                    commentCardViewHolder.ll.setVisibility(View.VISIBLE);
                    commentCardViewHolder.moreComments.setVisibility(View.VISIBLE);

                }
                // Holders are recycled, so without clearing first, each rebind would append
                // another copy of every comment row.
                commentCardViewHolder.ll.removeAllViews();
                for (final Comment comment: hotComments){
                    // Each row is inflated with no parent and then attached to ll at the end of
                    // this iteration.
                    LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.comment_item,null);
                    ImageView iv = (ImageView) view.findViewById(R.id.userAvatar);
                    TextView name = (TextView) view.findViewById(R.id.userName);
                    TextView time = (TextView) view.findViewById(R.id.time);
                    View paragraphCard = view.findViewById(R.id.paragraphCard);
                    // The shared comment row layout has a paragraph excerpt section, which these
                    // cards hide.
                    paragraphCard.setVisibility(View.GONE);
                    final ImageButton likeBtn = (ImageButton) view.findViewById(R.id.likeBtn);
                    final TextView likeCounts = (TextView) view.findViewById(R.id.likeCounts);
                    TextView contents = (TextView) view.findViewById(R.id.content);

                    //Bind Views
                    if (!TextUtils.isEmpty(comment.getUserAvatar())) {
                        Glide.with(context).load(comment.getUserAvatar()).transform(new CircleTransform(context)).placeholder(R.drawable.dtcaijing).into(iv);
                    }
                    name.setText(comment.getUserName());
                    time.setText(DateUtils.getFormattedTime(context, comment.getCreatedAt()));
                    likeCounts.setText(comment.getLikes() + "");
                    contents.setText(comment.getContent());
                    // The background follows the current liked flag, and the click handler applies
                    // the same rule again after toggling.
                    likeBtn.setBackgroundResource(comment.getLiked() ? R.drawable.ripple_unlike : R.drawable.ripple_like);
                    likeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty user store counts as logged out: the tap shows a prompt and
                            // opens LoginActivity, and the comment is left unchanged.
                            if (User.getAllUsers(context).size() == 0){
                                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(context, LoginActivity.class);
                                context.startActivity(i);
                            } else {
                                // The job is chosen from the state before it flips: a liked
                                // comment gets an unlike job, and an unliked comment gets a like
                                // job.
                                Job job;
                                if (comment.getLiked()) {
                                    job = new CommentJobs.UnlikeCommentJob(comment.getId());
                                } else {
                                    job = new CommentJobs.LikeCommentJob(comment.getId());
                                }
                                SpiritApp.getSpirit().getJobManager().addJob(job);

                                // The row updates right after the job is queued, without waiting
                                // for its outcome. For example, liked false with 5 likes queues
                                // LikeCommentJob and then shows liked with 6; a second tap queues
                                // UnlikeCommentJob and goes back to 5.
                                comment.setLiked(!comment.getLiked());
                                comment.setLikes(comment.getLiked() ? comment.getLikes() + 1 : comment.getLikes() - 1);
                                likeBtn.setBackgroundResource(comment.getLiked() ? R.drawable.ripple_unlike : R.drawable.ripple_like);
                                likeCounts.setText(comment.getLikes() + "");
                            }
                        }
                    });
                    commentCardViewHolder.ll.addView(view);
                }
                // Opens the full comments screen for this article with ENTRANCE set to 1, sliding
                // it in from the right with no exit animation.
                commentCardViewHolder.moreComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, CommentsActivity.class);
                        intent.putExtra("ENTRANCE",1);
                        intent.putExtra("EXTRA_ARTICLE_ID", article.getId());
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, 0);
                    }
                });
                // Same destination as the more-comments link, but only after ensureLoggedin
                // returns true.
                commentCardViewHolder.noComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (User.ensureLoggedin(context)) {
                            Intent intent = new Intent(activity, CommentsActivity.class);
                            intent.putExtra("ENTRANCE",1);
                            intent.putExtra("EXTRA_ARTICLE_ID", article.getId());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_in, 0);
                        }
                    }
                });

                break;
            }
            case ArticleCardPrimes.VIEW_DEEPREADCARD: {
                ArticleCardPrimes.DeepReadCardViewHolder deepReadCardViewHolder = (ArticleCardPrimes.DeepReadCardViewHolder) holder;
                // Nested scrolling is turned off so the inner list moves with the outer one
                // instead of scrolling on its own.
                deepReadCardViewHolder.moreCardsRv.setNestedScrollingEnabled(false);
                // A new adapter and layout manager are built from the current relatedArticles on
                // every bind, so a later setRelatedArticles shows only after this card rebinds.
                recommendedArticlesAdapter = new RecommendedArticlesAdapter(activity, relatedArticles);
                moreLayoutManager = new WrapContentLinearLayoutManager(activity);
                ((LinearLayoutManager) moreLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
                deepReadCardViewHolder.moreCardsRv.setLayoutManager(moreLayoutManager);
                deepReadCardViewHolder.moreCardsRv.setAdapter(recommendedArticlesAdapter);

                // An empty or null author falls back to a fixed display name.
                if (TextUtils.isEmpty(article.getAuthor())) {
                    deepReadCardViewHolder.name.setText("DT一财");
                } else
                    deepReadCardViewHolder.name.setText(article.getAuthor());

                break;
            }
            case ArticleCardPrimes.VIEW_MYCOMMENTCARD: {
                ArticleCardPrimes.MyCommentCardHolder myCommentCardHolder = (ArticleCardPrimes.MyCommentCardHolder) holder;
                // Fixed heading text for the user's own comment card.
                myCommentCardHolder.commentNum.setText("我的评论");
                // Unlike the hot-comment card, this card has no more-comments link; only the
                // placeholder and the list are toggled.
                if (userComments == null || userComments.size() == 0) {
                    myCommentCardHolder.noComments.setVisibility(View.VISIBLE);
                    myCommentCardHolder.ll.setVisibility(View.GONE);
                } else {
                    myCommentCardHolder.noComments.setVisibility(View.GONE);
                    myCommentCardHolder.ll.setVisibility(View.VISIBLE);
                }
                // Cleared for the same recycling reason as the hot-comment rows.
                myCommentCardHolder.ll.removeAllViews();
                for (final Comment comment: userComments){
                    LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.comment_item,null);
                    ImageView iv = (ImageView) view.findViewById(R.id.userAvatar);
                    TextView name = (TextView) view.findViewById(R.id.userName);
                    TextView time = (TextView) view.findViewById(R.id.time);
                    View paragraphCard = view.findViewById(R.id.paragraphCard);
                    paragraphCard.setVisibility(View.GONE);
                    final ImageButton likeBtn = (ImageButton) view.findViewById(R.id.likeBtn);
                    final TextView likeCounts = (TextView) view.findViewById(R.id.likeCounts);
                    TextView contents = (TextView) view.findViewById(R.id.content);

                    if (!TextUtils.isEmpty(comment.getUserAvatar())) {
                        Glide.with(context).load(comment.getUserAvatar()).transform(new CircleTransform(context)).placeholder(R.drawable.dtcaijing).into(iv);
                    }
                    name.setText(comment.getUserName());
                    time.setText(DateUtils.getFormattedTime(context, comment.getCreatedAt()));
                    likeCounts.setText(comment.getLikes() + "");
                    contents.setText(comment.getContent());
                    likeBtn.setBackgroundResource(comment.getLiked() ? R.drawable.ripple_unlike : R.drawable.ripple_like);

                    // Same login check and immediate like toggle as the hot-comment rows.
                    likeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (User.getAllUsers(context).size() == 0){
                                Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(context, LoginActivity.class);
                                context.startActivity(i);
                            } else {
                                Job job;
                                if (comment.getLiked()) {
                                    job = new CommentJobs.UnlikeCommentJob(comment.getId());
                                } else {
                                    job = new CommentJobs.LikeCommentJob(comment.getId());
                                }
                                SpiritApp.getSpirit().getJobManager().addJob(job);

                                comment.setLiked(!comment.getLiked());
                                comment.setLikes(comment.getLiked() ? comment.getLikes() + 1 : comment.getLikes() - 1);
                                likeBtn.setBackgroundResource(comment.getLiked() ? R.drawable.ripple_unlike : R.drawable.ripple_like);
                                likeCounts.setText(comment.getLikes() + "");
                            }
                        }
                    });
                    myCommentCardHolder.ll.addView(view);
                }
                // An empty card opens the comments screen once ensureLoggedin returns true.
                myCommentCardHolder.noComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (User.ensureLoggedin(context)) {
                            Intent intent = new Intent(activity, CommentsActivity.class);
                            intent.putExtra("ENTRANCE",1);
                            intent.putExtra("EXTRA_ARTICLE_ID", article.getId());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_in, 0);
                        }
                    }
                });



                break;
            }
            default:
                break;
        }
        // The tag is null for the header, title and deep-read positions, because getItem returns
        // null there.
        holder.itemView.setTag(item);
    }

    /**
     * Every holder root sends its clicks here, and this override does nothing with them.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Positions 0 and 1 are the fixed header and title cards, the last position is the deep-read
     * card, and all others are paragraph cards. With 4 paragraphs the count is 7: 0 is the header,
     * 1 the title, 2 to 5 the paragraphs and 6 the deep-read card. With no paragraphs the count is
     * 3 and position 2 is the deep-read card.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ArticleCardPrimes.VIEW_BGIV : position == 1 ? ArticleCardPrimes.VIEW_TITLE_SUMMARY : position == getItemCount() - 1 ? ArticleCardPrimes.VIEW_DEEPREADCARD : ArticleCardPrimes.VIEW_NORMALCARD;
    }

    /**
     * Shifts the position down by two to index the paragraph list, and returns null for
     * out-of-range positions and the three fixed positions. With a count of 7, position 5 returns
     * paragraph 3, while positions 0, 1 and 6 return null.
     */
    @Override
    public InformationParagraph getItem(int pos) {
        return (pos >= 0 && pos < getItemCount()) && (!(pos == 0 || pos == 1 || pos == getItemCount() - 1)) ? super.getItem(pos - 2) : null;
    }

    /**
     * Adds the two leading cards and the trailing deep-read card to the paragraph count, but only
     * once an article is set; before that the count is 0 even if a list is present.
     */
    @Override
    public int getItemCount() {
        int itemCount = 0;
        if (article != null) {
            itemCount = super.getItemCount() + 2 + 1;
        }
        return itemCount;
    }

    /**
     * Builds a 300 ms animator but does not start it. On each frame it sets the view's layout
     * height to the current value between start and stop, then requests a layout so the new height
     * takes effect.
     */
    private ValueAnimator obtainAnimation(int start, int stop, final View view) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, stop);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = value;
                view.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new FastOutLinearInInterpolator());
        valueAnimator.setDuration(300);
        valueAnimator.setTarget(view);
        return valueAnimator;
    }

    /**
     * Stores the reference only; the next bind of the deep-read card picks it up.
     */
    public void setRelatedArticles(List<Information> relatedArticles) {
        this.relatedArticles = relatedArticles;
    }


    /**
     * Stores the reference only; it is read the next time a hot-comment card binds.
     */
    public void setHotComments(List<Comment> comments) {
        this.hotComments = comments;
    }

    /**
     * Stores the reference only; it is read the next time the user's comment card binds.
     */
    public void setUserComments(List<Comment> comments) {
        this.userComments = comments;
    }

    /**
     * Keeps a new Information built from the argument for binding, while the list given to setList
     * comes from the argument itself. This must run before any bind, because the cards read
     * article.
     */
    public void setArticle(Information article) {
        this.article = new Information(article);
        setList(article.getParagraphs());
    }
}
