/*
 * Holds this package's C2D_MESSAGE permission name as a constant for code to reference.
 */
package tep.android.unity;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "tep.android.unity.permission.C2D_MESSAGE";
  }
}
