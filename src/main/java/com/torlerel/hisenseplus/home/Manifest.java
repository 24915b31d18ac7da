/*
 * Holds three permission name constants, each made of the package name, ".permission." and a
 * suffix.
 */
package com.torlerel.hisenseplus.home;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.torlerel.hisenseplus.home.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE = "com.torlerel.hisenseplus.home.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.torlerel.hisenseplus.home.permission.MIPUSH_RECEIVE";
  }
}
