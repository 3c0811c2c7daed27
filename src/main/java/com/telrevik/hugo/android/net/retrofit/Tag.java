/*
 * Declares Retrofit calls that page through tags, search tags with a posted query and page, and
 * list the information of one tag, all returning realm objects directly. TagSearchParams is the
 * only body type; its Gson adapter writes it and does not parse it.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface Tag {
	/**
	 * expectedPage is a primitive int, so the page parameter is sent on every call.
	 */
	@GET("/tags.json")
	List<com.telrevik.hugo.android.realm.Tag> getTags(@Query("page") int expectedPage);

	@POST("/tags/searches.json")
	List<com.telrevik.hugo.android.realm.Tag> searchTags(@Body TagSearchParams params);

	@GET("/tags/{id}/information.json")
	List<com.telrevik.hugo.android.realm.Information> getInformationListOfTag(@Path("id") String tagId);

	class TagSearchParams {
		private String query;
		private int page;

		public TagSearchParams(String query, int page) {
			this.query = query;
			this.page = page;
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

		public static class TypeAdapter extends com.google.gson.TypeAdapter<TagSearchParams> {
			@Override
			public void write(JsonWriter out, TagSearchParams value) throws IOException {
				// E.g. query "oil" and page 1 give {"query":"oil","page":1}; page is always
				// written, even when it is 0.
				out.beginObject();
				out.name("query").value(value.getQuery());
				out.name("page").value(value.getPage());
				out.endObject();
			}

			@Override
			public TagSearchParams read(JsonReader in) throws IOException {
				return null;
			}
		}
	}
}
