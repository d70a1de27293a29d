package es.norverex.android.utilities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import es.norverex.android.CrashReports;
import es.norverex.android.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Contiene funciones genéricas que sirven para cualquir clase
 */
public class OtherUtilities {
	/**
	 * @param i
	 * @return true si es 1, false en caso contrario.
	 */
	public static boolean int2Boolean(Integer i) {
		// Only exactly 1 is true; null, 0, 2 and negative values give false.
		return i != null && i == 1;
	}

	/**
	 * @param b
	 * @return 1 si es true, 0 en caso contrario.
	 */
	public static int boolean2Int(Boolean b) {
		return b != null && b ? 1 : 0;
	}

	 /** Cuando una funcionalidad no esté disponible */
	public static void showFunctionalityNotAvailable(Context context){
		Toast.makeText(context, R.string.msg_functionality_not_available, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Obtiene un Intent para abrir la APK de la app en Google Play
	 * @param context Contexto desde donde realizar esta acción
	 * @return Intent para obtener la APK de la app en Google Play
	 */
	public static Intent openAppGooglePlay(Context context) {
		String appPackageName = context.getPackageName();
		Intent shopAppPlayStore = null;

		try {
			shopAppPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
			// Without a store app the store's web page opens instead
			if (shopAppPlayStore.resolveActivity(context.getPackageManager()) == null) {
				shopAppPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
			}

		} catch (ActivityNotFoundException anfe) {
			shopAppPlayStore = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));

		} catch (Throwable e) {
			CrashReports.logException(e);
		}

		return shopAppPlayStore;
	}

