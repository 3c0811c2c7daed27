/*
 * Binds Comment items into comment_item rows showing an optional quoted paragraph card, the
 * author's avatar, name and time, the text, and a like count, and lets the user like or unlike a
 * comment. A tap on the like area either sends a signed-out user to LoginActivity or queues a like
 * or unlike job and updates the row at once. A long press checks a Checkable row. Check changes
 * are recorded by adapter position in mCheckedIds, which reads the position tag set during
 * binding. Each change is reported to an optional selection listener along with the list of
 * checked positions.
 */
package com.telrevik.hugo.android.adapters.article;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.telrevik.hugo.android.Jobs.CommentJobs;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.user.LoginActivity;
import com.telrevik.hugo.android.adapters.RecyclerViewListAdapter;
import com.telrevik.hugo.android.realm.Comment;
import com.telrevik.hugo.android.realm.User;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.DateUtils;
import com.lanbelor.android.views.CircleTransform;
import com.lanbelor.android.views.utils.CheckableLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends RecyclerViewListAdapter<Comment>
        implements CheckableLinearLayout.OnCheckedChangeListener, View.OnLongClickListener {

    /**
     * Checked state keyed by adapter position, not comment id; rows that were unchecked stay
     * stored as false entries.
     */
    private SparseBooleanArray mCheckedIds = new SparseBooleanArray();
    private OnItemSelectedChangeListener onItemSelectedChangeListener;
    /**
     * Attached to each row's itemView when its holder is created; may be null.
     */
    private View.OnClickListener onClickListener;

    public CommentsAdapter(Context context, List<Comment> list, View.OnClickListener onClickListener) {
        super(context, list);
        this.onClickListener = onClickListener;
    }

    public CommentsAdapter(Context context, View.OnClickListener onClickListener) {
        this(context, null, onClickListener);
    }

    public CommentsAdapter(Context context, List<Comment> list) {
        this(context, list, null);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context)
                .inflate(R.layout.comment_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        // Set once per holder rather than per bind, so the same listener serves whichever comment
        // the holder later shows.
        viewHolder.itemView.setOnClickListener(this.onClickListener);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Comment item = list.get(position);
        final ViewHolder vH = (ViewHolder) holder;

        // The quoted-paragraph card appears only when title, content and card id are all
        // non-empty; otherwise it is hidden so a recycled row does not keep an earlier comment's
        // card.
        if (!TextUtils.isEmpty(item.getParagraphTitle()) && !TextUtils.isEmpty(item.getParagraphContent()) &&
                !TextUtils.isEmpty(item.getCardId())) {
            vH.paragraphCard.setVisibility(View.VISIBLE);
            vH.paragraphTitle.setText(item.getParagraphTitle());
            vH.paragraphContent.setText(item.getParagraphContent());
        } else {
            vH.paragraphCard.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.getUserAvatar())) {
            Glide
                    .with(context)
                    .load(item.getUserAvatar())
                    .transform(new CircleTransform(context))
                    .placeholder(R.drawable.dtcaijing)
                    .into(vH.avatar);
        } else {
            // A recycled row drops the previous user's avatar for the layout's default one.
            Glide.clear(vH.avatar);
            vH.avatar.setImageResource(R.drawable.dtcaijing);
        }
        vH.name.setText(item.getUserName());
        vH.time.setText(DateUtils.getFormattedTime(context, item.getCreatedAt()));
        // Concatenation turns the count into text; passing the int straight to setText would be
        // read as a string resource id.
        vH.likeCounts.setText(item.getLikes() + "");
        vH.content.setText(item.getContent());
        // ripple_unlike is shown while the comment is liked, ripple_like while it is not.
        vH.likeBtn.setBackgroundResource(
                item.getLiked() ? R.drawable.ripple_unlike : R.drawable.ripple_like
        );

        vH.ll.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No stored user counts as signed out: show a short toast and open
                        // LoginActivity without changing the like state.
                        if (User.getAllUsers(context).size() == 0) {
                            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            // The job is chosen from the state before the toggle: a liked comment
                            // queues UnlikeCommentJob, an unliked one LikeCommentJob.
                            Job job = null;
                            if (item.getLiked()) {
                                job = new CommentJobs.UnlikeCommentJob(item.getId());
                            } else {
                                job = new CommentJobs.LikeCommentJob(item.getId());
                            }
                            SpiritApp.getSpirit().getJobManager().addJob(job);

                            // The item and views change right after the job is queued, without
                            // waiting for its result. Example: 5 likes and not liked becomes liked
                            // with 6 likes and the unlike background.
                            item.setLiked(!item.getLiked());
                            item.setLikes(
                                    item.getLiked() ? item.getLikes() + 1 : item.getLikes() - 1
                            );

                            vH.likeBtn.setBackgroundResource(
                                    item.getLiked() ? R.drawable.ripple_unlike : R.drawable.ripple_like
                            );
                            vH.likeCounts.setText(item.getLikes() + "");
                        }
                    }
                }
        );

        // itemView carries two tags: the Comment as its default tag and the bound position under
        // R.id.position, which onCheckChanged reads.
        vH.itemView.setOnLongClickListener(this);
        vH.itemView.setTag(item);
        vH.itemView.setTag(R.id.position, position);
    }

    @Override
    public void onCheckChanged(View view, boolean isChecked) {
        // A view without an Integer position tag is ignored, so nothing is recorded or reported
        // for it.
        Object o = view.getTag(R.id.position);
        if (o != null && o instanceof Integer) {
            int position = (int) o;
            mCheckedIds.put(position, isChecked);
            if (onItemSelectedChangeListener != null) {
                onItemSelectedChangeListener.onSelectedChange(position, isChecked, getCheckedIds());
            }
        }
    }

    /**
     * Returns only positions whose stored value is true, in ascending order as SparseBooleanArray
     * keeps its keys. Example: entries 2=true, 5=false, 7=true give [2, 7].
     */
    public List<Integer> getCheckedIds() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < mCheckedIds.size(); i++) {
            boolean checked = mCheckedIds.valueAt(i);
            if (checked) {
                list.add(mCheckedIds.keyAt(i));
            }
        }
        return list;
    }

    /**
     * Drops every recorded check and rebinds all rows; the selection listener is not called.
     */
    public void clearCheckId() {
        mCheckedIds.clear();
        notifyDataSetChanged();
    }

    public void setOnItemSelectedChangeListener(OnItemSelectedChangeListener onItemSelectedChangeListener) {
        this.onItemSelectedChangeListener = onItemSelectedChangeListener;
    }

    public interface OnItemSelectedChangeListener {
        void onSelectedChange(int position, boolean isChecked, List<Integer> checkedIds);
    }

    @Override
    public boolean onLongClick(View v) {
        // Only a Checkable itemView gets checked and the long press consumed; otherwise false lets
        // the event pass on.
        boolean handled = false;
        if (v instanceof Checkable) {
            ((Checkable) v).setChecked(true);
            handled = true;
        }
        return handled;
    }

    @Override
    public int getItemViewType(int position) {
        // A single row layout serves every comment.
        return 0;
    }

    /**
     * Looks up each row's views once when the holder is created so every later bind reuses them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView name;
        public TextView time;
        public ImageButton likeBtn;
        public TextView likeCounts;
        public TextView content;
        public LinearLayout ll;
        public CardView paragraphCard;
        public TextView paragraphTitle;
        public TextView paragraphContent;

        public ViewHolder(View itemView) {
            super(itemView);

            avatar = (ImageView) itemView.findViewById(R.id.userAvatar);
            name = (TextView) itemView.findViewById(R.id.userName);
            time = (TextView) itemView.findViewById(R.id.time);
            likeBtn = (ImageButton) itemView.findViewById(R.id.likeBtn);
            likeCounts = (TextView) itemView.findViewById(R.id.likeCounts);
            content = (TextView) itemView.findViewById(R.id.content);
            ll = (LinearLayout) itemView.findViewById(R.id.like_ll);
            paragraphCard = (CardView) itemView.findViewById(R.id.paragraphCard);
            paragraphTitle = (TextView) itemView.findViewById(R.id.paragraphTitle);
            paragraphContent = (TextView) itemView.findViewById(R.id.paragraphContent);
        }
    }
}
