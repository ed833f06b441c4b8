/*
 * Runs a runtime permission request for an Activity or a support Fragment. request() records every
 * permission as not granted, marks the ones already held, and then either reports at once or asks
 * the system under requestCode. The host must forward its onRequestPermissionsResult call here,
 * and the listener is then told the outcome. The listener, the result and the permissions live in
 * fields set by request(), so request() must run before any result arrives.
 */
package com.jalvelio.libztoolandroidsup.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionRequest {

  private Activity activity;
  private Fragment fragment;
  private PermissionResult result;
  private String[] permissions;
  private PermissionListener listener;
  /**
   * This is public so a caller can pick a code that does not clash with its other requests. It
   * must be set before request() and stay unchanged until the answer comes, because the result
   * handler compares against it.
   */
  public int requestCode = 201;

  public PermissionRequest(Activity activty){
    this.activity = activty;
  }

  public PermissionRequest(Fragment fragment){
    this.fragment = fragment;
  }

  public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Results carrying other request codes are ignored, so a host can forward every callback here.
    if(requestCode == this.requestCode){
      // Walks permissions and grantResults in parallel by index. Only granted entries change the
      // result; denied ones stay as request() left them.
      for(int i = 0; i< permissions.length; i++){
        if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
          this.result.grant(permissions[i]);
        }
      }
      // The permissions here are the ones the system was asked about, that is, only those not
      // already held.
      this.listener.onPermissionsRequestDone(this.result.answer(permissions));
    }
  }

  public final void request(PermissionListener listener, String... permissions){
    this.listener = listener;
    this.permissions = permissions;
    // Each call makes a fresh result, so a second request() replaces the state of the previous
    // one.
    this.result = new PermissionResult();
    for (String permission: permissions) {
      this.result.grants.put(permission, false);
    }

    List<String> needToRequestPermission = new ArrayList<>();

    for (String permission: permissions) {

      // When built with a Fragment, its host Activity is the context for the check.
      int hasPermission = ContextCompat.
          checkSelfPermission(this.activity == null ? this.fragment.getActivity(): this.activity,permission);

      if (hasPermission != PackageManager.PERMISSION_GRANTED) {
        needToRequestPermission.add(permission);
      }else{
        this.result.grant(permission);
      }
    }

    // Example: asking for two permissions that are both held leaves the list empty, so the
    // listener is called right away and no system dialog appears.
    if(needToRequestPermission.size() == 0) {
      this.listener.onPermissionsRequestDone(this.result);
      return;
    }

      String[] permissionsArr = new String[needToRequestPermission.size()];
      needToRequestPermission.toArray(permissionsArr);
      // Below API 23 there is no runtime request, so the result is reported as it stood after the
      // checks.
      if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Marshmallow+
        if(this.activity != null){
          this.activity.requestPermissions(permissionsArr, this.requestCode);
        }else if(this.fragment != null){
          this.fragment.requestPermissions(permissionsArr, this.requestCode);
        }
      } else {
        // Pre-Marshmallow
        this.listener.onPermissionsRequestDone(this.result);
      }
  }

  /**
   * Splits a result into lists: onSuccess when everything is granted, otherwise onFail with the
   * denied ones. "old" ones were decided before the system was asked, "new" ones by its answer.
   */
  public static abstract class PermissionRequestCallback implements PermissionListener {
    @Override
    public final void onPermissionsRequestDone(PermissionResult result) {
      // isGranted() decides which group is collected: granted entries on success, denied ones on
      // failure.
      boolean granted = result.isGranted();
      List<String> all = new ArrayList<>();
      List<String> old = new ArrayList<>();
      List<String> fresh = new ArrayList<>();
      for (String permission : result.grants.keySet()) {
        // Keeps entries that match the overall outcome. Example: with A granted and B denied,
        // granted is false and only B is collected, going to fresh if the system was asked about
        // it.
        if (result.grants.get(permission) == granted) {
          all.add(permission);
          if (result.answered.contains(permission)) {
            fresh.add(permission);
          } else {
            old.add(permission);
          }
        }
      }
      if (granted) {
        onSuccess(all, old, fresh);
      } else {
        onFail(all, old, fresh);
      }
    }

    public abstract void onSuccess(List<String> allGrantedPermissions, List<String> oldGrantedPermissions,
        List<String> newGrantedPermissions);

    public abstract void onFail(List<String> allDeniedPermissions, List<String> oldDeniedPermissions,
        List<String> newDeniedPermissions);
  }
}
