package es.norverex.android.utilities;

public class BooleanUtilities {

	/**
	 * Función que comprueba si un boolean es <strong>null</strong>, o <strong>false</strong>. Si la respuesta
	 * es alguna de las 2 anteriores, no aprueba.
	 * @param bool El boolean que deseamos comprobar
	 * @return True si es <strong>null</strong> o <strong>false</strong> y False en caso contrario
	 */
	public static boolean isBlank(Boolean bool) {
		// Null counts the same as false.
		if (bool == null || !bool) {
			return true;
		} else {
			return false;
		}
	}
}
