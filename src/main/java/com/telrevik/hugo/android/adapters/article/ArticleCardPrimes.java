/*
 * Groups the view-type ids and ViewHolder classes for an article screen's card list, together with
 * two static helpers. setUpCardView fills a paragraph card: it rebuilds the body from the
 * paragraph's HTML and image contents and wires the origin link, share and favourite buttons. When
 * an image is tapped, it opens a photo gallery built from the image URLs of all paragraphs.
 * processArticleText rewrites the links in card text so they show without an underline, and routes
 * links that match a pattern to article screens or a web view. The click handlers cast the Context
 * they were given to Activity, so it must be one.
 */
package com.telrevik.hugo.android.adapters.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telrevik.hugo.android.Jobs.FavoriteJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.PhotoGalleryActivity;
import com.telrevik.hugo.android.activities.base.UniversalWebviewActivity;
import com.telrevik.hugo.android.misc.dtcj.Utils;
import com.telrevik.hugo.android.realm.InformationOrigin;
import com.telrevik.hugo.android.realm.InformationParagraph;
import com.telrevik.hugo.android.realm.ParagraphContent;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.views.view.SwipeBackLayout.MaxHeightResizeTransformation;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.WindowUtils;
import com.lanbelor.android.utils.text.URLSpanNoUnderline;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ArticleCardPrimes {
    public static final int VIEW_BGIV = 0;

    public static final int VIEW_TITLE_SUMMARY = 11;

    public static final int VIEW_NORMALCARD = 12;
    public static final int VIEW_COMMENTCARD = 13;
    public static final int VIEW_DEEPREADCARD = 14;
    public static final int VIEW_MYCOMMENTCARD = 15;

    /**
     * Caches the header views found by id; the holder sets no content itself.
     */
    public static class TitleAndSummaryViewHolder extends RecyclerView.ViewHolder {
        public ImageView topicIv;
        public TextView topic;
        public TextView time;
        public TextView title;
        public TextView summary;
        public ImageView line;

        public TitleAndSummaryViewHolder(View view) {
            super(view);
            topicIv = (ImageView) view.findViewById(R.id.iconIv);
            topic = (TextView) view.findViewById(R.id.article_phototitle_topic);
            time = (TextView) view.findViewById(R.id.article_phototitle_time);
            this.title = (TextView) view.findViewById(R.id.article_phototitle_title);
            this.summary = (TextView) view.findViewById(R.id.article_phototitle_content);
            line = (ImageView) view.findViewById(R.id.dotted_line);
        }
    }

    /**
     * Caches the image view and two containers of the image card, found by id.
     */
    public static class BgivViewHolder extends RecyclerView.ViewHolder {
        public ImageView bgIv;
        public ViewGroup fl;
        public ViewGroup ll;

        public BgivViewHolder(View view) {
            super(view);
            bgIv = (ImageView) view.findViewById(R.id.article_phototitle_image);
            fl = (ViewGroup) view.findViewById(R.id.fl);
            ll = (ViewGroup) view.findViewById(R.id.ll);
        }
    }

    /**
     * Holder for one paragraph card. Its static setUpCardView takes the holder as an argument and
     * fills it, so the same holder can be rebound for any paragraph.
     */
    public static class NormalCardViewHolder extends RecyclerView.ViewHolder {
        public TextView cardlabel;
        public TextView titleTv;
        public LinearLayout content;
        public TextView originLinkTv;
        public ImageView shareIv;
        public ImageView heartIv;

        public NormalCardViewHolder(View view) {
            super(view);
            cardlabel = (TextView) view.findViewById(R.id.cardlabel);
            titleTv = (TextView) view.findViewById(R.id.article_rv_cv_item_title_tv);
            content = (LinearLayout) view.findViewById(R.id.article_rv_cv_item_content);
            originLinkTv = (TextView) view.findViewById(R.id.originalLinkTv);
            shareIv = (ImageView) view.findViewById(R.id.shareIv);
            heartIv = (ImageView) view.findViewById(R.id.heartIv);
        }

        /**
         * Binds one paragraph card: title, wiki label, content blocks, origin link, share and
         * favourite. context is cast to Activity in the click handlers, and the several-origins
         * case needs a FragmentActivity. paragraphs is scanned to build the gallery list
         * when an image is tapped.
         */
        public static void setUpCardView(Context context, NormalCardViewHolder normalCardViewHolder,
                final InformationParagraph paragraph,
                final List<InformationParagraph> paragraphs,
                final String thumbnail) {

            normalCardViewHolder.titleTv.setText(paragraph.getTitle());
            // The label is shown only for wiki paragraphs and hidden again otherwise, because a
            // reused holder may have shown a wiki card before.
            if ("wiki".equals(paragraph.getType())) {
                normalCardViewHolder.cardlabel.setVisibility(View.VISIBLE);
            } else {
                normalCardViewHolder.cardlabel.setVisibility(View.GONE);
            }
            List<ParagraphContent> paragraphContents = paragraph.getContents();
            // Clearing first stops a recycled holder from stacking the previous paragraph's blocks
            // under the new ones. A null contents list leaves the body empty.
            normalCardViewHolder.content.removeAllViews();
            if (paragraphContents != null) {
                for (ParagraphContent paragraphContent : paragraphContents) {
                    // Only the exact, case-sensitive types HTML and Image produce views; content
                    // of any other type is skipped.
                    switch (paragraphContent.getType()) {
                        case "HTML":
                            // Paragraph and line-break tags are removed before parsing, so block
                            // text joins into one run: <p>a</p><p>b</p> becomes ab. Only these
                            // exact lowercase forms are removed. A tag such as <br/> or <p
                            // class=x> stays and is left to Html.fromHtml.
                            String s = "";
                            if (!TextUtils.isEmpty(paragraphContent.getContent())) {
                                s = paragraphContent.getContent()
                                        .replaceAll("<p>", "")
                                        .replaceAll("</p>", "")
                                        .replaceAll("<br>", "")
                                        .replaceAll("</br>", "");
                            }
                            // Content that is empty, or made only of those tags, adds no view.
                            if (!TextUtils.isEmpty(s)) {
                                TextView v =
                                        (TextView) LayoutInflater.from(context).inflate(R.layout.card_text,
                                                normalCardViewHolder.content,
                                                false);
                                // Wrapped in a Spannable so processArticleText can swap its link
                                // spans in place.
                                Spannable sp = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(s));
                                sp = processArticleText(context, sp);
                                v.setText(sp);
                                // LinkMovementMethod is what makes the link spans respond to taps
                                // inside the TextView.
                                v.setMovementMethod(LinkMovementMethod.getInstance());
                                v.setClickable(true);

                                normalCardViewHolder.content.addView(v);
                            }
                            break;
                        case "Image":
                            final ImageView v =
                                    (ImageView) LayoutInflater.from(context)
                                            .inflate(R.layout.card_image, normalCardViewHolder.content, false);
                            // Index 0 of the window size is taken as the width; the request asks
                            // for 40% of it, cut to an int.
                            final int windowWidth = WindowUtils.getWindowSize(context)[0];
                            // A size suffix is appended to the content URL: with a width of 1080
                            // it becomes &imageView2/2/w/432. The tap handler below builds its
                            // gallery list with the same suffix, so the two strings can be
                            // compared.
                            final String url = paragraphContent.getUrl()
                                    + "&imageView2/2/w/"
                                    + (int) (windowWidth * 0.4);
                            // Glide shows the same placeholder while loading and on error, keeps
                            // the source image in its disk cache, crops to fill the view and then
                            // applies MaxHeightResizeTransformation.
                            Glide.with(context)
                                    .load(url)
                                    .error(R.drawable.image_loading_placeholder)
                                    .placeholder(R.drawable.image_loading_placeholder)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .centerCrop()
                                    .transform(new MaxHeightResizeTransformation(context,
                                            url))
                                    .into(v);
                            // The tag keeps the exact suffixed URL, which the tap handler looks up
                            // in the gallery list to pick the starting photo. If it is not found,
                            // indexOf gives -1.
                            v.setTag(url);
                            v.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The gallery list is rebuilt at tap time. It holds every
                                    // content with a non-empty URL across all paragraphs, in
                                    // order, and skips null paragraphs and paragraphs without
                                    // contents.
                                    final ArrayList<String> urls = new ArrayList<String>();
                                    for (InformationParagraph p : paragraphs) {
                                        if (p != null && p.getContents() != null) {
                                            for (ParagraphContent paragraphContent : p.getContents()) {
                                                if (!TextUtils.isEmpty(paragraphContent.getUrl())) {
                                                    urls.add(paragraphContent.getUrl()
                                                            + "&imageView2/2/w/"
                                                            + (int) (windowWidth * 0.4));
                                                }
                                            }
                                        }
                                    }
                                    // indexOf compares with equals, so if the same image appears
                                    // twice the first copy is chosen.
                                    int selectedIndex = urls.indexOf(v.getTag());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        Rect frame = new Rect();
                                        ((Activity) context).getWindow()
                                                .getDecorView()
                                                .getWindowVisibleDisplayFrame(frame);
                                        int statusBarHeight = frame.top;
                                        int[] location = new int[2];
                                        v.getLocationOnScreen(location);
                                        location[1] += statusBarHeight;
                                    } else {
                                        int[] location = new int[2];
                                        v.getLocationOnScreen(location);
                                    }
                                    v.invalidate();
                                    v.getWidth();
                                    v.getHeight();

                                    // The gallery gets the full URL list and the index of the
                                    // tapped image as extras.
                                    Intent intent = new Intent(context, PhotoGalleryActivity.class);
                                    intent.putStringArrayListExtra("PHOTO_SOURCE_ID", urls);
                                    intent.putExtra("PHOTO_SELECT_POSITION", selectedIndex);
                                    // overridePendingTransition follows startActivity so that it
                                    // applies to this launch: the new screen slides in from the
                                    // right with no exit animation. It needs an Activity, hence
                                    // the cast.
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.right_in,
                                            0);
                                }
                            });
                            normalCardViewHolder.content.addView(v);
                            break;
                    }
                }
            }
            normalCardViewHolder.originLinkTv.setTag(paragraph.getUrl());

            // The link is hidden when there are no origins, and shown again otherwise, since the
            // holder is reused. The click listener is still attached, but with zero origins
            // neither branch runs.
            if (paragraph.getOrigins() == null || paragraph.getOrigins().size() == 0) {
                normalCardViewHolder.originLinkTv.setVisibility(View.INVISIBLE);
            } else {
                normalCardViewHolder.originLinkTv.setVisibility(View.VISIBLE);
            }
            normalCardViewHolder.originLinkTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single origin opens straight in the web view. Several origins open a
                    // chooser over the hosting screen.
                    if (paragraph.getOrigins().size() == 1) {
                        Intent i = new Intent(context, UniversalWebviewActivity.class);
                        i.putExtra("EXTRA_LINK_URL",
                                paragraph.getOrigins().get(0).getOriginalWebsiteUrl());
                        context.startActivity(i);
                    } else if (paragraph.getOrigins().size() > 1) {
                        // The origins are wrapped in a Parcelable type so they can be handed to
                        // the chooser; here context must be a FragmentActivity.
                        ArrayList<ParagraphedArticleActivity.InformationOriginParcelable> informationOrigins =
                                new ArrayList<>();
                        for (InformationOrigin o : paragraph.getOrigins()) {
                            informationOrigins.add(new ParagraphedArticleActivity.InformationOriginParcelable(o));
                        }
                        ParagraphedArticleActivity.showParagaphOriginLinksFragment((FragmentActivity) context, informationOrigins);
                    }
                }
            });

            // Share passes the paragraph title as three of its arguments, together with the
            // paragraph URL and the thumbnail given to setUpCardView.
            normalCardViewHolder.shareIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.shareCard((Activity) context,
                            paragraph.getTitle(),
                            paragraph.getTitle(),
                            paragraph.getUrl(),
                            thumbnail,
                            paragraph.getTitle());
                }
            });
            // The heart reflects the favoured flag at bind time; nothing in this method changes
            // the icon after a tap.
            normalCardViewHolder.heartIv.setBackgroundResource(paragraph.getFavored()
                    ? R.drawable.ripple_heart_red
                    : R.drawable.ripple_heart_grey);
            normalCardViewHolder.heartIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing happens unless ensureLoggedin returns true. The current flag picks
                    // the job: a favoured card queues a delete and any other card queues an add.
                    // The app's job manager runs the job in the background.
                    if (User.ensureLoggedin(context)) {
                        Job job;
                        if (paragraph.getFavored()) {
                            job = new FavoriteJobs.DeleteFavoriteJob(paragraph.getId());
                        } else {
                            job = new FavoriteJobs.AddCardFavoriteJob(paragraph.getId());
                        }
                        SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
                    }
                }
            });
        }
    }

    /**
     * Caches the comment card's views by id; the holder sets no content itself.
     */
    public static class CommentCardViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup noComments;
        public ViewGroup commentTitle;
        public TextView commentNum;
        public ViewGroup bottomView;
        public TextView moreComments;
        public ViewGroup ll;

        public CommentCardViewHolder(View view) {
            super(view);
            noComments = (ViewGroup) view.findViewById(R.id.nocomments);
            commentTitle = (ViewGroup) view.findViewById(R.id.comment_ll);
            commentNum = (TextView) view.findViewById(R.id.comment_num);
            bottomView = (ViewGroup) view.findViewById(R.id.bottomView);
            moreComments = (TextView) view.findViewById(R.id.moreCommentsTv);
            ll = (ViewGroup) view.findViewById(R.id.ll);
        }
    }

    /**
     * Caches the same views as CommentCardViewHolder, apart from the more-comments text.
     */
    public static class MyCommentCardHolder extends RecyclerView.ViewHolder {
        public ViewGroup noComments;
        public ViewGroup commentTitle;
        public TextView commentNum;
        public ViewGroup bottomView;
        public RecyclerView commentsRv;
        public ViewGroup ll;

        public MyCommentCardHolder(View view) {
            super(view);
            noComments = (ViewGroup) view.findViewById(R.id.nocomments);
            commentTitle = (ViewGroup) view.findViewById(R.id.comment_ll);
            commentNum = (TextView) view.findViewById(R.id.comment_num);
            bottomView = (ViewGroup) view.findViewById(R.id.bottomView);
            ll = (ViewGroup) view.findViewById(R.id.ll);
        }
    }

    /**
     * Holds a nested RecyclerView and a name TextView, found by id.
     */
    public static class DeepReadCardViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView moreCardsRv;
        public TextView name;

        public DeepReadCardViewHolder(View view) {
            super(view);
            moreCardsRv = (RecyclerView) view.findViewById(R.id.relatedArticlesLv);
            name = (TextView) view.findViewById(R.id.name);
        }
    }

    /**
     * Replaces every URLSpan in buffer with a URLSpanNoUnderline over the same range, and returns
     * the same buffer. URLs that match the pattern get a click routed by the last path segment and
     * the type query parameter. For example, segment 123 with type normal opens ArticleActivity
     * with article id 123, and type paragraphed opens ParagraphedArticleActivity. Any other type,
     * or none, opens the URL in UniversalWebviewActivity.
     */
    public static Spannable processArticleText(final Context context, Spannable buffer) {
        // getSpans returns an array, so removing spans inside the loop does not disturb the
        // iteration.
        URLSpan[] urlSpans = buffer.getSpans(0, buffer.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            // Start and end are read before removeSpan, because a span that has been removed no
            // longer has a position in the buffer.
            int start = buffer.getSpanStart(span);
            int end = buffer.getSpanEnd(span);
            buffer.removeSpan(span);
            URLSpan urlSpanNoUnderline = new URLSpanNoUnderline(span.getURL());
            final String url = urlSpanNoUnderline.getURL();
            // matches needs the whole string to fit, so the (.*) on both sides turn it into a
            // contains test. Links that do not match keep the plain no-underline span and its
            // default click.
            if (!TextUtils.isEmpty(url) && url.matches("(.*)articles.example(.*)")) {
                Timber.d("Information from articles.example: " + url);
                urlSpanNoUnderline = new URLSpanNoUnderline(url) {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse(url);
                        // getLastPathSegment ignores the query string, so the type parameter never
                        // ends up in the id.
                        String informationId = uri.getLastPathSegment();
                        String type = uri.getQueryParameter("type");
                        // A missing type becomes the empty string, because a switch on a null
                        // String would throw; the empty string then falls to the default case.
                        if (type == null) {
                            type = "";
                        }
                        Timber.d("information id: " + informationId + ", information type: " + type);
                        // An empty or missing last segment cannot name an article, so the span
                        // falls back to URLSpan's default handling of the URL.
                        if (!TextUtils.isEmpty(informationId)) {
                            switch (type) {
                                case "paragraphed":
                                    {
                                        Intent intent = new Intent(context, ParagraphedArticleActivity.class);
                                        intent.putExtra("EXTRA_ARTICLE_ID", informationId);
                                        context.startActivity(intent);
                                    }
                                    break;

                                case "normal":
                                    {
                                        Intent intent = new Intent(context, ArticleActivity.class);
                                        intent.putExtra("EXTRA_ARTICLE_ID", informationId);
                                        context.startActivity(intent);
                                    }

                                    break;
                                // external has no case of its own: it shares the default, which
                                // opens the full URL in the web view.
                                case "external":
                                default:
                                    Intent intent = new Intent(context, UniversalWebviewActivity.class);
                                    intent.putExtra("EXTRA_LINK_URL", url);
                                    context.startActivity(intent);
                                    break;
                            }
                        } else {
                            super.onClick(view);
                        }
                    }
                };
            }
            buffer.setSpan(urlSpanNoUnderline, start, end, 0);
        }
        return buffer;
    }

}
