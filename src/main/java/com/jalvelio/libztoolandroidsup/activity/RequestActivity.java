/*
 * Hosts a short-lived screen that runs caller-supplied callbacks: a create callback once the
 * layout is set in onCreate, and a result callback from onActivityResult. Callbacks arrive either
 * through a RequestRegistry entry named by the intent's "token" extra or through the static fields
 * that launch fills in. Registry callbacks win, and the static ones fill any gap. The static
 * fields are cleared on the first activity result and on destroy, so they serve one launch.
 */
package com.jalvelio.libztoolandroidsup.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.evdetra.android.Logger;
import com.evdetra.android.request.RequestRegistry;
import com.evdetra.ztool.callback.Callback;

import java.io.Serializable;
import java.util.HashMap;

public class RequestActivity extends AppCompatActivity {
  /**
   * Shared by all instances; written by launch and read by the next onCreate, so a second launch
   * before that onCreate replaces the first pair.
   */
  private static ResultCallback resultCallback;

  private static CreateCallback createCallback;

  /**
   * This instance's own copies, so clearing the static fields does not stop a later result from
   * reaching them.
   */
  private CreateCallback currentCreateCallback;

  private ResultCallback currentResultCallback;

  public static void launch(Context context, final CreateCallback callback, final ResultCallback resultCallback) {
    Intent i = new Intent(context, RequestActivity.class);
    RequestActivity.createCallback = callback;
    RequestActivity.resultCallback = resultCallback;
    // Needed because context may be an application or service context, from which an activity can
    // only be started into a new task.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(i);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only requestCode is passed on; resultCode and data are not, so the callback cannot tell what
    // the started screen returned.
    if (this.currentResultCallback != null) {
      this.currentResultCallback.invoke(this, requestCode);
    }
    resultCallback = null;
    createCallback = null;
    Logger.log("result..null...");
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.jalvelio.libztoolandroidsup.AppResources.LayoutIds.activity_request);
    if (this.getIntent() != null) {
      String token = this.getIntent().getStringExtra("token");
      if (token != null) {
        final RequestRegistry registry = RequestRegistry.instance;
        Callback<HashMap<String, Object>> callback = new Callback<HashMap<String, Object>>() {
          @Override
          public void invoke(HashMap<String, Object> map) {
            // The keys "keyCreate" and "keyResult" are the ones ApkInstaller stores with
            // registry.put.
            RequestActivity.this.currentCreateCallback = ((CreateCallback) map.get("keyCreate"));
            RequestActivity.this.currentResultCallback = ((ResultCallback) map.get("keyResult"));
          }
        };
        HashMap<String, Object> opts = registry.pending.get(token);
        if (opts != null) {
          callback.invoke(opts);
          // The pending entry is removed once read, so a token serves one onCreate.
          registry.pending.remove(token);
        }
      }
    }

    if (this.currentCreateCallback == null) {
      currentCreateCallback = createCallback;
    }
    if (this.currentResultCallback == null) {
      currentResultCallback = resultCallback;
    }
    if (this.currentCreateCallback != null) {
      this.currentCreateCallback.invoke(this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    createCallback = null;
    resultCallback = null;
  }

  public interface ResultCallback extends Serializable {
    void invoke(Activity activity, int requestCode);
  }

  public interface CreateCallback extends Serializable {
    void invoke(Activity activity);
  }
}
