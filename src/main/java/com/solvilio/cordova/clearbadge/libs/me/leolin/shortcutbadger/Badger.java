package com.solvilio.cordova.clearbadge.libs.me.leolin.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Abstraction for specific-launcher Badger API.
 *
 */
public interface Badger {

  /**
   * Try to execute an badge update. Get the need component information from
   * the components parameter, the component parameter is type of ComponentName
   * which is a identifier of the application. You can get more informayion from
   * the Android developer document.
   * @param context The context parameter for executing the intent.
   * @param componentName the component to badge
   * @param badgeCount The desired badge number.
   * @throws ShortcutBadgeException
   */
  void executeBadge(Context context, ComponentName componentName, int badgeCount)
      throws ShortcutBadgeException;

  /**
   * Lists the launchers this implementation handles, so a caller can choose the Badger that
   * matches the launcher on the device.
   */
  List<String> getSupportLaunchers();
}
