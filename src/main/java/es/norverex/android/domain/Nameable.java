/*
 * Contract for types that expose a display name as a String.
 */
package es.norverex.android.domain;

public interface Nameable
{
  String getName();
}
