/*
 * Groups the app's custom permission name under a nested permission class.
 */
package com.ixmerex.carbutler;

public final class Manifest {
  public static final class permission {
    /**
     * 自定义权限，用于屏蔽第三方应用接收推送消息的广播。
     */
    public static final String JPUSH_MESSAGE="com.ixmerex.carbutler.permission.JPUSH_MESSAGE";
  }
}
