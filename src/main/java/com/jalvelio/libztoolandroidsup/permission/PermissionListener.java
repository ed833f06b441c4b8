package com.jalvelio.libztoolandroidsup.permission;

/**
 * Called once per PermissionRequest.request, with every requested permission in the result.
 */
public interface PermissionListener {
  void onPermissionsRequestDone(PermissionResult result);
}
