/*
 * Declares the Retrofit interface for cards, followings, information lists, topics, banners,
 * recommendations and search, together with the holder types its calls send or return. Each holder
 * has a nested Gson TypeAdapter whose read walks one JSON object member by member. It skips
 * members whose value is null or whose name it does not know, and hands the value under "data" to
 * the ListTypeAdapter or TypeAdapter of the matching realm class. Only FollowingsParams and
 * SearchInformationParams also write JSON, and both serve as request body and as reply holder for
 * their calls.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.telrevik.hugo.android.net.DELETE;
import com.telrevik.hugo.android.realm.Banner;
import com.telrevik.hugo.android.realm.InformationParagraph;
import com.telrevik.hugo.android.realm.Topic;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Methods return their result directly and take no Callback, so under Retrofit 1 each call blocks
 * the calling thread until the reply is converted; methods returning Response hand back the raw
 * reply without a converted body.
 */
public interface Information {
	@GET("/paragraphs/{id}.json")
	GetCardRet getCard(@Path("id") String id);

	@GET("/paragraphs/{id}/related_paragraphs.json")
	GetRelatedCardsRet getRelatedCards(@Path("id") String id);

	/**
	 * The three followings calls use the same path; the overloads differ only in adding a "from"
	 * or an "upto" query parameter, and each reply is read into FollowingsParams.
	 */
	@GET("/followings.json")
	FollowingsParams getFollowedInformationList();

	@GET("/followings.json")
	FollowingsParams getFollowedInformationList(@Query("from") String from);

	@GET("/followings.json")
	FollowingsParams getFollowedInformationListUpto(@Query("upto") String upto);

	@POST("/information/{id}/followings")
	Response followInformation(@Path("id") String id);

	/**
	 * DELETE here is the annotation from the app's own net package rather than retrofit.http, and
	 * the request carries a body, which FollowingsParams.TypeAdapter writes as {"ids":[...]}.
	 */
	@DELETE("/followings.json")
	Response unfollowInformations(@Body FollowingsParams followingsToRemove);

	@GET("/information/hotest.json")
	GetInformationListRet getHotInformationList();

	/**
	 * Same path as the next two overloads, which add "from" or "upto" beside channel_id.
	 */
	@GET("/information.json")
	GetInformationListRet getInformationList(@Query("channel_id") String channelId);

	@GET("/information.json")
	GetInformationListRet getInformationList(@Query("from") String from, @Query("channel_id") String channelId);

	@GET("/information.json")
	GetInformationListRet getInformationListUpto(@Query("upto") String upto, @Query("channel_id") String channelId);

	@GET("/information/daily.json")
	GetInformationListRet getDailyInformationList(@Query("channel_id") String channelId, @Query("type") String type, @Query("date") String date);

	@GET("/topics/{id}.json")
	GetInformationListRet getTopicList(@Path("id") String topicId);

	@GET("/topics.json")
	GetTopicsParams getTopics(@Query("topic_name") String topicName);

	@GET("/blocks.json")
	GetInformationListRet getLatestEditorPickList();

	/**
	 * This overload sends both from and upto; the next one sends only upto with the channel.
	 */
	@GET("/information/history.json")
	GetInformationListRet getHistoryEditorPickList(@Query("channel_id") String channelId, @Query("from") String from, @Query("upto") String upto);

	@GET("/information/history.json")
	GetInformationListRet getHistoryEditorPickList(@Query("channel_id") String channelId, @Query("upto") String upto);

	@GET("/information/{id}.json")
	com.telrevik.hugo.android.realm.Information getInformation(@Path("id") String id);

	@GET("/information/recommendations.json")
	GetInformationListRet getRecommendations(@Query("uuid") String uuid);

	/**
	 * page and per are primitive ints, so both query parameters are sent on every call.
	 */
	@GET("/information/{id}/recommendations.json")
	GetInformationRecommendationsParams getInformationRecommendations(@Path("id") String id, @Query("page") int page, @Query("per") int per);

	@GET("/information/{id}/structured.json")
	com.telrevik.hugo.android.realm.Information getStructuredCardInformation(@Path("id") String id);

	@GET("/banners.json")
	GetBannersParams getBanners();
	
