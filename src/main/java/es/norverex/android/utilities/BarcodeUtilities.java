/*
 * Pads scanned EAN-13 and UPC-A codes shorter than 13 characters with leading zeros, while other
 * formats, a null format or a blank code come back unchanged.
 */
package es.norverex.android.utilities;

import com.google.zxing.BarcodeFormat;

public class BarcodeUtilities {

    public static String fixScannedCode(BarcodeFormat formatScan, String strCodScanned) {

        if (formatScan != null && !StringUtilities.isBlank(strCodScanned) && (formatScan == BarcodeFormat.EAN_13 || formatScan == BarcodeFormat.UPC_A) && strCodScanned.length() < 13) {
            String leadingZeros = "";
            // Example: a 12-digit UPC-A code gets one zero, which gives 13 characters.
            while ((leadingZeros + strCodScanned).length() < 13) {
                leadingZeros += "0";
            }
            strCodScanned = leadingZeros + strCodScanned;
        }

        return strCodScanned;
    }
}
