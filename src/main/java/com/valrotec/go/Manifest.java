/*
 * Holds the app's custom JPUSH message permission name as a constant.
 */
package com.valrotec.go;

public final class Manifest {
  public static final class permission {
    /**
     * Permission required for JPUSH.
     */
    public static final String JPUSH_MESSAGE="com.valrotec.go.permission.JPUSH_MESSAGE";
  }
}