	/**
	 * SearchInformationParams is both body and reply type: its adapter writes query and page, and
	 * reads current_page, total_pages and data into a fresh instance.
	 */
	@POST("/information/searches.json")
	SearchInformationParams searchInformations(@Body SearchInformationParams searchInformationParams);

	@POST("/paragraphs/{id}/shield")
	Response shieldParagraph(@Path("id") String paragraphId);

	/**
	 * Holds the ids sent when unfollowing, and separately the paging values and list parsed from a
	 * followings reply; the adapter never reads ids and never writes the reply fields.
	 */
	public static class FollowingsParams {
		private float latest;

		private float earliest;

		private int count;

		private List<com.telrevik.hugo.android.realm.Information> followingsList;

		private List<String> ids;

		public FollowingsParams() {
		}

		/**
		 * Used to build the unfollow body, where ids becomes the "ids" array.
		 */
		public FollowingsParams(List<String> ids) {
			this.ids = ids;
		}

		public float getLatest() {
			return latest;
		}

		public void setLatest(float latest) {
			this.latest = latest;
		}

		public float getEarliest() {
			return earliest;
		}

		public void setEarliest(float earliest) {
			this.earliest = earliest;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public List<com.telrevik.hugo.android.realm.Information> getFollowingsList() {
			return followingsList;
		}

		public void setFollowingsList(List<com.telrevik.hugo.android.realm.Information> followingsList) {
			this.followingsList = followingsList;
		}


		public static class TypeAdapter extends com.google.gson.TypeAdapter<FollowingsParams> {
			/**
			 * Always writes the "ids" key: ids ["a","b"] give {"ids":["a","b"]}, and a null ids
			 * list gives {"ids":[]}.
			 */
			@Override
			public void write(JsonWriter out, FollowingsParams value) throws IOException {
				out.beginObject();
				out.name("ids");
				out.beginArray();
				if (value.ids != null) {
					for (String id : value.ids) {
						out.value(id);
					}
				}
				out.endArray();
				out.endObject();
			}

			/**
			 * Builds a new instance, leaving every member that is absent, null or unknown at its
			 * default of 0 or null.
			 */
			@Override
			public FollowingsParams read(JsonReader in) throws IOException {
				FollowingsParams ret = new FollowingsParams();
				in.beginObject();
				while (in.hasNext()) {
					String name = in.nextName();
					// A JSON null is consumed and skipped here because nextDouble and nextInt
					// expect a real value; e.g. {"count":null} leaves count at 0.
					if (in.peek() == JsonToken.NULL) {
						in.skipValue();
						continue;
					}

					switch (name) {
						case "latest":
							// The double read here is narrowed to float, which keeps about seven
							// significant digits; GetInformationListRet keeps the same members as
							// double.
							ret.setLatest((float) in.nextDouble());
							break;

						case "earliest":
							ret.setEarliest((float) in.nextDouble());
							break;

						case "count":
							ret.setCount(in.nextInt());
							break;

						// The reply's "data" array becomes followingsList, parsed by the realm
						// Information list adapter, which must consume the whole value so hasNext
						// then sees the next member name.
						case "data":
							ret.setFollowingsList(new com.telrevik.hugo.android.realm.Information.ListTypeAdapter().read(in));
							break;

						// Unknown members are skipped whole so the loop stays aligned on member
						// names.
						default:
							in.skipValue();
							break;
					}
				}
				in.endObject();
				return ret;
			}
		}
	}

	/**
	 * A class declared inside an interface is implicitly public and static, so the static
	 * TypeAdapter below can create it with a plain new.
	 */
	public class GetInformationListRet {
		private double latest;

		private double earliest;

		private int count;

		private List<com.telrevik.hugo.android.realm.Information> data;

		public double getLatest() {
			return latest;
		}

		public void setLatest(double latest) {
			this.latest = latest;
		}

		public double getEarliest() {
			return earliest;
		}

