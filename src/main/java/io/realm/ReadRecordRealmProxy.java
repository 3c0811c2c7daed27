/*
 * Backs the ReadRecord model with a row in the "class_ReadRecord" table, so each getter and setter
 * forwards to the row at a column position held in a static field. initTable creates that table
 * with six columns, creating the linked GeoPoint table first if it is missing. validateTable
 * checks an existing schema and fills in the static column positions, so it has to run before any
 * accessor reads a column. The JSON and copy helpers build or update managed records from a
 * JSONObject, a JsonReader or a standalone ReadRecord, hand the location link to
 * GeoPointRealmProxy, and share a cache map so one source object maps to one managed object.
 * Equality and hashing go by realm path, table name and row index, not by field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.telrevik.hugo.android.realm.GeoPoint;
import com.telrevik.hugo.android.realm.ReadRecord;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnType;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;
import io.realm.internal.android.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ReadRecord so it can be used wherever a ReadRecord is expected. The realm and row fields
 * it reaches through ReadRecord tie each instance to a single table row.
 */
@SuppressWarnings("all")
public class ReadRecordRealmProxy extends ReadRecord implements RealmObjectProxy {

    /**
     * Column positions assigned by validateTable. Until that runs they hold Java's default 0, so
     * every accessor would address column 0.
     */
    private static long INDEX_INFORMATIONID;
    private static long INDEX_READDATETIME;
    private static long INDEX_STAYTIME;
    private static long INDEX_STAYTIMEPERWORD;
    private static long INDEX_SCROLLPERCENTAGE;
    private static long INDEX_LOCATIONOFREAD;
    /**
     * Field names in declared order. validateTable walks this list to confirm that each column
     * exists, and it is unmodifiable so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("informationId");
        fieldNames.add("readDateTime");
        fieldNames.add("stayTime");
        fieldNames.add("stayTimePerWord");
        fieldNames.add("scrollPercentage");
        fieldNames.add("locationOfRead");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Name-to-position map rebuilt on each validateTable call. It is null before the first call,
     * and getColumnIndices returns it as is.
     */
    private static Map<String, Long> columnIndices;

    @Override
    public String getInformationId() {
        // Each of these accessors first asks the owning realm to check itself, then reads or
        // writes the row at the cached column position.
        realm.checkIfValid();
        return row.getString(INDEX_INFORMATIONID);
    }

    @Override
    public void setInformationId(String value) {
        realm.checkIfValid();
        row.setString(INDEX_INFORMATIONID, value);
    }

    @Override
    public Date getReadDateTime() {
        realm.checkIfValid();
        return row.getDate(INDEX_READDATETIME);
    }

    @Override
    public void setReadDateTime(Date value) {
        realm.checkIfValid();
        row.setDate(INDEX_READDATETIME, value);
    }

    @Override
    public int getStayTime() {
        realm.checkIfValid();
        // The column holds a long, and narrowing it keeps only the low 32 bits. For example, a
        // stored 4294967297 reads back as 1.
        return (int) row.getLong(INDEX_STAYTIME);
    }

    @Override
    public void setStayTime(int value) {
        realm.checkIfValid();
        // An int widens to long without loss, so any int round-trips exactly.
        row.setLong(INDEX_STAYTIME, value);
    }

    @Override
    public float getStayTimePerWord() {
        realm.checkIfValid();
        return row.getFloat(INDEX_STAYTIMEPERWORD);
    }

    @Override
    public void setStayTimePerWord(float value) {
        realm.checkIfValid();
        row.setFloat(INDEX_STAYTIMEPERWORD, value);
    }

    @Override
    public float getScrollPercentage() {
        realm.checkIfValid();
        return row.getFloat(INDEX_SCROLLPERCENTAGE);
    }

    @Override
    public void setScrollPercentage(float value) {
        realm.checkIfValid();
        row.setFloat(INDEX_SCROLLPERCENTAGE, value);
    }

    @Override
    public GeoPoint getLocationOfRead() {
        // A null link is reported as null. Otherwise the stored target row index is turned into a
        // GeoPoint through the realm.
        if (row.isNullLink(INDEX_LOCATIONOFREAD)) {
            return null;
        }
        return realm.get(GeoPoint.class, row.getLink(INDEX_LOCATIONOFREAD));
    }

    @Override
    public void setLocationOfRead(GeoPoint value) {
        if (value == null) {
            row.nullifyLink(INDEX_LOCATIONOFREAD);
            return;
        }
        // Only the target's row index is stored, so value needs a row, which means it must be a
        // managed GeoPoint. For this reason copy and update pass in the result of
        // GeoPointRealmProxy.copyOrUpdate.
        row.setLink(INDEX_LOCATIONOFREAD, value.row.getIndex());
    }

