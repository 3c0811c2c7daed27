/*
 * Declares Retrofit calls for a greeting text and for posts about SMS codes, PDF views and report
 * previews, plus their body types. BonjourRet is the only type read from JSON; its adapter pulls
 * data.text and otherwise keeps the built-in default. The three body types each write a flat
 * object through their adapter, and SmsParams leaves out event when it is empty.
 */
package com.telrevik.hugo.android.net.retrofit;

import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface Misc {
	@GET("/bonjour.json")
	BonjourRet getBonjour();

	@POST("/sms.json")
	Response getSmsCode(@Body SmsParams smsParams);

	@POST("/games/pdf_view.json")
	Response pdfAccessStats(@Body PdfAccessParams params);

	@POST("/games/preview_next_report.json")
	Response subscribeToDataReports(@Body DataReportsSubscriptionParams params);

	public static class BonjourRet {
		/**
		 * Default text that stays in place unless read finds a "text" member first inside "data".
		 */
		public String bonjour = "你的财经资讯应用，我们承包了";

		public static class TypeAdapter extends com.google.gson.TypeAdapter<BonjourRet> {
			@Override
			public void write(JsonWriter out, BonjourRet value) throws IOException {
			}

			/**
			 * Reads only the first member of the outer object and, if it is "data", only the first
			 * member inside it, then calls endObject; so each level must hold exactly one member,
			 * e.g. {"data":{"text":"hi"}} sets bonjour to "hi", while
			 * {"data":{"id":1,"text":"hi"}} skips id and then fails at endObject.
			 */
			@Override
			public BonjourRet read(JsonReader in) throws IOException {
				BonjourRet ret = new BonjourRet();
				in.beginObject();
				switch (in.nextName()) {
					case "data":
						in.beginObject();
						switch (in.nextName()) {
							case "text":
								ret.bonjour = in.nextString();
								break;
							default:
								in.skipValue();
								break;
						}
						in.endObject();
						break;
					default:
						in.skipValue();
						break;
				}
				in.endObject();
				return ret;
			}
		}
	}

	public static class SmsParams {
		public String telephone;
		public String event;

		public SmsParams(String telephone) {
			this(telephone, null);
		}

		public SmsParams(String telephone, String event) {
			this.telephone = telephone;
			this.event = event;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<SmsParams> {

			@Override
			public void write(JsonWriter out, SmsParams value) throws IOException {
				out.beginObject();
				out.name("telephone").value(value.telephone);
				// TextUtils.isEmpty treats null and "" alike, so both the one-argument
				// constructor's null event and an empty event omit the key, giving e.g.
				// {"telephone":"123"}.
				if (!TextUtils.isEmpty(value.event)) {
					out.name("event").value(value.event);
				}
				out.endObject();
			}

			@Override
			public SmsParams read(JsonReader in) throws IOException {
				return null;
			}
		}
	}

	public class PdfAccessParams {
		public String id;

		public PdfAccessParams(String pdfId) {
			id = pdfId;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<PdfAccessParams> {

			@Override
			public void write(JsonWriter out, PdfAccessParams value) throws IOException {
				// Writes {"id":...} with the id given to the constructor.
				out.beginObject();
				out.name("id").value(value.id);
				out.endObject();
			}

			@Override
			public PdfAccessParams read(JsonReader in) throws IOException {
				return null;
			}
		}
	}

	public class DataReportsSubscriptionParams {
		public String email;

		public DataReportsSubscriptionParams(String email) {
			this.email = email;
		}

		public static class TypeAdapter extends com.google.gson.TypeAdapter<DataReportsSubscriptionParams> {
			@Override
			public void write(JsonWriter out, DataReportsSubscriptionParams value) throws IOException {
				out.beginObject();
				out.name("email").value(value.email);
				out.endObject();
			}

			@Override
			public DataReportsSubscriptionParams read(JsonReader in) throws IOException {
				return null;
			}
		}
	}
}
