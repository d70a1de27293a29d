package es.norverex.android.domain;

import es.norverex.android.R;
import es.norverex.android.constants.WebServiceConstants.StockStatus;

/**
 * Static class to handle all the stuff related with Stock calculations.
 */
public class StockCalcs {

    /**
     * Returns true whether the stock status match.
     *
     * @param stock Stock to analyze
     * @param status Status to compare with (ANY is always true)
     * @return true if it match
     */
    public static boolean checkStock(Integer stock, StockStatus status) {
        // True when the stock maps to the requested status. ANY matches every stock, including
        // null.
        StockStatus stockStatus=stockStatusByStock(stock);

        if (status==stockStatus) return true;

        return status == StockStatus.ANY;

    }

    /**
     * Calculate a status according to a number stock.
     *
     * @param stock Stock to parse
     * @return StockStatus
     */
    public static StockStatus stockStatusByStock(Integer stock) {
        // null gives UNKNOWN and any value above zero gives W_STOCK. Zero and negatives both give
        // NO_STOCK.
        StockStatus stockStatus;

        if (stock==null) {
            stockStatus = StockStatus.UNKNOWN;
        } else {
            if (stock > 0) {
                stockStatus = StockStatus.W_STOCK;
            } else {
                stockStatus = StockStatus.NO_STOCK;
            }
        }

        return stockStatus;
    }

    /**
     * Returns true whether the stock is considered as "few stock"
     *
     * @param stock Units of stock
     * @param fewStockLimit Limit to consider when it is few stock
     * @return true if the stock is this situation
     */
    public static boolean hasFewStock(Integer stock, int fewStockLimit) {
        // Includes zero and negatives, so callers check for zero first. Example: with a limit of
        // 3, stock 3 is few and stock 4 is not.
        return stock != null &&
                stock <= fewStockLimit;
    }

    /**
     * Returns the color resource according to Product stock.
     *
     * @param stock Stock of a Product
     * @param fewStockLimit Limit to consider when it is few stock
     * @return One resource color according to the stock
     */
    public static int getColor(Integer stock, int fewStockLimit) {
        int color;

        // The order of these checks matters because hasFewStock is also true for 0. A negative
        // stock falls into the few-stock branch here.
        if (stock == null) {
            color = R.color.product_unknown_stock;
        } else if (stock == 0) {
            color = R.color.product_without_stock;
        } else if (hasFewStock(stock, fewStockLimit)) {
            color = R.color.product_few_stock;
        } else {
            color  = R.color.product_stock;
        }

        return color;
    }

    /**
     * Returns the resource pin according to the Product stock
     * @param stock Stock of a Product
     * @param fewStockLimit Limit to consider when it is few stock
     * @return One resource pin according to the stock
     */
    public static int getMarkerPin(Integer stock, int fewStockLimit) {
        int pin;

        // Unlike getColor, a negative stock is shown as unknown (grey) and not as few stock.
        if (stock==null) {
            pin=R.drawable.ic_pin_gris_inactive;
        } else if (stock<0) {
            pin=R.drawable.ic_pin_gris_inactive;
        } else if (stock==0) {
            pin=R.drawable.ic_pin_rojo_inactive;
        } else if (hasFewStock(stock, fewStockLimit)) {
            pin=R.drawable.ic_pin_amarillo_inactive;
        } else {
            pin=R.drawable.ic_pin_verde_inactive;
        }

        return pin;
    }

    /**
     * Returns the resource pin according to the Product stock (it matter that we are on selected
     * item a map)
     * @param stock Stock of product
     * @param fewStockLimit Limit of few stock
     * @return One pin according to al the variables
     */
    public static int getSelectedMarkerPin(Integer stock, int fewStockLimit) {
        int pin;

        // Same ordering as getMarkerPin, using the active variants for the selected marker.
        if (stock==null) {
            pin=R.drawable.ic_pin_gris_active;
        } else if (stock<0) {
            pin=R.drawable.ic_pin_gris_active;
        } else if (stock==0) {
            pin=R.drawable.ic_pin_rojo_active;
        } else if (hasFewStock(stock, fewStockLimit)) {
            pin=R.drawable.ic_pin_amarillo_active;
        } else {
            pin=R.drawable.ic_pin_verde_active;
        }

        return pin;
    }

    /**
     * Returns a string resource according to the Product stock configuration
     * @param stock Stock of a Product
     * @param fewStockLimit Limit to consider when it is few stock
     * @return One string resource according to the stock
     */
    public static int getText(Integer stock, int fewStockLimit) {
        int text;

        // Same rules as getColor, so a negative stock is reported as few stock.
        if (stock == null) {
            text = R.string.product_detail_product_unknown_stock;
        } else if (stock == 0) {
            text = R.string.product_detail_product_without_stock;
        } else if (hasFewStock(stock, fewStockLimit)) {
            text = R.string.product_detail_product_few_stock;
        } else {
            text = R.string.product_detail_product_stock;
        }

        return text;
    }
}
