/*
 * Declares the app's custom permission name for push messages.
 */
package com.veltania.yasi;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.veltania.yasi.permission.JPUSH_MESSAGE";
  }
}
