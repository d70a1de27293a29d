/*
 * Gson adapter that writes a Price as the string form of its float amount and reads it back.
 */
package es.norverex.android;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import es.norverex.android.domain.Price;

import java.io.IOException;

public class PriceGsonAdapter extends TypeAdapter<Price> {

    @Override
    public void write(JsonWriter out, Price value) throws IOException {
        // A null Price and a Price with a null amount both become JSON null; an amount of 12.5 is
        // written as the string "12.5".
        if (value != null && value.getPrice() != null) {
            out.value(value.getPrice().toString());
        } else {
            out.nullValue();
        }
    }

    @Override
    public Price read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String stringValue = in.nextString();

        Float value = null;
        // A string that does not parse is logged to CrashReports and yields a Price with a null
        // amount, not a null Price.
        try {
            value = stringValue == null ? null : Float.valueOf(stringValue);
        } catch ( Throwable t ) {
            CrashReports.logException(t);
        }

        return new Price(value);
    }
}
