/*
 * Shows information cards in a swipeable pager: either one card or the cards related to one,
 * chosen by the EXTRA_TYPE intent extra. A single card whose title and content arrive in the
 * intent is built locally. Otherwise loadData queues a card or related-cards job, and the success
 * handler appends the results to the shared list and refreshes the pager and the menu. The options
 * menu shows the favorite state of the current page. Its favorite action queues an add or delete
 * job, whose success event updates the list entry and, through setCardFavorited, the live page's
 * heart icon, found by the position tag set in MoreCardsAdapter.
 */
package com.telrevik.hugo.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.IAPApi;
import com.telrevik.hugo.android.Jobs.FavoriteJobs;
import com.telrevik.hugo.android.Jobs.InformationJobs;
import com.telrevik.hugo.android.Jobs.HugoEvents;
import com.telrevik.hugo.android.Jobs.JobEvents;
import com.telrevik.hugo.android.R;
import com.telrevik.hugo.android.SpiritApp;
import com.telrevik.hugo.android.activities.base.BaseAppCompatActivity;
import com.telrevik.hugo.android.adapters.article.ArticleCardPrimes;
import com.telrevik.hugo.android.misc.dtcj.Utils;
import com.telrevik.hugo.android.realm.Favorite;
import com.telrevik.hugo.android.realm.InformationParagraph;
import com.telrevik.hugo.android.realm.User;
import com.telrevik.hugo.android.views.LoadingDialog;
import com.path.android.jobqueue.Job;
import com.lanbelor.android.utils.DisplayUtil;
import com.lanbelor.android.utils.WindowUtils;
import com.lanbelor.android.views.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CardsActivity extends BaseAppCompatActivity {
    public static final String TYPE_SINGLE_CARD = "TYPE_SINGLE_CARD";
    public static final String TYPE_RELATED_CARDS = "TYPE_RELATED_CARDS";
    public static final String EXTRA_CARD_ID = "cardId";
    public static final String EXTRA_THUMBNAIL_URL = "EXTRA_THUMBNAIL_URL";
    public static final String EXTRA_CARD_CONTENT = "cardContent";
    public static final String EXTRA_CARD_TITLE = "cardTitle";
    public static final String EXTRA_CARD_TITLE_IN_LIST = "cardTitleInList";
    public static final String EXTRA_CARD_TYPE = "cardType";
    public static final String EXTRA_CARD_IS_FAVORITE = "EXTRA_CARD_IS_FAVORITE";
    public static final String EXTRA_CARD_URL = "cardUrl";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String RELATED_CARD_ID = "relatedCardIds";

    /**
     * Backing list for the pager. MoreCardsAdapter holds this same list object, so adding here and
     * then calling notifyDataSetChanged is how pages appear.
     */
    private ArrayList<InformationParagraph> informationParagraphs = new ArrayList<>();
    private String scaledUrl = "";

    private IAPApi api;

    private Toolbar toolbar;
    private LoadingDialog loadingDialog;

    private ViewPager viewPager;
    private MoreCardsAdapter moreCardsAdapter;

    private String cardId;
    private String cardContent;
    private String cardTitle;
    private String cardTitleInList;
    private String cardType;
    private String cardUrl;
    private boolean cardIsFavorite;
    private String thumbnailUrl;
    private String type;
    private int imageWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_morecards);

	toolbar = (Toolbar) findViewById(R.id.toolbar);
	setSupportActionBar(toolbar);

	toolbar.setNavigationIcon(R.drawable.cancel);
	toolbar.setBackgroundColor(getResources().getColor(R.color.carddetail_title_blue));

	if (getSupportActionBar() != null)
	    getSupportActionBar().setTitle("");

	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	    }
	});

	api = APAPIFactory.createZFBApi(this, "YOUR_ALIPAY_APP_ID", false);
	// Window width minus 92dp converted to pixels by DisplayUtil. On a 1080 px wide window where
	// 92dp comes to 276 px, this gives 804.
	imageWidth = WindowUtils.getWindowSize(this)[0] - DisplayUtil.dpToPx(this, 92);

	viewPager = (ViewPager) findViewById(R.id.morecards_vp);
	// Keeps up to three pages on each side of the current one alive, so setCardFavorited can find
	// their views by tag.
	viewPager.setOffscreenPageLimit(3);

	Intent intent = getIntent();
	// Each string extra is null when absent, while the favorite flag defaults to false.
	type = intent.getStringExtra(EXTRA_TYPE);
	cardId = intent.getStringExtra(EXTRA_CARD_ID);
	thumbnailUrl = intent.getStringExtra(EXTRA_THUMBNAIL_URL);
	cardContent = intent.getStringExtra(EXTRA_CARD_CONTENT);
	cardTitle = intent.getStringExtra(EXTRA_CARD_TITLE);
	cardTitleInList = intent.getStringExtra(EXTRA_CARD_TITLE_IN_LIST);
	cardType = intent.getStringExtra(EXTRA_CARD_TYPE);
	cardIsFavorite = intent.getBooleanExtra(EXTRA_CARD_IS_FAVORITE, false);
	cardUrl = intent.getStringExtra(EXTRA_CARD_URL);

	moreCardsAdapter = new MoreCardsAdapter(this, informationParagraphs, thumbnailUrl);
	viewPager.setAdapter(moreCardsAdapter);
	viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    @Override
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	    }

	    @Override
	    public void onPageSelected(int position) {
		// Rebuilds the menu so the favorite icon and title follow the card now shown.
		supportInvalidateOptionsMenu();
	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {

	    }
	});

	loadingDialog = new LoadingDialog(this);

	// With an unknown or missing type nothing is loaded and the pager stays empty.
	if (TYPE_SINGLE_CARD.equals(type)) {
	    // An empty title or an empty content means the card is fetched rather than built from the
	    // extras.
	    if (TextUtils.isEmpty(cardTitle) || TextUtils.isEmpty(cardContent)) {
		loadData();
	    } else {
		InformationParagraph item = new InformationParagraph();
		item.setId(cardId);
		item.setTitle(cardTitle);
		item.setTitleInList(cardTitleInList);
		item.setContent(cardContent);
		item.setType(cardType);
		item.setFavored(cardIsFavorite);
		item.setUrl(cardUrl);
		informationParagraphs.add(item);
		moreCardsAdapter.notifyDataSetChanged();
	    }
	} else if (TYPE_RELATED_CARDS.equals(type)) {
	    loadData();
	}
    }

    /**
     * Builds each page from the shared list. getCount reads its size live, so the page count
     * follows appends to informationParagraphs.
     */
    public class MoreCardsAdapter extends ViewPagerAdapter {
	private Context context;
	private String thumbnailUrl;
	private List<InformationParagraph> list;

	public MoreCardsAdapter(Context context, List<InformationParagraph> list, String thumbnailUrl) {
	    super();
	    this.context = context;
	    this.list = list;
	    this.thumbnailUrl = thumbnailUrl;
	}

	@Override
	public int getCount() {
	    return list != null ? list.size() : 0;
	}

	@Override
	public View getView(ViewGroup container, int pos) {
	    final View v = LayoutInflater.from(context).inflate(R.layout.morecards_cardview_item, container, false);
	    final ArticleCardPrimes.NormalCardViewHolder cardViewHolder = new ArticleCardPrimes.NormalCardViewHolder(v);
	    ArticleCardPrimes.NormalCardViewHolder.setUpCardView(context, cardViewHolder, list.get(pos), list, thumbnailUrl);
	    // The position tag is what setCardFavorited looks up with findViewWithTag.
	    v.setTag(pos);
	    return v;
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.menu_cards, menu);

	// Until a card is present, the favorite item keeps whatever icon and title the menu resource
	// gives it.
	if (informationParagraphs.size() > 0) {
	    InformationParagraph informationParagraph = informationParagraphs.get(viewPager.getCurrentItem());

	    MenuItem item = menu.findItem(R.id.action_favorite);
	    Drawable notFavored = getResources().getDrawable(R.drawable.ic_action_favorite60);
	    Drawable favored = getResources().getDrawable(R.drawable.ic_action_favorite);
	    item.setIcon(informationParagraph.getFavored() ? favored : notFavored);
	    item.setTitle(informationParagraph.getFavored() ? R.string.action_unfavorite : R.string.action_favorite);
	}

	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	int id = item.getItemId();

	// True for the two items handled here. Any other item goes to the superclass, and its answer
	// is returned.
	boolean isCompleteDealed = true;

	switch (id) {
	    case R.id.action_share:
		// Only an empty titleInList falls back to the title. A null one is passed on as is. The
		// HTML content is shared as plain text. As for favorite, there is nothing to share before a
		// card is shown.
		if (informationParagraphs.size() == 0) {
		    break;
		}
		if (TYPE_SINGLE_CARD.equals(type)) {
		    Utils.shareCard(this,
			    "".equals(informationParagraphs.get(viewPager.getCurrentItem()).getTitleInList()) ?
				    informationParagraphs.get(viewPager.getCurrentItem()).getTitle() :
				    informationParagraphs.get(viewPager.getCurrentItem()).getTitleInList(),
			    String.valueOf(Html.fromHtml(informationParagraphs.get(viewPager.getCurrentItem()).getContent())),
			    informationParagraphs.get(viewPager.getCurrentItem()).getUrl(),
			    "",
			    informationParagraphs.get(viewPager.getCurrentItem()).getTitle());
		} else if (TYPE_RELATED_CARDS.equals(type)) {
		    Utils.shareCard(this,
			    informationParagraphs.get(viewPager.getCurrentItem()).getTitle(),
			    String.valueOf(Html.fromHtml(informationParagraphs.get(viewPager.getCurrentItem()).getContent())),
			    informationParagraphs.get(viewPager.getCurrentItem()).getUrl(),
			    "",
			    informationParagraphs.get(viewPager.getCurrentItem()).getTitle());
		}
		break;

	    case R.id.action_favorite:
		// ensureLoggedin is checked first, so nothing is queued without a logged-in user. A
		// favored card queues a delete and an unfavored one an add, and the menu changes only when
		// the success event arrives.
		if (User.ensureLoggedin(this) && informationParagraphs.size() > 0) {
		    InformationParagraph informationParagraph = informationParagraphs.get(viewPager.getCurrentItem());
		    Job job;
		    if (informationParagraph.getFavored()) {
			job = new FavoriteJobs.DeleteFavoriteJob(informationParagraph.getId());
		    } else {
			job = new FavoriteJobs.AddCardFavoriteJob(informationParagraph.getId());
		    }
		    ((SpiritApp) getApplication()).getJobManager().addJobInBackground(job);
		}
		break;

	    default:
		isCompleteDealed = super.onOptionsItemSelected(item);
		break;
	}

	return isCompleteDealed;
    }

    @Override
    public void onClick(View v) {

    }

    public void onEventMainThread(JobEvents.JobSuccess event) {
	if (event != null) {
	    switch (event.getJobCode()) {
		case HugoEvents.GET_CARD:
		    // A single card result is appended, after any cards the pager already holds.
		    informationParagraphs.add((InformationParagraph) event.getResult());
		    moreCardsAdapter.notifyDataSetChanged();
		    loadingDialog.dismiss();
		    supportInvalidateOptionsMenu();
		    break;

		case HugoEvents.GET_RELATED_CARDS:
		    // Related cards are appended in the order the result list gives them.
		    informationParagraphs.addAll((List<InformationParagraph>) event.getResult());
		    moreCardsAdapter.notifyDataSetChanged();
		    loadingDialog.dismiss();
		    supportInvalidateOptionsMenu();
		    break;

		case HugoEvents.ADD_FAVORITE: {
		    // The returned favorite names the paragraph, and only the card with that id is
		    // updated.
		    Favorite favorite = (Favorite) event.getResult();
		    String paragraphId = favorite.getParagraphId();
		    setCardFavorited(paragraphId, true);
		    supportInvalidateOptionsMenu();
		    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
		    break;
		}

		case HugoEvents.DELETE_FAVORITE: {
		    // Only the first id of the result list is used.
		    List<String> paragraphIds = (List<String>) event.getResult();
		    String paragraphId = paragraphIds.get(0);
		    setCardFavorited(paragraphId, false);
		    supportInvalidateOptionsMenu();
		    Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
		    break;
		}

		default:
		    break;
	    }
	}
    }

    /**
     * A load failure only closes the dialog and leaves the pager as it was. A favorite failure
     * shows a toast and is logged, and the card's flag stays unchanged.
     */
    public void onEventMainThread(JobEvents.JobFailure event) {
	if (event != null) {
	    switch (event.getJobCode()) {
		case HugoEvents.GET_CARD:
		case HugoEvents.GET_RELATED_CARDS:
		    loadingDialog.dismiss();
		    break;

		case HugoEvents.ADD_FAVORITE:
		    Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
		    JobEvents.logJobFailure(this, event);
		    break;

		case HugoEvents.DELETE_FAVORITE:
		    JobEvents.logJobFailure(this, event);
		    Toast.makeText(this, "取消收藏失败", Toast.LENGTH_SHORT).show();
		    break;

		default:
		    break;
	    }
	}
    }

    /**
     * Marks the first card whose id matches and repaints its heart on the live page. An empty or
     * null id is ignored. pos counts list indexes to match the tag given in getView, so the third
     * card in the list has tag 2.
     */
    private void setCardFavorited(String paragraphId, boolean isFavorited) {
	if (TextUtils.isEmpty(paragraphId))
	    return;
	int pos = 0;
	for (InformationParagraph informationParagraph : informationParagraphs) {
	    if (paragraphId.equals(informationParagraph.getId())) {
		informationParagraph.setFavored(isFavorited);
		View itemView = viewPager.findViewWithTag(pos);
		// A page the pager has already let go has no view; it shows the new flag when built again.
		if (itemView == null) {
		    break;
		}
		// A new holder over the existing page view only gives access to heartIv. The rest of the
		// page is not bound again.
		ArticleCardPrimes.NormalCardViewHolder viewHolder = new ArticleCardPrimes.NormalCardViewHolder(itemView);
		viewHolder.heartIv.setBackgroundResource(informationParagraph.getFavored() ?
		    R.drawable.ripple_heart_red :
		    R.drawable.ripple_heart_grey);
		break;
	    }

	    ++pos;
	}
    }

    //加载单个卡片或相关卡片
    private void loadData() {
	Job job = null;
	// Only reached after type matched one of the two constants, so the switch on the string never
	// sees null.
	switch (type) {
	    case TYPE_SINGLE_CARD:
		job = new InformationJobs.GetCardJob(cardId);  //单个卡片
		break;

	    case TYPE_RELATED_CARDS:
		job = new InformationJobs.GetRelatedCardsJob(cardId); //相关卡片
		break;

	    default:
		break;
	}
	// The dialog is shown only once a job is queued. The GET_CARD or GET_RELATED_CARDS success or
	// failure handler dismisses it.
	if (job != null) {
	    SpiritApp.getSpirit().getJobManager().addJobInBackground(job);
	    loadingDialog.show();
	}
    }
}