    /**
     * Creates and sets up the table only when it is absent. An existing table is returned without
     * any column checks, which are left to validateTable. On a new table the order of addColumn
     * calls fixes the positions 0 to 5.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        if (!transaction.hasTable("class_ReadRecord")) {
            table = transaction.getTable("class_ReadRecord");
            table.addColumn(ColumnType.STRING, "informationId");
            table.addColumn(ColumnType.DATE, "readDateTime");
            table.addColumn(ColumnType.INTEGER, "stayTime");
            table.addColumn(ColumnType.FLOAT, "stayTimePerWord");
            table.addColumn(ColumnType.FLOAT, "scrollPercentage");
            // The link column needs its target table to exist already, so the GeoPoint table is
            // created first when it is missing.
            if (!transaction.hasTable("class_GeoPoint")) {
                GeoPointRealmProxy.initTable(transaction);
            }
            table.addColumnLink(ColumnType.LINK, "locationOfRead", transaction.getTable("class_GeoPoint"));
            // informationId gets a search index and becomes the primary key. validateTable rejects
            // a table that lacks either one.
            table.addSearchIndex(table.getColumnIndex("informationId"));
            table.setPrimaryKey("informationId");
            return table;
        }
        return transaction.getTable("class_ReadRecord");
    }

    /**
     * Throws RealmMigrationNeededException at the first mismatch: a missing table, a column count
     * other than 6, a missing field or wrong type, no primary key or index on informationId, or a
     * location link whose target schema differs from the GeoPoint table. On success it also caches
     * every column position.
     */
    public static void validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_ReadRecord")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The ReadRecord class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_ReadRecord");
        // The count must be exactly six, so one extra column fails here even when all six expected
        // columns exist.
        if (table.getColumnCount() != 6) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 6 but was " + table.getColumnCount());
        }
        Map<String, ColumnType> columnTypes = new HashMap<String, ColumnType>();
        // The fixed bound of 6 matches the count that was just checked, so each loop step names a
        // real column.
        for (long i = 0; i < 6; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        columnIndices = new HashMap<String, Long>();
        for (String fieldName : getFieldNames()) {
            long index = table.getColumnIndex(fieldName);
            // getColumnIndex returns -1 for a name the table does not have.
            if (index == -1) {
                throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + fieldName + "' not found for type ReadRecord");
            }
            columnIndices.put(fieldName, index);
        }

        // The positions are stored before the type checks below, so if a later check throws, the
        // static fields already point into this table.
        INDEX_INFORMATIONID = table.getColumnIndex("informationId");
        INDEX_READDATETIME = table.getColumnIndex("readDateTime");
        INDEX_STAYTIME = table.getColumnIndex("stayTime");
        INDEX_STAYTIMEPERWORD = table.getColumnIndex("stayTimePerWord");
        INDEX_SCROLLPERCENTAGE = table.getColumnIndex("scrollPercentage");
        INDEX_LOCATIONOFREAD = table.getColumnIndex("locationOfRead");

        if (!columnTypes.containsKey("informationId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'informationId'");
        }
        if (columnTypes.get("informationId") != ColumnType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'informationId'");
        }
        // The primary key has to be the informationId column itself, compared by column position.
        if (table.getPrimaryKey() != table.getColumnIndex("informationId")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'informationId'");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("informationId"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'informationId'");
        }
        if (!columnTypes.containsKey("readDateTime")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'readDateTime'");
        }
        if (columnTypes.get("readDateTime") != ColumnType.DATE) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Date' for field 'readDateTime'");
        }
        if (!columnTypes.containsKey("stayTime")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stayTime'");
        }
        if (columnTypes.get("stayTime") != ColumnType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'stayTime'");
        }
        if (!columnTypes.containsKey("stayTimePerWord")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'stayTimePerWord'");
        }
        if (columnTypes.get("stayTimePerWord") != ColumnType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'stayTimePerWord'");
        }
        if (!columnTypes.containsKey("scrollPercentage")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'scrollPercentage'");
        }
        if (columnTypes.get("scrollPercentage") != ColumnType.FLOAT) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'float' for field 'scrollPercentage'");
        }
        if (!columnTypes.containsKey("locationOfRead")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'locationOfRead'");
        }
        if (columnTypes.get("locationOfRead") != ColumnType.LINK) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'GeoPoint' for field 'locationOfRead'");
        }
        if (!transaction.hasTable("class_GeoPoint")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_GeoPoint' for field 'locationOfRead'");
        }
        Table table_3 = transaction.getTable("class_GeoPoint");
        // Compares the link column's actual target with the current GeoPoint table by schema. The
        // message names the link target first and the GeoPoint table second.
        if (!table.getLinkTarget(INDEX_LOCATIONOFREAD).hasSameSchema(table_3)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmObject for field 'locationOfRead': '" + table.getLinkTarget(INDEX_LOCATIONOFREAD).getName() + "' expected - was '" + table_3.getName() + "'");
        }
    }

    public static String getTableName() {
        return "class_ReadRecord";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Returns null until validateTable has run once.
     */
    public static Map<String, Long> getColumnIndices() {
        return columnIndices;
    }

    /**
     * When update is true and informationId is non-null, a row with that key is reused; otherwise
     * a new object is created. After that, each field present in the JSON is written, and fields
     * the JSON leaves out keep their current values.
     */
    public static ReadRecord createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
            throws JSONException {
        ReadRecord obj = null;
        if (update) {
            Table table = realm.getTable(ReadRecord.class);
            long pkColumnIndex = table.getPrimaryKey();
            // org.json's isNull is true both for a missing key and for JSON null, so either case
            // skips the lookup and falls through to createObject.
            if (!json.isNull("informationId")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("informationId"));
                if (rowIndex != -1) {
                    obj = new ReadRecordRealmProxy();
                    obj.realm = realm;
                    // Wraps the existing row directly, so no new row is added.
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            obj = realm.createObject(ReadRecord.class);
        }
        // Only informationId tells absent apart from null: an absent key leaves the field alone,
        // while an explicit null writes "".
        if (json.has("informationId")) {
            if (json.isNull("informationId")) {
                obj.setInformationId("");
            } else {
                obj.setInformationId(json.getString("informationId"));
            }
        }
        // A string is parsed by JsonUtils.stringToDate, and anything else is read as milliseconds
        // since the epoch. For example, 1000 becomes one second after the epoch.
        if (!json.isNull("readDateTime")) {
            Object timestamp = json.get("readDateTime");
            if (timestamp instanceof String) {
                obj.setReadDateTime(JsonUtils.stringToDate((String) timestamp));
            } else {
                obj.setReadDateTime(new Date(json.getLong("readDateTime")));
            }
        }
        // A missing key and a JSON null both leave stayTime unchanged.
        if (!json.isNull("stayTime")) {
            obj.setStayTime(json.getInt("stayTime"));
        }
        if (!json.isNull("stayTimePerWord")) {
            // The double is narrowed to float, so precision beyond float is lost; 0.1, for
            // example, is stored as the nearest float.
            obj.setStayTimePerWord((float) json.getDouble("stayTimePerWord"));
        }
        if (!json.isNull("scrollPercentage")) {
            obj.setScrollPercentage((float) json.getDouble("scrollPercentage"));
        }
        if (!json.isNull("locationOfRead")) {
            // The nested object is built with the same update flag, and the result is linked.
            GeoPoint locationOfReadObj = GeoPointRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("locationOfRead"), update);
            obj.setLocationOfRead(locationOfReadObj);
        }
        return obj;
    }

    /**
     * Always creates a new object before reading, with no primary-key lookup, unlike the
     * JSONObject path. It consumes exactly one JSON object from the reader.
     */
    public static ReadRecord createUsingJsonStream(Realm realm, JsonReader reader)
            throws IOException {
        ReadRecord obj = realm.createObject(ReadRecord.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("informationId")) {
                // A null id becomes "". The null token still has to be consumed by skipValue to
                // keep the reader in step.
                if (reader.peek() == JsonToken.NULL) {
                    obj.setInformationId("");
                    reader.skipValue();
                } else {
                    obj.setInformationId(reader.nextString());
                }
            } else if (name.equals("readDateTime") && reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.NUMBER) {
                    long timestamp = reader.nextLong();
                    // Negative numeric timestamps are read but dropped, leaving the field
                    // unchanged. For example, -5 is ignored while 0 is stored.
                    if (timestamp > -1) {
                        obj.setReadDateTime(new Date(timestamp));
                    }
                } else {
                    obj.setReadDateTime(JsonUtils.stringToDate(reader.nextString()));
                }
            } else if (name.equals("stayTime") && reader.peek() != JsonToken.NULL) {
                obj.setStayTime(reader.nextInt());
            } else if (name.equals("stayTimePerWord") && reader.peek() != JsonToken.NULL) {
                obj.setStayTimePerWord((float) reader.nextDouble());
            } else if (name.equals("scrollPercentage") && reader.peek() != JsonToken.NULL) {
                obj.setScrollPercentage((float) reader.nextDouble());
            } else if (name.equals("locationOfRead") && reader.peek() != JsonToken.NULL) {
                // The reader sits on the nested object here, and the GeoPoint proxy consumes it
                // whole.
                GeoPoint locationOfReadObj = GeoPointRealmProxy.createUsingJsonStream(realm, reader);
                obj.setLocationOfRead(locationOfReadObj);
            } else {
                // Unknown names, and nulls for every field except informationId, are skipped so
                // that the next nextName lines up.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object that already belongs to a realm with the same path is returned unchanged. With
     * update, the row is looked up by informationId: if found it is updated in place, otherwise it
     * is copied. Without update, the object is always copied.
     */
    public static ReadRecord copyOrUpdate(Realm realm, ReadRecord object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        ReadRecord realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(ReadRecord.class);
            long pkColumnIndex = table.getPrimaryKey();
            // With update set, a null key is rejected before any lookup.
            if (object.getInformationId() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getInformationId());
            if (rowIndex != -1) {
                realmObject = new ReadRecordRealmProxy();
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // The cache entry is added before update runs, so later references to the same
                // source object resolve to this row.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // There is no row to update, so the object is copied. copy still receives the
                // original update flag, which it passes on for the nested GeoPoint.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates the row with the key value and registers it in the cache before copying the fields,
     * so shared references reuse it. A null id becomes "", and a null date becomes Date(0).
     */
    public static ReadRecord copy(Realm realm, ReadRecord newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        ReadRecord realmObject = realm.createObject(ReadRecord.class, newObject.getInformationId());
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setInformationId(newObject.getInformationId() != null ? newObject.getInformationId() : "");
        realmObject.setReadDateTime(newObject.getReadDateTime() != null ? newObject.getReadDateTime() : new Date(0));
        realmObject.setStayTime(newObject.getStayTime());
        realmObject.setStayTimePerWord(newObject.getStayTimePerWord());
        realmObject.setScrollPercentage(newObject.getScrollPercentage());
        GeoPoint locationOfReadObj = newObject.getLocationOfRead();
        if (locationOfReadObj != null) {
            // Through the cache, a GeoPoint shared by several copied records maps to a single
            // managed GeoPoint.
            GeoPoint cachelocationOfRead = (GeoPoint) cache.get(locationOfReadObj);
            if (cachelocationOfRead != null) {
                realmObject.setLocationOfRead(cachelocationOfRead);
            } else {
                realmObject.setLocationOfRead(GeoPointRealmProxy.copyOrUpdate(realm, locationOfReadObj, update, cache));
            }
        }
        return realmObject;
    }

    /**
     * Overwrites every field except informationId, which already matches because of the lookup.
     * Unlike copy, a null location clears the link.
     */
    static ReadRecord update(Realm realm, ReadRecord realmObject, ReadRecord newObject, Map<RealmObject, RealmObjectProxy> cache) {
        realmObject.setReadDateTime(newObject.getReadDateTime() != null ? newObject.getReadDateTime() : new Date(0));
        realmObject.setStayTime(newObject.getStayTime());
        realmObject.setStayTimePerWord(newObject.getStayTimePerWord());
        realmObject.setScrollPercentage(newObject.getScrollPercentage());
        GeoPoint locationOfReadObj = newObject.getLocationOfRead();
        if (locationOfReadObj != null) {
            GeoPoint cachelocationOfRead = (GeoPoint) cache.get(locationOfReadObj);
            if (cachelocationOfRead != null) {
                realmObject.setLocationOfRead(cachelocationOfRead);
            } else {
                // Here the nested GeoPoint is always processed with update true.
                realmObject.setLocationOfRead(GeoPointRealmProxy.copyOrUpdate(realm, locationOfReadObj, true, cache));
            }
        } else {
            realmObject.setLocationOfRead(null);
        }
        return realmObject;
    }

    /**
     * Writes each field as {name:value} inside "ReadRecord = [...]". The link shows only
     * "GeoPoint" or "null", never its contents.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("ReadRecord = [");
        stringBuilder.append("{");
        stringBuilder.append("informationId");
        stringBuilder.append(":");
        stringBuilder.append(getInformationId());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("readDateTime");
        stringBuilder.append(":");
        stringBuilder.append(getReadDateTime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("stayTime");
        stringBuilder.append(":");
        stringBuilder.append(getStayTime());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("stayTimePerWord");
        stringBuilder.append(":");
        stringBuilder.append(getStayTimePerWord());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("scrollPercentage");
        stringBuilder.append(":");
        stringBuilder.append(getScrollPercentage());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{");
        stringBuilder.append("locationOfRead");
        stringBuilder.append(":");
        stringBuilder.append(getLocationOfRead() != null ? "GeoPoint" : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines path, table name and row index with the usual 17/31 scheme. The 64-bit index is
     * folded by XORing its halves, so for example index 5 contributes 5. It uses the same inputs
     * as equals.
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
     * Two proxies are equal when they have the same class, realm path, table name and row index.
     * Field values are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ReadRecordRealmProxy aReadRecord = (ReadRecordRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aReadRecord.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aReadRecord.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aReadRecord.row.getIndex()) return false;

        return true;
    }

}
