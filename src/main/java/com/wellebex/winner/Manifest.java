/*
 * Holds the permission name string for writing system settings.
 */
package com.wellebex.winner;

public final class Manifest {
  public static final class permission {
    public static final String WRITE_SETTINGS="android.permission.WRITE_SETTINGS";
  }
}
