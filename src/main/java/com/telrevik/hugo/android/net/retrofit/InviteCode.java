/*
 * Declares the single Retrofit call that posts an invitation code together with a uuid, and its
 * body type, whose Gson adapter writes the JSON and does not parse it.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

public interface InviteCode {
	@POST("/invitations/bindings.json")
	Response bindInvitationCode(@Body Params params);

	public static class Params {
		String code;
		String uuid;

		public Params(String code, String uuid) {
			this.code = code;
			this.uuid = uuid;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<Params> {

			@Override
			public void write(JsonWriter out, Params value) throws IOException {
				// Writes a flat object in this order, e.g. {"code":"X1","uuid":"u"}.
				out.beginObject();
				out.name("code").value(value.code);
				out.name("uuid").value(value.uuid);
				out.endObject();
			}

			@Override
			public Params read(JsonReader in) throws IOException {
				return null;
			}
		}
	}
}
