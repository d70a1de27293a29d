package es.norverex.android.domain;

/**
 * Interface we can use when an object has a price as string
 */
public interface StringPriceable {
    /**
     * Returns the price as the text the server sent, without parsing it; it may be null.
     */
    public String getPrice();
}
