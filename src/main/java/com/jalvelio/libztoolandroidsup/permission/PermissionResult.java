package com.jalvelio.libztoolandroidsup.permission;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every requested permission with its grant. Permissions in answered were decided by the system's
 * answer, the rest before the system was asked.
 */
public final class PermissionResult {
  public final Map<String, Boolean> grants = new LinkedHashMap<>();

  public final Set<String> answered = new HashSet<>();

  public void grant(String permission) {
    this.grants.put(permission, true);
  }

  public boolean isGranted() {
    return !this.grants.containsValue(false);
  }

  PermissionResult answer(String[] permissions) {
    for (String permission : permissions) {
      this.answered.add(permission);
    }
    return this;
  }
}
