/*
 * Declares Retrofit calls that list, create, delete and reorder subscriptions, plus two body types
 * whose Gson adapters write the JSON and do not parse it. SortParams sends an ordered id list for
 * the PUT, whose reply is the subscription list. SubscribeParams wraps name, type and a
 * type-specific parameters object for the POST.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.telrevik.hugo.android.realm.SubscriptionParameters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface Subscription {

	@GET("/subcriptions.json")
	List<com.telrevik.hugo.android.realm.Subscription> getSubscriptions();

	@POST("/subcriptions.json")
	com.telrevik.hugo.android.realm.Subscription subscribe(@Body SubscribeParams subscribeParams);

	@DELETE("/subcriptions/{id}.json")
	Response deleteSubscription(@Path("id") String subscriptionId);

	/**
	 * The PUT sends the ids in the wanted order and the reply is parsed as the subscription list.
	 */
	@PUT("/subcriptions.json")
	List<com.telrevik.hugo.android.realm.Subscription> sortSubscriptions(@Body SortParams sortParams);

	class SortParams {
		private List<String> subscriptionIds;

		public SortParams(List<String> subscriptionIds) {
			this.subscriptionIds = subscriptionIds;
		}

		public List<String> getSubscriptionIds() {
			return subscriptionIds;
		}

		public void setSubscriptionIds(List<String> subscriptionIds) {
			this.subscriptionIds = subscriptionIds;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<SortParams> {
			@Override
			public void write(JsonWriter out, SortParams value) throws IOException {
				out.beginObject();
				// Writes ids in list order, e.g. ["7","3"] give {"subcription_ids":["7","3"]}; the
				// list must be non-null, since the loop iterates it without a check, unlike
				// FollowingsParams, which writes an empty array for null ids.
				out.name("subcription_ids");
				out.beginArray();
				for (String id : value.getSubscriptionIds()) {
					out.value(id);
				}
				out.endArray();
				out.endObject();
			}

			@Override
			public SortParams read(JsonReader in) throws IOException {
				return null;
			}
		}
	}

	public class SubscribeParams {
		private String name;
		private String type;
		private SubscriptionParameters parameters;

		public SubscribeParams(String name, String type, SubscriptionParameters parameters) {
			this.name = name;
			this.type = type;
			this.parameters = parameters;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public SubscriptionParameters getParameters() {
			return parameters;
		}

		public void setParameters(SubscriptionParameters parameters) {
			this.parameters = parameters;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<SubscribeParams> {
			@Override
			public void write(JsonWriter out, SubscribeParams value) throws IOException {
				// Nests everything under "subscription" and fills "parameters" by type, e.g. type
				// "search" with query "gold" gives
				// {"subscription":{"name":...,"type":"search","parameters":{"query":"gold"}}};
				// type "tag" writes id from getTagId and "module" writes module_id.
				out.beginObject();
				out.name("subscription");
				out.beginObject();
				out.name("name").value(value.getName());
				out.name("type").value(value.getType());
				out.name("parameters");
				out.beginObject();
				// Any other type, null included, leaves parameters as an empty object; for the
				// three named types, parameters must be non-null, as getParameters() is
				// dereferenced without a check.
				if ("tag".equals(value.getType())) {
					out.name("id").value(value.getParameters().getTagId());
				} else if ("search".equals(value.getType())) {
					out.name("query").value(value.getParameters().getQuery());
				} else if ("module".equals(value.getType())) {
					out.name("module_id").value(value.getParameters().getModuleId());
				}
				out.endObject();
				out.endObject();
				out.endObject();
			}

			@Override
			public SubscribeParams read(JsonReader in) throws IOException {
				return null;
			}
		}
	}
}
