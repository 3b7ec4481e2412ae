package com.solvilio.cordova.clearbadge.libs.me.leolin.shortcutbadger;

/**
 * Thrown by a Badger when the launcher's badge could not be updated.
 */
public class ShortcutBadgeException extends Exception {
}
