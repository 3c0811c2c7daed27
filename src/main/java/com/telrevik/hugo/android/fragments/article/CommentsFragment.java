/*
 * Lists comments for one source chosen by `fragType`: an article, its paragraphs, a card, all of
 * an article's comments, or the current user's own comments. Every load goes through a background
 * job, and the results come back through the `onEventMainThread` overloads, which act only on job
 * codes matching this fragment's type. `onResume` fetches comments newer than the top item.
 * Scrolling near the end fetches older ones below the bottom item, and `lastJobDone` keeps only
 * one older-page request in flight. A bottom input bar, shown only for article, all-comments and
 * card types, hands new text to the hosting `CommentsActivity`. The added comment then arrives as
 * an event and is put at the top.
 */
package com.telrevik.hugo.android.fragments.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrevik.hugo.android.Jobs.CommentJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.ArticleActivity;
import com.telrevik.hugo.android.activities.CardsActivity;
import com.telrevik.hugo.android.activities.CommentsActivity;
import com.telrevik.hugo.android.activities.ParagraphedArticleActivity;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.adapters.article.CommentsAdapter;
import com.telrevik.hugo.android.fragments.BaseFragment;
import com.telrevik.hugo.android.realm.Comment;
import com.telrevik.hugo.android.realm.User;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnRecyclerViewOnScrollListener;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.ViewUtils;
import com.lanbelor.android.views.DividerItemDecoration;

import java.util.Date;
import java.util.List;

public class CommentsFragment extends BaseFragment{

    private CommentsAdapter adapter;

    private View hintView;
    private RecyclerView recyclerView;

    /**
     * Used as is only when no arguments were supplied; with arguments, a missing type falls back
     * to the all-comments type instead.
     */
    private int fragType = CommentsActivity.FRAG_TYPE_INFORMATION_COMMENTS;
    private String articleId;
    private String articleCardId;
    //Parameter 0 stands for all types
    //         1 stands for Article (Information)
    //         2 stands for Paragraph
    //         3 stands for Card
    //         4 stands for User comments (Information)
    //         5 stands for User comments (Paragraph)

    private LinearLayout commentsll;
    private EditText commentsEt;
    private ImageView commentsIv;
    /**
     * Makes the first `onResume` always load; later resumes load only while the list is still
     * empty.
     */
    private boolean isLaunchCreate = true;  //要求第一次启动时不处于响应事下的刷新

    public CommentsFragment() {
    }

