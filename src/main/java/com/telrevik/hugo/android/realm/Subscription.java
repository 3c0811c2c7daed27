/*
 * Describes a persisted subscription, with an id, name, type, order and nested
 * SubscriptionParameters, and reads lists of them from JSON. ListTypeAdapter expects an object
 * whose first key is "data" holding an array, and passes each element to TypeAdapter. TypeAdapter
 * in turn hands the "parameters" value to SubscriptionParameters.TypeAdapter. Each shorter
 * constructor chains to the five-argument one, filling the arguments it omits with null.
 */
package com.telrevik.hugo.android.realm;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Subscription extends RealmObject {
    /**
     * Primary key; it is null unless given to the five-argument constructor, set through setId or
     * read from the JSON "id" key.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String type;
    private SubscriptionParameters parameters;
    /**
     * Never filled from JSON: an "order" key reaches the default branch and is skipped, so only a
     * constructor or setOrder sets it.
     */
    private String order;

    /**
     * Every field is null; TypeAdapter starts each parse from this form.
     */
    public Subscription() {
        this(null, null, null);
    }

    public Subscription(String name, String type, SubscriptionParameters parameters) {
        this(name, type, parameters, null);
    }

    public Subscription(String name, String type, SubscriptionParameters parameters, String order) {
        this(null, name, type, parameters, order);
    }

    public Subscription(String id, String name, String type, SubscriptionParameters parameters, String order) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.parameters = parameters;
        this.order = order;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public static class ListTypeAdapter extends com.google.gson.TypeAdapter<List<Subscription>> {
        @Override
        public void write(JsonWriter out, List<Subscription> value) throws IOException {

        }

        @Override
        public List<Subscription> read(JsonReader reader) throws IOException {
            List<Subscription> subscriptions = new ArrayList<>();

            TypeAdapter subscriptionTypeAdapter = new TypeAdapter();

            // The expected shape is {"data": [ {...}, ... ]}, and only the first key is checked by
            // name. An empty object {} gives an empty list.
            reader.beginObject();
            if (reader.hasNext() && reader.nextName().equals("data")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // One adapter instance parses every element, since its read keeps its state in
                    // locals.
                    subscriptions.add(subscriptionTypeAdapter.read(reader));
                }
                reader.endArray();
            }
            reader.endObject();

            return subscriptions;
        }
    }

    public static class TypeAdapter extends com.google.gson.TypeAdapter<Subscription> {
        @Override
        public void write(JsonWriter out, Subscription value) throws IOException {

        }

        @Override
        public Subscription read(JsonReader reader) throws IOException {
            // Starting from the all-null constructor means any missing key leaves its field null.
            Subscription subscription = new Subscription();

            String name;
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();

                // A null value is skipped, so {"parameters": null} leaves parameters null without
                // calling the nested adapter.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    continue;
                }

                switch (name) {
                    case "id":
                        subscription.setId(reader.nextString());
                        break;
                    case "name":
                        subscription.setName(reader.nextString());
                        break;
                    case "type":
                        subscription.setType(reader.nextString());
                        break;
                    case "parameters":
                        // A new nested adapter reads the whole "parameters" value, so the layout
                        // of that value is set by SubscriptionParameters.
                        subscription.setParameters((new SubscriptionParameters.TypeAdapter()).read(reader));
                        break;
                    default:
                        reader.skipValue();
                        break;
                }
            }
            reader.endObject();

            return subscription;
        }
    }
}
