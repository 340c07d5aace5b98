/*
 * Holds one custom permission name, C2D_MESSAGE, as a compile-time string constant.
 */
package com.solsalio;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.solsalio.app.permission.C2D_MESSAGE";
  }
}
