/*
 * Backs the SubscriptionParameters model with a Realm table holding three nullable string columns:
 * tagId, query and moduleId. The static table methods create that table or check an existing one.
 * The check yields a column-index object, which the constructor receives and which every getter
 * and setter uses to address the inherited row. The JSON and copy helpers each create a new
 * managed object and fill it through those setters. Equality and hashing are based on where the
 * row is stored, not on its values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.telrevik.hugo.android.realm.SubscriptionParameters;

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

/**
 * Overrides the model's accessors so that each read and write goes to the table row this proxy is
 * bound to, rather than to plain Java fields.
 */
public class SubscriptionParametersRealmProxy extends SubscriptionParameters
        implements RealmObjectProxy{

    /**
     * Resolves each field's column position once, so the accessors can index the row by number
     * instead of looking columns up by name.
     */
    static final class SubscriptionParametersColumnInfo extends ColumnInfo {

        public final long tagIdIndex;
        public final long queryIndex;
        public final long moduleIdIndex;

        SubscriptionParametersColumnInfo(String path, Table table) {
            // The capacity of 3 matches the three fields. Each index is kept both in its own final
            // field and in this map under the field name.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);

            this.tagIdIndex = getValidColumnIndex(path, table, "SubscriptionParameters", "tagId");
            indicesMap.put("tagId", this.tagIdIndex);
            this.queryIndex = getValidColumnIndex(path, table, "SubscriptionParameters", "query");
            indicesMap.put("query", this.queryIndex);
            this.moduleIdIndex = getValidColumnIndex(path, table, "SubscriptionParameters", "moduleId");
            indicesMap.put("moduleId", this.moduleIdIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column positions shared by all accessors. The proxy reads the right cells only if this info
     * was built from the table that holds its row.
     */
    private final SubscriptionParametersColumnInfo columnInfo;

    /**
     * Field names in the same order as the columns created by initTable. The list is wrapped
     * unmodifiable so callers of getFieldNames cannot alter the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("tagId");
        fieldNames.add("query");
        fieldNames.add("moduleId");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast requires the info object returned by validateTable for this class. Any other
     * ColumnInfo subtype throws ClassCastException here.
     */
    SubscriptionParametersRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (SubscriptionParametersColumnInfo) columnInfo;
    }


    @Override
    public String getTagId() {
        // The owning Realm is checked before the row is read, so a closed or invalid Realm fails
        // here rather than inside the table access.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.tagIdIndex);
    }

    @Override
    public void setTagId(String value) {
        realm.checkIfValid();
        // Null is written as an explicit null cell instead of being passed to setString. This
        // relies on the column being nullable, which initTable sets up and validateTable enforces.
        if (value == null) {
            row.setNull(columnInfo.tagIdIndex);
            return;
        }
        row.setString(columnInfo.tagIdIndex, (String) value);
    }

    @Override
    public String getQuery() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.queryIndex);
    }

    @Override
    public void setQuery(String value) {
        realm.checkIfValid();
        // Same null handling as setTagId, applied to the query column.
        if (value == null) {
            row.setNull(columnInfo.queryIndex);
            return;
        }
        row.setString(columnInfo.queryIndex, (String) value);
    }

    @Override
    public String getModuleId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.moduleIdIndex);
    }

    @Override
    public void setModuleId(String value) {
        realm.checkIfValid();
        // Same null handling as setTagId, applied to the moduleId column.
        if (value == null) {
            row.setNull(columnInfo.moduleIdIndex);
            return;
        }
        row.setString(columnInfo.moduleIdIndex, (String) value);
    }

    /**
     * Creates the table and its columns only when it does not yet exist. An existing table is
     * returned unchanged without checking its columns; validateTable does that check.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SubscriptionParameters")) {
            // When hasTable reports the table as absent, getTable is what creates it.
            Table table = transaction.getTable("class_SubscriptionParameters");
            // The final true argument makes the column nullable, which the setters' setNull path
            // needs.
            table.addColumn(ColumnType.STRING, "tagId", true);
            table.addColumn(ColumnType.STRING, "query", true);
            table.addColumn(ColumnType.STRING, "moduleId", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_SubscriptionParameters");
    }

    /**
     * Compares an existing table with the expected schema and stops with
     * RealmMigrationNeededException at the first mismatch. It checks, in order: the table is
     * present, the column count is exact, then for each field that it exists, is a string and is
     * nullable. On success it returns the column info used to build proxies.
     */
    public static SubscriptionParametersColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_SubscriptionParameters")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The SubscriptionParameters class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_SubscriptionParameters");
        // Exactly three columns are required, so an extra column fails here even when the three
        // expected ones are present.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // Maps column names to types for columns 0 to 2. This loop bound is only correct because
        // of the count check above.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // The indices are resolved before the per-field checks because the nullability checks
        // below look columns up by these indices.
        final SubscriptionParametersColumnInfo columnInfo = new SubscriptionParametersColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("tagId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'tagId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("tagId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'tagId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.tagIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'tagId' is required. Either set @Required to field 'tagId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("query")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'query' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("query") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'query' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.queryIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'query' is required. Either set @Required to field 'query' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("moduleId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'moduleId' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("moduleId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'moduleId' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.moduleIdIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'moduleId' is required. Either set @Required to field 'moduleId' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_SubscriptionParameters";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a new managed object, then sets only the keys the JSON contains. An absent key
     * leaves the new object's default, and an explicit JSON null stores null. For example,
     * {"tagId":"a","query":null} sets tagId to "a" and query to null, and leaves moduleId
     * untouched.
     */
    public static SubscriptionParameters createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        SubscriptionParameters obj = null;
        obj = realm.createObject(SubscriptionParameters.class);
        if (json.has("tagId")) {
            if (json.isNull("tagId")) {
                obj.setTagId(null);
            } else {
                // JSONObject.getString coerces non-string values, so a number such as 5 is stored
                // as the text "5".
                obj.setTagId((String) json.getString("tagId"));
            }
        }
        if (json.has("query")) {
            if (json.isNull("query")) {
                obj.setQuery(null);
            } else {
                obj.setQuery((String) json.getString("query"));
            }
        }
        if (json.has("moduleId")) {
            if (json.isNull("moduleId")) {
                obj.setModuleId(null);
            } else {
                obj.setModuleId((String) json.getString("moduleId"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream, matching keys by exact name. Values under unknown
     * keys are skipped so the reader stays aligned with the next name.
     */
    public static SubscriptionParameters createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        SubscriptionParameters obj = null;
        obj = realm.createObject(SubscriptionParameters.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("tagId")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must be consumed before the field is set; otherwise the next
                    // nextName call would find an unread value.
                    reader.skipValue();
                    obj.setTagId(null);
                } else {
                    // JsonReader.nextString also accepts numeric tokens and returns them as text.
                    obj.setTagId((String) reader.nextString());
                }
            } else if (name.equals("query")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setQuery(null);
                } else {
                    obj.setQuery((String) reader.nextString());
                }
            } else if (name.equals("moduleId")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setModuleId(null);
                } else {
                    obj.setModuleId((String) reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        // Consumes the closing brace and leaves the reader positioned just after this object.
        reader.endObject();
        return obj;
    }

    /**
     * An object that already belongs to a Realm with the same path is returned as is. Anything
     * else, including an unmanaged object whose realm is null, is copied into a new row.
     */
    public static SubscriptionParameters copyOrUpdate(Realm realm, SubscriptionParameters object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static SubscriptionParameters copy(Realm realm, SubscriptionParameters newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        // Registers the new managed copy in the cache, keyed by the source object, before its
        // fields are filled. The values are read through the source's getters, so a managed source
        // from another Realm is read from its own row.
        SubscriptionParameters realmObject = realm.createObject(SubscriptionParameters.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setTagId(newObject.getTagId());
        realmObject.setQuery(newObject.getQuery());
        realmObject.setModuleId(newObject.getModuleId());
        return realmObject;
    }

    @Override
    public String toString() {
        // Avoids calling the getters on an invalid object, where the validity check in each getter
        // would throw.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("SubscriptionParameters = [");
        stringBuilder.append("{tagId:");
        // Null fields print as the text null, e.g. SubscriptionParameters =
        // [{tagId:t1},{query:null},{moduleId:m}].
        stringBuilder.append(getTagId() != null ? getTagId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{query:");
        stringBuilder.append(getQuery() != null ? getQuery() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{moduleId:");
        stringBuilder.append(getModuleId() != null ? getModuleId() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash uses the Realm path, table name and row index, the same three things equals
        // compares, so equal proxies hash alike.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into 32 bits by XORing its two halves. For example, index 5
        // contributes 5, and index 2^32 contributes 1.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two proxies are equal when they point at the same row of the same table in the same
        // Realm file. Field contents are never compared, so two rows with identical values are
        // unequal.
        if (this == o) return true;
        // Because the classes must match exactly, a plain unmanaged SubscriptionParameters is
        // never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        SubscriptionParametersRealmProxy aSubscriptionParameters = (SubscriptionParametersRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aSubscriptionParameters.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, and a null on only one side
        // returns false.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aSubscriptionParameters.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aSubscriptionParameters.row.getIndex()) return false;

        return true;
    }

}
