package es.norverex.android.utilities;

/**
 * Clase que simplemente sirve para transportar un punto de partida y final de una
 * transición o transformación.
 */
public class MovePoint  {
	/** Start point for translate */
	public int start = 0;
	
	/** End point for translate */
	public int end = 0;
}
