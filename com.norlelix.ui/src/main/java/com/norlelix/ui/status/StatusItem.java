/*
 * Handle for a status-line message; its owner ends the message by calling finish.
 */
package com.norlelix.ui.status;

public interface StatusItem {
  void finish();
}