		public void setEarliest(double earliest) {
			this.earliest = earliest;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public List<com.telrevik.hugo.android.realm.Information> getData() {
			return data;
		}

		public void setData(List<com.telrevik.hugo.android.realm.Information> data) {
			this.data = data;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<GetInformationListRet> {
			@Override
			public void write(JsonWriter out, GetInformationListRet value) throws IOException {
			}

			/**
			 * Same member-by-member pattern as FollowingsParams.TypeAdapter.read, but latest and
			 * earliest stay double and the list goes to data.
			 */
			@Override
			public GetInformationListRet read(JsonReader in) throws IOException {
				GetInformationListRet ret = new GetInformationListRet();
				in.beginObject();
				while (in.hasNext()) {
					String name = in.nextName();
					if (in.peek() == JsonToken.NULL) {
						in.skipValue();
						continue;
					}

					switch (name) {
						case "latest":
							ret.setLatest(in.nextDouble());
							break;

						case "earliest":
							ret.setEarliest(in.nextDouble());
							break;

						case "count":
							ret.setCount(in.nextInt());
							break;

						case "data":
							ret.setData(new com.telrevik.hugo.android.realm.Information.ListTypeAdapter().read(in));
							break;

						default:
							in.skipValue();
							break;
					}
				}
				in.endObject();
				return ret;
			}
		}
	}

	/**
	 * Paged reply of recommendations; current_page and total_pages come from the reply and stay 0
	 * when absent or null.
	 */
	public class GetInformationRecommendationsParams {
		private int currentPage;

		private int totalPages;

		private List<com.telrevik.hugo.android.realm.Information> data;

		public int getCurrentPage() {
			return currentPage;
		}

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}

		public List<com.telrevik.hugo.android.realm.Information> getData() {
			return data;
		}

		public void setData(List<com.telrevik.hugo.android.realm.Information> data) {
			this.data = data;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<GetInformationRecommendationsParams> {
			@Override
			public void write(JsonWriter out, GetInformationRecommendationsParams value) throws IOException {

			}

			@Override
			public GetInformationRecommendationsParams read(JsonReader in) throws IOException {
				GetInformationRecommendationsParams ret = new GetInformationRecommendationsParams();
				in.beginObject();
				while (in.hasNext()) {
					String name = in.nextName();
					if (in.peek() == JsonToken.NULL) {
						in.skipValue();
						continue;
					}
					switch (name) {
						case "current_page":
							ret.setCurrentPage(in.nextInt());
							break;
						case "total_pages":
							ret.setTotalPages(in.nextInt());
							break;
						case "data":
							ret.setData(new com.telrevik.hugo.android.realm.Information.ListTypeAdapter().read(in));
							break;
						default:
							in.skipValue();
							break;
					}
				}
				in.endObject();
				return ret;
			}
		}
	}

	/**
	 * Wraps the single paragraph found under "data"; any other member is skipped, and data stays
	 * null if "data" is missing or null.
	 */
	public class GetCardRet {

		private InformationParagraph data;

		public InformationParagraph getData() {
			return data;
		}

		public void setData(InformationParagraph data) {
			this.data = data;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<GetCardRet> {
			@Override
			public void write(JsonWriter out, GetCardRet value) throws IOException {
			}

			@Override
			public GetCardRet read(JsonReader in) throws IOException {
				GetCardRet ret = new GetCardRet();
				in.beginObject();
				while (in.hasNext()) {
					String name = in.nextName();
					if (in.peek() == JsonToken.NULL) {
						in.skipValue();
						continue;
					}
					switch (name) {
						case "data":
							ret.setData(new InformationParagraph.TypeAdapter().read(in));
							break;
						default:
							in.skipValue();
							break;
					}
				}
				in.endObject();
				return ret;
			}
		}
	}

	/**
	 * List form of GetCardRet for related cards, parsed with InformationParagraph.ListTypeAdapter.
	 */
	public class GetRelatedCardsRet {

		private List<InformationParagraph> data;

		public List<InformationParagraph> getData() {
			return data;
		}

		public void setData(List<InformationParagraph> data) {
			this.data = data;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<GetRelatedCardsRet> {
			@Override
			public void write(JsonWriter out, GetRelatedCardsRet value) throws IOException {
			}

			@Override
			public GetRelatedCardsRet read(JsonReader in) throws IOException {
				GetRelatedCardsRet ret = new GetRelatedCardsRet();
				in.beginObject();
				while (in.hasNext()) {
					String name = in.nextName();
					if (in.peek() == JsonToken.NULL) {
						in.skipValue();
						continue;
					}
					switch (name) {
						case "data":
							ret.setData(new InformationParagraph.ListTypeAdapter().read(in));
							break;
						default:
							in.skipValue();
							break;
					}
				}
				in.endObject();
				return ret;
			}
		}
	}

	/**
	 * Only data is filled by read; topicName set through the constructor stays out of the parsed
	 * JSON, and getTopics passes the name as a query parameter instead.
	 */
	public static class GetTopicsParams {
		public String topicName;

		public List<Topic> data;

		public GetTopicsParams() {
		}

		public GetTopicsParams(String topicName) {
			this.topicName = topicName;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<GetTopicsParams> {
			@Override
			public void write(JsonWriter out, GetTopicsParams value) throws IOException {

			}

			@Override
			public GetTopicsParams read(JsonReader in) throws IOException {
				GetTopicsParams ret = new GetTopicsParams();
				in.beginObject();
				while (in.hasNext()) {
					String name = in.nextName();
					if (in.peek() == JsonToken.NULL) {
						in.skipValue();
						continue;
					}

					switch (name) {
						case "data":
							ret.data = new Topic.ListTypeAdapter().read(in);
							break;
						default:
							in.skipValue();
							break;
					}
				}
				in.endObject();
				return ret;
			}
		}
	}

	/**
	 * Reply holder whose only member is the banner list under "data".
	 */
	public static class GetBannersParams {
		public List<Banner> data;

		public static class TypeAdapter extends com.google.gson.TypeAdapter<GetBannersParams> {
			@Override
			public void write(JsonWriter out, GetBannersParams value) throws IOException {
			}

			@Override
			public GetBannersParams read(JsonReader in) throws IOException {
				GetBannersParams ret = new GetBannersParams();
				in.beginObject();
				while (in.hasNext()) {
					String name = in.nextName();
					if (in.peek() == JsonToken.NULL) {
						in.skipValue();
						continue;
					}
					switch (name) {
						case "data":
							ret.data = new Banner.ListTypeAdapter().read(in);
							break;
						default:
							in.skipValue();
							break;
					}
				}
				in.endObject();
				return ret;
			}
		}
	}

	/**
	 * page and query are the request side and are written; currentPage, totalPages and data are
	 * the reply side and are read; neither side touches the other's fields.
	 */
	public static class SearchInformationParams {
		private int page;
		private String query;

		private int currentPage;
		private int totalPages;
		private List<com.telrevik.hugo.android.realm.Information> data;

		public SearchInformationParams() {
		}

		public SearchInformationParams(String query, int page) {
			this.query = query;
			this.page = page;
		}

		public int getTotalPages() {
			return totalPages;
		}

		public void setTotalPages(int totalPages) {
			this.totalPages = totalPages;
		}

		public int getCurrentPage() {
			return currentPage;
		}

		public void setCurrentPage(int currentPage) {
			this.currentPage = currentPage;
		}

		public List<com.telrevik.hugo.android.realm.Information> getData() {
			return data;
		}

		public void setData(List<com.telrevik.hugo.android.realm.Information> data) {
			this.data = data;
		}

		public String getQuery() {
			return query;
		}

		public void setQuery(String query) {
			this.query = query;
		}

		public int getPage() {
			return page;
		}

		public void setPage(int page) {
			this.page = page;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<SearchInformationParams> {
			@Override
			public void write(JsonWriter out, SearchInformationParams value) throws IOException {
				// E.g. query "gold" and page 2 give {"query":"gold","page":2}; currentPage,
				// totalPages and data are not sent.
				out.beginObject();
				out.name("query").value(value.getQuery());
				out.name("page").value(value.getPage());
				out.endObject();
			}

			@Override
			public SearchInformationParams read(JsonReader in) throws IOException {
				SearchInformationParams ret = new SearchInformationParams();
				in.beginObject();
				while (in.hasNext()) {
					String name = in.nextName();
					if (in.peek() == JsonToken.NULL) {
						in.skipValue();
						continue;
					}

					switch (name) {
						case "current_page":
							ret.setCurrentPage(in.nextInt());
							break;
						case "total_pages":
							ret.setTotalPages(in.nextInt());
							break;
						case "data":
							ret.setData(new com.telrevik.hugo.android.realm.Information.ListTypeAdapter().read(in));
							break;
						default:
							in.skipValue();
							break;
					}
				}
				in.endObject();
				return ret;
			}
		}

	}
}
