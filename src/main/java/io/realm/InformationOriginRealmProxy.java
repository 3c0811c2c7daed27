/*
 * Binds the InformationOrigin model to a Realm table named class_InformationOrigin with three
 * nullable string columns. Static methods create or check that table, and the column info
 * validateTable builds is handed to the constructor so accessors read and write the bound row by
 * cached column index. Other static methods build managed objects from a JSONObject, a JSON stream
 * or an unmanaged instance. Equality and hashing use realm path, table name and row index rather
 * than field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.telrevik.hugo.android.realm.InformationOrigin;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationOriginRealmProxy extends InformationOrigin implements RealmObjectProxy {

    /**
     * Resolves and holds each of the three column indices in a table, and registers the same
     * name-to-index pairs through setIndicesMap.
     */
    static final class InformationOriginColumnInfo extends ColumnInfo {

        public final long informationIdIndex;
        public final long originalWebsiteIndex;
        public final long originalWebsiteUrlIndex;

        InformationOriginColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);
            this.informationIdIndex = getValidColumnIndex(path, table, "InformationOrigin", "informationId");
            indicesMap.put("informationId", this.informationIdIndex);
            this.originalWebsiteIndex = getValidColumnIndex(path, table, "InformationOrigin", "originalWebsite");
            indicesMap.put("originalWebsite", this.originalWebsiteIndex);
            this.originalWebsiteUrlIndex = getValidColumnIndex(path, table, "InformationOrigin", "originalWebsiteUrl");
            indicesMap.put("originalWebsiteUrl", this.originalWebsiteUrlIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indices resolved by validateTable and handed to the constructor; every accessor reads
     * through them.
     */
    private final InformationOriginColumnInfo columnInfo;
    /**
     * The three model field names in column order, fixed at class load and returned read-only.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("informationId");
        fieldNames.add("originalWebsite");
        fieldNames.add("originalWebsiteUrl");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Casts whatever ColumnInfo it is given, so it must be the InformationOriginColumnInfo built
     * by validateTable.
     */
    InformationOriginRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (InformationOriginColumnInfo) columnInfo;
    }

    /**
     * Each getter first calls checkIfValid on the inherited realm, then reads the bound row at the
     * cached column index.
     */
    @Override
    public String getInformationId() {
        realm.checkIfValid();
        return row.getString(columnInfo.informationIdIndex);
    }

    /**
     * Setters check the realm the same way; a null value is written as a column null rather than
     * as a string, which the nullable columns allow.
     */
    @Override
    public void setInformationId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.informationIdIndex);
        } else {
            row.setString(columnInfo.informationIdIndex, value);
        }
    }

    @Override
    public String getOriginalWebsite() {
        realm.checkIfValid();
        return row.getString(columnInfo.originalWebsiteIndex);
    }

    @Override
    public void setOriginalWebsite(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.originalWebsiteIndex);
        } else {
            row.setString(columnInfo.originalWebsiteIndex, value);
        }
    }

    @Override
    public String getOriginalWebsiteUrl() {
        realm.checkIfValid();
        return row.getString(columnInfo.originalWebsiteUrlIndex);
    }

    @Override
    public void setOriginalWebsiteUrl(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.originalWebsiteUrlIndex);
        } else {
            row.setString(columnInfo.originalWebsiteUrlIndex, value);
        }
    }

    /**
     * Creates the table with three nullable string columns only when it is absent; an existing
     * table is returned unchanged without checking its columns, which is validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_InformationOrigin")) {
            Table table = transaction.getTable("class_InformationOrigin");
            table.addColumn(ColumnType.STRING, "informationId", true);
            table.addColumn(ColumnType.STRING, "originalWebsite", true);
            table.addColumn(ColumnType.STRING, "originalWebsiteUrl", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_InformationOrigin");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch: missing table, a column count
     * other than 3, or a field that is missing, not STRING or not nullable, checked in field
     * order.
     */
    public static InformationOriginColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_InformationOrigin")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The InformationOrigin class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_InformationOrigin");
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Maps the name of each of the three columns to its type, so fields are found by name
        // whatever their position.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Column indices are resolved here, before the per-field checks below.
        final InformationOriginColumnInfo columnInfo = new InformationOriginColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("informationId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'informationId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("informationId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'informationId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.informationIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'informationId' is required. Either set @Required to field 'informationId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("originalWebsite")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'originalWebsite' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("originalWebsite") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'originalWebsite' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.originalWebsiteIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'originalWebsite' is required. Either set @Required to field 'originalWebsite' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("originalWebsiteUrl")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'originalWebsiteUrl' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("originalWebsiteUrl") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'originalWebsiteUrl' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.originalWebsiteUrlIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'originalWebsiteUrl' is required. Either set @Required to field 'originalWebsiteUrl' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_InformationOrigin";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new managed object, then sets only the keys present in json: an absent key
     * leaves the field unset, and an explicit JSON null stores null.
     */
    public static InformationOrigin createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        InformationOrigin obj = realm.createObject(InformationOrigin.class);
        if (json.has("informationId")) {
            if (json.isNull("informationId")) {
                obj.setInformationId(null);
            } else {
                obj.setInformationId((String) json.getString("informationId"));
            }
        }
        if (json.has("originalWebsite")) {
            if (json.isNull("originalWebsite")) {
                obj.setOriginalWebsite(null);
            } else {
                obj.setOriginalWebsite((String) json.getString("originalWebsite"));
            }
        }
        if (json.has("originalWebsiteUrl")) {
            if (json.isNull("originalWebsiteUrl")) {
                obj.setOriginalWebsiteUrl(null);
            } else {
                obj.setOriginalWebsiteUrl((String) json.getString("originalWebsiteUrl"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object into a new managed object; a NULL token is consumed with skipValue
     * before storing null, and values under unknown names are skipped so the reader stays
     * positioned at the next name.
     */
    public static InformationOrigin createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        InformationOrigin obj = realm.createObject(InformationOrigin.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("informationId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setInformationId(null);
                } else {
                    obj.setInformationId((String) reader.nextString());
                }
            } else if (name.equals("originalWebsite")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setOriginalWebsite(null);
                } else {
                    obj.setOriginalWebsite((String) reader.nextString());
                }
            } else if (name.equals("originalWebsiteUrl")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setOriginalWebsiteUrl(null);
                } else {
                    obj.setOriginalWebsiteUrl((String) reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm with the same path is returned as is; anything else,
     * including one managed by another Realm, is copied field by field into this one.
     */
    public static InformationOrigin copyOrUpdate(Realm realm, InformationOrigin object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Records the new managed object in cache under the source object before copying the three
     * strings over.
     */
    public static InformationOrigin copy(Realm realm, InformationOrigin newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        InformationOrigin realmObject = realm.createObject(InformationOrigin.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setInformationId(newObject.getInformationId());
        realmObject.setOriginalWebsite(newObject.getOriginalWebsite());
        realmObject.setOriginalWebsiteUrl(newObject.getOriginalWebsiteUrl());
        return realmObject;
    }

    /**
     * An invalidated object prints as Invalid object; otherwise fields print in column order with
     * null shown as the word null, for example InformationOrigin =
     * [{informationId:a},{originalWebsite:null},{originalWebsiteUrl:u}].
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("InformationOrigin = [");
                stringBuilder.append("{informationId:");
                stringBuilder.append(getInformationId() != null ? getInformationId() : "null");
                stringBuilder.append("}");
                stringBuilder.append(",");
                stringBuilder.append("{originalWebsite:");
                stringBuilder.append(getOriginalWebsite() != null ? getOriginalWebsite() : "null");
                stringBuilder.append("}");
                stringBuilder.append(",");
                stringBuilder.append("{originalWebsiteUrl:");
                stringBuilder.append(getOriginalWebsiteUrl() != null ? getOriginalWebsiteUrl() : "null");
                stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines realm path, table name and row index with the 17 and 31 multiplier scheme, null
     * names counting as 0; the 64-bit row index is folded by xoring its high and low halves, so
     * row 5 contributes 5, and proxies equal under equals get equal hashes.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they are the same class and point at the same row index of the
     * same-named table in a Realm with the same path, even when they are different instances.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InformationOriginRealmProxy aInformationOrigin = (InformationOriginRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aInformationOrigin.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aInformationOrigin.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aInformationOrigin.row.getIndex()) return false;

        return true;
    }

}