	/**
	 * Método que muestra un pop up con el mensaje que le mandemos en el método
	 * @param context Es el contexto con el que estemos trabajando
	 * @param message ID del mensaje a mostrar  strings.xml
	 */
	public static void showDialogWithMessage(final Context context, int message) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setCancelable(true)
				.setNegativeButton(R.string.btn_ok, null)
				.create()
				.show();
	}

	/**
	 * Funcion general que comprueba cada uno de los datos que se quieren evaluar y avisa, en caso de que alguno
	 * esté vacío, de que se reinicie la app con internet
	 * @param context Contexto donde se realiza la comprobación
	 * @param data Conjunto de datos a comprobar (Si hay alguno vacío, se rechaza)
	 * @return True en caso de que alguno esté vacío. False en caso de que todo vaya bien.
	 */
	public static boolean showRebootAppForUpdate(Context context, String... data){
		// Partimos de que todos los datos son válidos
		boolean error = true;

		// The loop ends with error true only if every value is non-blank, so error actually means
		// "all valid". No arguments also gives true, so the method returns false and shows no
		// toast.
		for (String str : data){
			// Si es valido el contenido del dato...
			if (error && !StringUtilities.isBlank(str)){
				// Dejamos que todo siga correctamente
				error = true;
			}else{
				// Si uno de los datos ya es nulo, ya damos por hecho que todo es inválido
				error = false;
			}
		}


		if (!error){
			// Notificamos al usuario que reinicie la app con un toast
			Toast.makeText(context, R.string.msg_error_reboot_app_with_internet, Toast.LENGTH_SHORT).show();
		}
		
		// Devuelve true si algún dato estaba vacío
		return !error;
	}

    /**
     * Abre el selector de apps del dispositivo para realizar una llamada con el teléfono dado
     * @param phone número de teléfono a marcar en la app de llamadas
     */
    public static void dialPhoneNumber(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        // The dial intent starts only if some app can handle it; otherwise nothing happens.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

	/**
	 * Convierte un valor en dp en su correspondiente en píxeles redondeando a un valor entero
	 * @param px Valor en dp que se desee convertir
	 * @return Valor entero con el número de píxeles
	 */
	public static int convertToDpi(Context context, int px) {
		// Densidad de pantalla del dispositivo
		final float scale = context.getResources().getDisplayMetrics().density;
		// Devolvemos el valor correspondiente aplicado el escalado
		return (int) (px * scale + 0.5f);
	}

	/**
	 * Método para hacer un redondeo a valor menor
     */
	public static String decimalFormatDown(float number) {
		// Keeps at most two decimals and cuts off the rest with no rounding: 3.459 gives "3.45",
		// 2.0 gives "2". The separator follows the default locale.
		DecimalFormat df = new DecimalFormat("##.##");
		df.setRoundingMode(RoundingMode.DOWN);
		if (Float.isNaN(number) || Float.isInfinite(number)) {
			return df.format(number);
		}
		return df.format(new BigDecimal(Float.toString(number)));
	}

	/**
	* @param price un número con el precio formateado
	* @return un {@link String} con el precio con símbolo de mondeda.<p>
	* Ej. 1.200€<p>
	 */
	public static String priceWithMoneySym(Context c, String price) {
		return priceWithMoneySym(c, price, false);
	}

    public static String priceWithMoneySym(Context c, String price, boolean showZeroDecs) {
        if (!StringUtilities.isBlank(price)) {
            return c.getString(R.string.price_with_money_sym, formatPrice(price, showZeroDecs));
        }
        return "";
    }

    public static String formatPrice(String price) {
        return formatPrice(price, false);
    }

	/**
	 * Partimos de la base de que:
	 * 1. El precio viene sin simbolo de moneda y con las decimas separadas por 'punto'
	 * 2. El precio puede ser enteros y decimales (const. imp.per. 10449.10) o simplemente enteros (tarjeta de compra, precio final (PV, PO) y PS)
	 * 3. Tenemos que formatear el precio cambiando '.' por ',' cuando separemos decenas de unidades. Es más fácil quitarle los dígitos que separar las cadenas numéricas
	 *
	 * @param price cadena con el precio con '.' cuando separamos decimales (nunca vienen k)
	 * @return precio formateado 1.500,00
	 */
	public static String formatPrice(String price, boolean showZeroDecs) {
		String resultPrice = "";
        String priceString = StringUtilities.getString(price);
        // A string without '.' gives one part; more than one '.' gives three or more parts and an
        // empty result.
        String[] priceNCeroDecs = priceString.split("\\.");
		if (priceNCeroDecs.length == 2) {
			// Tenemos parte entera y decimales por separado
			if(priceNCeroDecs[0].length() > 3) {
				// Nos saltamos unidades y decenas y añadimos millares
				resultPrice += priceNCeroDecs[0].substring(0, priceNCeroDecs[0].length() - 3 );
				resultPrice += ".";
				// Only one thousands separator is added: "1234567.5" gives "1234.567,50".
				resultPrice += priceNCeroDecs[0].substring( priceNCeroDecs[0].length() - 3, priceNCeroDecs[0].length());
			} else {
				// No tenemos que quitar más decenas (<=999)
				resultPrice += priceNCeroDecs[0];
			}
			// Miramos las decenas
			if(priceNCeroDecs[1].length() > 0) {
                // Zero decimals are dropped unless showZeroDecs; a one-digit decimal is padded,
                // e.g. "10.5" gives "10,50", while longer ones are kept as given.
                if (priceNCeroDecs[1].equals("00") || priceNCeroDecs[1].equals("0")) {
					if(showZeroDecs) {
						resultPrice += ",00";
					}
                } else {
                    resultPrice += ",";
                    resultPrice += priceNCeroDecs[1];
                    if(priceNCeroDecs[1].length() == 1){
                        resultPrice += "0";
                    }
                }
			} else {
				// Nunca va a llegar aquí (las decenas vienen siempre separadas con '.')
				if (showZeroDecs) {
					resultPrice += ",00";
				}
			}
        } else if (priceNCeroDecs.length == 1) {
            // Solo tenemos unidades
            resultPrice = priceNCeroDecs[0];
            if (showZeroDecs) {
                resultPrice += ",00";
            }
		}
		return resultPrice;
	}
}
