/*
 * Contract for types that expose their position as a Location.
 */
package es.norverex.android.domain;

public interface Locationable
{
  Location getLocation();
}
