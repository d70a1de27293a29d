package es.norverex.android.barcode_scan;

/**
 * Identifies how the user launched the {@link CaptureActivity} in case we need to return a result.
 */
enum IntentSource {
    /**
     * NONE is the value to use when no result needs to be returned to a caller.
     */
    NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
