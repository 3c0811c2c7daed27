/*
 * Declares Retrofit endpoints that POST article read records, either one record under its
 * information id or a whole batch, each returning the raw Response. ReadRecords wraps the batch
 * list, and its TypeAdapter defines the body's JSON shape.
 */
package com.telrevik.hugo.android.net.retrofit;

import com.telrevik.hugo.android.SpiritApp;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 读取记录
 */
public interface ReadRecord {


    /**
     * The {id} segment of the path is filled from informationId.
     */
    @POST("/information/{id}/read_records.json")
    Response uploadReadRecord(@Path("id") String informationId, @Body com.telrevik.hugo.android.realm.ReadRecord records);

    @POST("/read_records.json")
    Response uploadAllReadRecords(@Body ReadRecords records);

    class ReadRecords {

        private List<com.telrevik.hugo.android.realm.ReadRecord> readRecords;

        public ReadRecords(List<com.telrevik.hugo.android.realm.ReadRecord> readRecords) {
            this.readRecords = readRecords;
        }

        public List<com.telrevik.hugo.android.realm.ReadRecord> getReadRecords() {
            return readRecords;
        }

        public void setReadRecords(List<com.telrevik.hugo.android.realm.ReadRecord> readRecords) {
            this.readRecords = readRecords;
        }

        /**
         * Write-only, since read returns null. write emits {"batch": [...], "uuid": ...}, with
         * each entry written by the realm ReadRecord.TypeAdapter so entries share its
         * single-record shape. The uuid comes from SpiritApp.uuid and follows the array.
         */
        public static class TypeAdapter extends com.google.gson.TypeAdapter<ReadRecords> {

            @Override
            public ReadRecords read(JsonReader reader) throws IOException {
                return null;
            }

            @Override
            public void write(JsonWriter writer, ReadRecords value) throws IOException {

                writer.beginObject();
                writer.name("batch");
                writer.beginArray();
                for (com.telrevik.hugo.android.realm.ReadRecord r : value.getReadRecords()) {
                    new com.telrevik.hugo.android.realm.ReadRecord.TypeAdapter().write(writer, r);
                }
                writer.endArray();
                writer.name("uuid").value(SpiritApp.uuid.toString());
                writer.endObject();
            }
        }
    }
}