    public static CommentsFragment newInstance(int fragType, String articleId, String articleCardId) {
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putInt("EXTRA_FRAG_TYPE", fragType);
        args.putString("EXTRA_ARTICLE_ID", articleId);
        args.putString("EXTRA_ARTICLE_CARD_ID", articleCardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragType = getArguments().getInt("EXTRA_FRAG_TYPE", CommentsActivity.FRAG_TYPE_INFORMATION_ALL_COMMENTS);
            articleId = getArguments().getString("EXTRA_ARTICLE_ID");
            articleCardId = getArguments().getString("EXTRA_ARTICLE_CARD_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_article_comments, container, false);

        commentsll = (LinearLayout)view.findViewById(R.id.commentsll);
        commentsEt = (EditText)view.findViewById(R.id.commentsEnterEt);
        commentsIv = (ImageView)view.findViewById(R.id.commentsEnterIb);
        hintView = view.findViewById(R.id.hint_ll);
        commentsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is red and clickable only while the box holds text, and grey and
                // unclickable when it is emptied.
                if (s.length() > 0) {
                    commentsIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.publish_comments_red));
                    commentsIv.setClickable(true);
                } else if (s.length() == 0) {
                    commentsIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.publish_comments_grey));
                    commentsIv.setClickable(false);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.commentsEnterIb:
                        // With no stored user, a short toast is shown and login is opened, and the
                        // typed text is kept for after login.
                        if (User.getAllUsers(getActivity()).size() == 0) {
                            Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            startActivity(i);
                        } else {
                            ((CommentsActivity) getActivity()).addComment(commentsEt.getText().toString());
                            commentsEt.setText("");
                        }
                    default:
                        break;
                }
            }
        };
        commentsIv.setOnClickListener(l);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);

        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL_LIST));

        adapter = new CommentsAdapter(getActivity(), createOnClickListener());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));

        int footerHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.footer_height);
        // Quick-return footer: the input bar slides away by `footer_height` pixels while scrolling
        // down and comes back on scrolling up, without snapping to either state.
        QuickReturnRecyclerViewOnScrollListener scrollListener = new QuickReturnRecyclerViewOnScrollListener.Builder(QuickReturnViewType.FOOTER)
                .footer(commentsll)
                .minFooterTranslation(footerHeight)
                .isSnappable(false)
                .build();
        recyclerView.setOnScrollListener(scrollListener);

        // Added next to the quick-return listener rather than replacing it, so both receive every
        // scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pages only when the list has items, its content is at least as tall as the view
                // (per `ViewUtils.getContentHeight`), and no older-page request is still pending.
                if(adapter!=null && adapter.getItemCount()>0 && ViewUtils.getContentHeight(recyclerView, recyclerView.getHeight()) >= recyclerView.getHeight() && lastJobDone) {


                    int lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // Fires when the last visible row is exactly 10 from the end, or is the final
                    // row of a list longer than 10. With 30 items, that means positions 20 or 29.
                    // The end check catches scrolls that jump past position 20, and lists of 10 or
                    // fewer items never page.
                    if (lastVisiblePosition == totalItemCount - 10 || ((lastVisiblePosition == (totalItemCount - 1)) && (totalItemCount > 10))) {
                        // The list is newest first, so the last item is the oldest; its time
                        // bounds the older page being requested.
                        Comment lastComment = adapter.getItem(adapter.getItemCount() - 1);
                        // Converts milliseconds to seconds and keeps the fraction, e.g. 12345 ms
                        // becomes 12.345.
                        double upto = lastComment.getCreatedAt().getTime() / 1000.0;
                        Job job = null;
                        // Same type-to-job mapping as `loadData`, but with the paging arguments;
                        // an unknown type queues nothing and leaves the gate open.
                        switch (fragType) {
                            case CommentsActivity.FRAG_TYPE_INFORMATION_COMMENTS:
                                job = new CommentJobs.GetCommentsJob("Information", false, articleId, upto, -1);
                                break;
                            case CommentsActivity.FRAG_TYPE_INFORMATION_CARD_COMMENTS:
                                job = new CommentJobs.GetCommentsJob("Paragraph", false, articleId, upto, -1);
                                break;
                            case CommentsActivity.FRAG_TYPE_CARD_COMMENTS:
                                job = new CommentJobs.GetCardCommentsJob(false, articleCardId, upto, -1);
                                break;
                            case CommentsActivity.FRAG_TYPE_INFORMATION_ALL_COMMENTS:
                                job = new CommentJobs.GetCommentsJob("All", false, articleId, upto, -1);
                                break;
                            case CommentsActivity.FRAG_TYPE_USER_INFO_COMMENTS:
                                job = new CommentJobs.GetUserCommentsJob("Information", false, upto, -1);
                                break;
                            case CommentsActivity.FRAG_TYPE_USER_CARD_COMMENTS:
                                job = new CommentJobs.GetUserCommentsJob("Paragraph", false, upto, -1);
                                break;
                        }

                        if (job != null) {
                            SpiritApp.getSpirit().getJobManager().addJob(job);
                            // Closes the paging gate until a success or failure event with this
                            // type's list code reopens it.
                            lastJobDone = false;
                        }
                    }
                    else
                        return;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Only article, all-comments and card lists accept new comments; paragraph and
        // user-comment lists hide the input bar.
        commentsll.setVisibility((fragType == CommentsActivity.FRAG_TYPE_INFORMATION_ALL_COMMENTS || fragType == CommentsActivity.FRAG_TYPE_INFORMATION_COMMENTS || fragType == CommentsActivity.FRAG_TYPE_CARD_COMMENTS) ? View.VISIBLE : View.GONE);
        return view;
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Every comments fragment can receive the same events, so each case checks `fragType` to keep
     * one list from taking another's results. List results reopen the paging gate; single added
     * comments do not touch it.
     */
    public void onEventMainThread(JobEvents.JobSuccess jobSuccess) {
        if(jobSuccess != null) {
            switch (jobSuccess.getJobCode()){
                case HugoEvents.GET_INFO_COMMENT_LIST://article comments
                    if(fragType == CommentsActivity.FRAG_TYPE_INFORMATION_COMMENTS) {
                        addComments((List<Comment>) jobSuccess.getResult());
                        toggleHintViewVisibility();
                        lastJobDone = true;
                    }
                    break;
                case HugoEvents.GET_INFO_CARD_COMMENT_LIST://paragraph comments
                    if(fragType == CommentsActivity.FRAG_TYPE_INFORMATION_CARD_COMMENTS) {
                        addComments((List<Comment>) jobSuccess.getResult());
                        toggleHintViewVisibility();
                        lastJobDone = true;
                    }
                    break;
                case HugoEvents.GET_INFO_ALL_COMMENT_LIST://all comments
                    if(fragType == CommentsActivity.FRAG_TYPE_INFORMATION_ALL_COMMENTS) {
                        addComments((List<Comment>) jobSuccess.getResult());
                        toggleHintViewVisibility();
                        lastJobDone = true;
                    }
                    break;
                // A new article comment belongs both in the article list and in the all-comments
                // list, so either type accepts it.
                case HugoEvents.ADD_INFO_COMMENT://added comment
                    if(fragType == CommentsActivity.FRAG_TYPE_INFORMATION_COMMENTS || fragType == CommentsActivity.FRAG_TYPE_INFORMATION_ALL_COMMENTS) {
                        addComment((Comment)jobSuccess.getResult());
                        toggleHintViewVisibility();
                    }
                    break;
                case HugoEvents.ADD_CARD_COMMENT://added card comment
                    if(fragType == CommentsActivity.FRAG_TYPE_CARD_COMMENTS) {
                        addComment((Comment)jobSuccess.getResult());
                        toggleHintViewVisibility();
                    }
                    break;
                case HugoEvents.GET_CARD_COMMENT_LIST://card comments
                    if(fragType == CommentsActivity.FRAG_TYPE_CARD_COMMENTS) {
                        addComments((List<Comment>) jobSuccess.getResult());
                        toggleHintViewVisibility();
                        lastJobDone = true;
                    }
                    break;
                case HugoEvents.GET_USER_INFO_COMMENT_LIST://user comments
                    if(fragType == CommentsActivity.FRAG_TYPE_USER_INFO_COMMENTS) {
                        addComments((List<Comment>) jobSuccess.getResult());
                        toggleHintViewVisibility();
                        lastJobDone = true;
                    }
                    break;
                case HugoEvents.GET_USER_CARD_COMMENT_LIST://user paragraph comments
                    if(fragType == CommentsActivity.FRAG_TYPE_USER_CARD_COMMENTS) {
                        addComments((List<Comment>) jobSuccess.getResult());
                        toggleHintViewVisibility();
                        lastJobDone = true;
                    }
                    break;
            }
        }
    }

    /**
     * Failures are logged, and a failed list request reopens the paging gate for this type so a
     * later scroll can retry.
     */
    public void onEventMainThread(JobEvents.JobFailure jobFailure){
        if(jobFailure !=null){

            JobEvents.logJobFailure(getActivity(),jobFailure);

            switch (jobFailure.getJobCode()){
                case HugoEvents.GET_INFO_COMMENT_LIST:
                    if(fragType == CommentsActivity.FRAG_TYPE_INFORMATION_COMMENTS) {
                        lastJobDone = true;
                    }
                    break;
                case HugoEvents.GET_INFO_CARD_COMMENT_LIST:
                    if(fragType == CommentsActivity.FRAG_TYPE_INFORMATION_CARD_COMMENTS) {
                        lastJobDone = true;
                    }
                    break;
                case HugoEvents.GET_INFO_ALL_COMMENT_LIST:
                    if(fragType == CommentsActivity.FRAG_TYPE_INFORMATION_ALL_COMMENTS) {
                        lastJobDone = true;
                    }
                    break;
                case HugoEvents.GET_CARD_COMMENT_LIST:
                    if(fragType == CommentsActivity.FRAG_TYPE_CARD_COMMENTS) {
                        lastJobDone = true;
                    }
                    break;
                case HugoEvents.GET_USER_INFO_COMMENT_LIST:
                    if(fragType == CommentsActivity.FRAG_TYPE_USER_INFO_COMMENTS) {
                        lastJobDone = true;
                    }
                    break;
                case HugoEvents.GET_USER_CARD_COMMENT_LIST:
                    if(fragType == CommentsActivity.FRAG_TYPE_USER_CARD_COMMENTS) {
                        lastJobDone = true;
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Fetches newer comments on the first resume and whenever the list is empty; otherwise
        // returning to the screen leaves the list unchanged.
        if(adapter.getItemCount() == 0 || isLaunchCreate) {
            isLaunchCreate = false;
            loadData();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Requests comments newer than the top item, or everything (`from` = -1) when the list is
     * empty. Results arrive asynchronously through `onEventMainThread`, and this path does not set
     * `lastJobDone`.
     */
    public void loadData() {
        double from = -1;
        if (adapter != null && adapter.getItemCount() > 0) {
            Date latestCommentDate = adapter.getItem(0).getCreatedAt();
            // Starts one millisecond after the newest shown comment, e.g. 12345 ms becomes 12.346,
            // so the request begins past that comment.
            from = latestCommentDate.getTime() / 1000.0 + 0.001;
        }

        Job job = null;
        switch (fragType) {
            case CommentsActivity.FRAG_TYPE_INFORMATION_COMMENTS:
                job = new CommentJobs.GetCommentsJob("Information", articleId, from);
                break;
            case CommentsActivity.FRAG_TYPE_INFORMATION_CARD_COMMENTS:
                job = new CommentJobs.GetCommentsJob("Paragraph", articleId, from);
                break;
            case CommentsActivity.FRAG_TYPE_CARD_COMMENTS:
                job = new CommentJobs.GetCardCommentsJob(articleCardId, from);
                break;
            case CommentsActivity.FRAG_TYPE_INFORMATION_ALL_COMMENTS:
                job = new CommentJobs.GetCommentsJob("All", articleId, from);
                break;
            case CommentsActivity.FRAG_TYPE_USER_INFO_COMMENTS:
                job = new CommentJobs.GetUserCommentsJob("Information", from);
                break;
            case CommentsActivity.FRAG_TYPE_USER_CARD_COMMENTS:
                job = new CommentJobs.GetUserCommentsJob("Paragraph", from);
                break;
        }

        if (job != null) {
            ((SpiritApp) getActivity().getApplicationContext()).getJobManager().addJobInBackground(job);
        }
    }

    /**
     * Merges a batch into the newest-first list; a null or empty batch changes nothing and
     * triggers no redraw.
     */
    private void addComments(List<Comment> comments) {
        if (comments != null && comments.size() > 0) {
            if (adapter.getItemCount() == 0)
                adapter.addItems(comments);
            else {
                // Compares the batch's oldest item with the current newest item. If the whole
                // batch is newer (batch oldest t=120 vs current newest t=100), the single-argument
                // `addItems` is used. Otherwise (batch oldest t=50) the batch is appended after
                // the last item, as older pages are.
                if (comments.get(comments.size() - 1).getCreatedAt().after(adapter.getItem(0).getCreatedAt()))
                    adapter.addItems(comments);
                else
                    adapter.addItems(adapter.getItemCount(), comments);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleHintViewVisibility() {
        // Shows the empty hint in place of the list when there are no comments, and the list
        // otherwise.
        if ((adapter != null) && (adapter.getItemCount() == 0)) {
            hintView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void addComment(Comment comment) {
        if (comment != null) {
            // A freshly added comment is the newest, so it goes to index 0 at the top; the redraw
            // below happens even for null.
            adapter.addItem(0, comment);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Initialised here but read only after the view exists; the first older-page request may be
     * sent whenever the other scroll conditions hold.
     */
    private boolean lastJobDone = true;//recyclerView滑动是否会触发加载 （正在加载为 false）

    /**
     * Only user-comment lists get row clicks; for every other type the adapter receives null.
     */
    private View.OnClickListener createOnClickListener() {
        View.OnClickListener onClickListener = null;

        switch (fragType) {
            case CommentsActivity.FRAG_TYPE_USER_INFO_COMMENTS:
            case CommentsActivity.FRAG_TYPE_USER_CARD_COMMENTS:
                onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the `Comment` from the clicked row's tag; rows without one do
                        // nothing.
                        Comment comment = (Comment) v.getTag();
                        if (comment != null) {
                            Intent i = null;
                            // An article id takes precedence over a card id. The comment's
                            // paragraph flag decides between the paragraphed and plain article
                            // screens, a card id opens a single-card view, and with neither id
                            // nothing opens.
                            if (!TextUtils.isEmpty(comment.getInformationId())) {
                                if (comment.getIsOfParagraphArticle()) {
                                    i = new Intent(v.getContext(), ParagraphedArticleActivity.class);
                                    i.putExtra("EXTRA_ARTICLE_ID", comment.getInformationId());
                                } else {
                                    i = new Intent(v.getContext(), ArticleActivity.class);
                                    i.putExtra("EXTRA_ARTICLE_ID", comment.getInformationId());
                                }
                            } else if (!TextUtils.isEmpty(comment.getCardId())) {
                                i = new Intent(v.getContext(), CardsActivity.class);
                                i.putExtra("EXTRA_TYPE", "TYPE_SINGLE_CARD");
                                i.putExtra("cardId", comment.getCardId());
                            }
                            if (i != null)
                                CommentsFragment.this.startActivity(i);
                        }
                    }
                };
                break;
        }
        return onClickListener;
    }
}
