/*
 * Converts Dates to and from JSON numbers of seconds since the epoch, with milliseconds kept in
 * the fraction, and maps JSON null both ways.
 */
package com.telrevik.hugo.android.net.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Dates on the wire are epoch seconds with the milliseconds as fraction, e.g. 1449037200.5.
 */
public class DateTypeAdapter extends TypeAdapter<Date> {
    @Override
    public void write(JsonWriter out, Date value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // Scale 3 turns the millisecond count into seconds: 1449037200123 ms is written as
            // 1449037200.123.
            out.value(BigDecimal.valueOf(value.getTime(), 3));
        }
    }

    @Override
    public Date read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // Multiplying back and rounding absorbs the error of the double: 1449037200.123 gives
        // 1449037200123 ms.
        return new Date(Math.round(in.nextDouble() * 1000));
    }
}
