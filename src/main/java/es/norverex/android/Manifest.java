/*
 * Exposes the app's C2D_MESSAGE permission string as Manifest.permission.C2D_MESSAGE.
 */
package es.norverex.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="es.norverex.android.permission.C2D_MESSAGE";
  }
}
