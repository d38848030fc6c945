/*
 * Declares a single integer constant, _all, whose value is zero.
 */
package info.cyrorel.pani;

public class BR {
  public static final int _all = 0;
}
