package es.norverex.android.domain;

import com.google.gson.annotations.JsonAdapter;

import es.norverex.android.PriceGsonAdapter;

/**
 * A price as the server sends it; PriceGsonAdapter reads and writes it as a plain number.
 */
@JsonAdapter(PriceGsonAdapter.class)
public class Price {

    /**
     * The price is a boxed Float, so a Price can hold no value.
     */
    private Float _price;

    public Price(Float price) {
        _price = price;
    }

    public Float getPrice() {
        return _price;
    }
}
