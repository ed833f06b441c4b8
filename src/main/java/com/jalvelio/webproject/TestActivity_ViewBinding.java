/*
 * Wires a TestActivity to its layout: the constructor looks up two views into the activity's
 * fields and attaches debounced click listeners to a set of buttons, each forwarding to one
 * no-argument method on the activity. Every button is also kept in its own field so that unbind
 * can later detach its listener. The expected order is one construction on the UI thread followed
 * by at most one unbind; unbind clears the stored target, so a second call throws
 * IllegalStateException. A view missing from the source hierarchy makes the constructor throw
 * instead of leaving a field or listener unset.
 */
package com.jalvelio.webproject;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xfd365.yuntuike.R;

/**
 * Implements ButterKnife's Unbinder; its only state change is that target is non-null after
 * construction and null after unbind, which is how a repeated unbind is detected.
 */
public class TestActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; unbind reads it once, then sets it to null before clearing anything, and
   * null here is the signal that the bindings were already cleared.
   */
  private TestActivity target;

  /**
   * Buttons are stored as plain View because only setOnClickListener is needed on them; each of
   * these fields exists so unbind can remove the listener that holds a reference to target.
   */
  private View mainButton;

  private View tokenButton;

  private View testQrcodeButton;

  private View testQrcode2Button;

  private View testHttpQrcodeButton;

  private View startLocButton;

  private View stopLocButton;

  private View isStartButton;

  private View adbdButton;

  private View startTaskButton;

  private View stopTaskButton;

  private View stopBackServerButton;

  private View startDogButton;

  private View stopDogButton;

  private View viewCachesButton;

  private View loadCachesButton;

  private View addCachesButton;

  private View uploadCacheButton;

  private View testNLocButton;

  private View testNLoc2Button;

  private View onSingleDialogButton;

  private View isNeedTestButton;

  private View startHttpButton;

  private View stopHttpButton;

  private View getSignInfoButton;

  private View testPayButton;

  private View testWxPayButton;

  private View testDialogButton;

  private View testStateButton;

  private View testPrintTaskButton;

  private View testClosePrinterButton;

  private View testBtButton;

  private View testUuidButton;

  private View testFaceButton;

  private View testShortCutNumButton;

  private View mulTextButton;

  private View oneTextButton;

  @UiThread
  public TestActivity_ViewBinding(final TestActivity target, View source) {
    // unbind later reads this field, while the anonymous listeners below use the captured final
    // parameter, so clearing the field alone would not release the activity; the listeners must
    // also be removed.
    this.target = target;

    // findRequiredViewAsType both finds and casts: if R.id.textView is absent, or is not a
    // TextView, it throws IllegalStateException with a message built from the quoted description
    // "field 'textView'".
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    // The layout id imageView_pic and the field name imagePic differ, so renaming either side
    // means updating this line, not just the layout.
    target.imagePic = Utils.findRequiredViewAsType(source, R.id.imageView_pic, "field 'imagePic'", ImageView.class);
    // One temporary is reused for every button: each block finds the view, saves it in its own
    // field, then sets the listener, and the field assignment must stay before the next
    // reassignment of view.
    View view;
    // findRequiredView throws if the id is missing, naming "method 'main'" in the message, so a
    // layout that drops a button fails here when the binding is built rather than silently losing
    // the handler.
    view = Utils.findRequiredView(source, R.id.button_main_activity, "method 'main'");
    mainButton = view;
    // DebouncingOnClickListener filters rapid repeat clicks before forwarding to doClick, so a
    // quick double tap normally triggers target.main() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        // The clicked view v is ignored, so if one activity method ever had to serve two buttons
        // it could not tell them apart from here.
        target.main();
      }
    });
    // Same pattern for the rest of the constructor: the quoted "method '...'" text only feeds the
    // exception message, while the method actually called is the one written in doClick.
    view = Utils.findRequiredView(source, R.id.button_make_token, "method 'token'");
    tokenButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.token();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_qrcode, "method 'testQrcode'");
    testQrcodeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testQrcode();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_qrcode2, "method 'testQrcode2'");
    testQrcode2Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testQrcode2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_qrcode_http, "method 'testHttpQrcode'");
    testHttpQrcodeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testHttpQrcode();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_start_location, "method 'startLoc'");
    startLocButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.startLoc();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop_location, "method 'stopLoc'");
    stopLocButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.stopLoc();
      }
    });
    // The id says is_start_location while the handler is isStart; the id and method name are
    // independent, and only the id has to exist in the layout.
    view = Utils.findRequiredView(source, R.id.button_is_start_location, "method 'isStart'");
    isStartButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.isStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_adbd, "method 'adbd'");
    adbdButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.adbd();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_task_start, "method 'startTask'");
    startTaskButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.startTask();
      }
    });
    // startTask and stopTask are separate buttons with separate listeners; nothing here enforces
    // that start is pressed before stop, so the activity methods must cope with either order.
    view = Utils.findRequiredView(source, R.id.button_task_stop, "method 'stopTask'");
    stopTaskButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.stopTask();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back_server_stop, "method 'stopBackServer'");
    stopBackServerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.stopBackServer();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_start_dog, "method 'startDog'");
    startDogButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.startDog();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop_dog, "method 'stopDog'");
    stopDogButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.stopDog();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_view_cache, "method 'viewCaches'");
    viewCachesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.viewCaches();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_load_cache, "method 'loadCaches'");
    loadCachesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.loadCaches();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add_cache_view, "method 'addCaches'");
    addCachesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.addCaches();
      }
    });
    // The cache handlers viewCaches, loadCaches, addCaches and uploadCache are bound in this
    // order, but binding order has no effect on when each runs; only clicks decide that.
    view = Utils.findRequiredView(source, R.id.button_cache_upload, "method 'uploadCache'");
    uploadCacheButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.uploadCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_n_loc_1, "method 'testNLoc'");
    testNLocButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testNLoc();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_n_loc_2, "method 'testNLoc2'");
    testNLoc2Button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testNLoc2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_single_dialog, "method 'onSingleDialog'");
    onSingleDialogButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onSingleDialog();
      }
    });
    // Id button_is_need_keep maps to isNeedTest; when changing either, match them by this line
    // rather than by name.
    view = Utils.findRequiredView(source, R.id.button_is_need_keep, "method 'isNeedTest'");
    isNeedTestButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.isNeedTest();
      }
    });
    // startHttp and stopHttp are bound to the ids button_start_netty_http and
    // button_stop_netty_http; the handlers, not this class, decide what starting or stopping does.
    view = Utils.findRequiredView(source, R.id.button_start_netty_http, "method 'startHttp'");
    startHttpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.startHttp();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop_netty_http, "method 'stopHttp'");
    stopHttpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.stopHttp();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_get_sign_info, "method 'getSignInfo'");
    getSignInfoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.getSignInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_test, "method 'testPay'");
    testPayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_test_wx, "method 'testWxPay'");
    testWxPayButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testWxPay();
      }
    });
    // Three buttons share the pay_test id prefix: testPay, testWxPay, and testDialog, whose name
    // does not mention paying but whose id does.
    view = Utils.findRequiredView(source, R.id.button_pay_test_dialog, "method 'testDialog'");
    testDialogButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testDialog();
      }
    });
    // The three bt_print ids map to testState, testPrintTask and testClosePrinter, none of whose
    // names carry the print prefix.
    view = Utils.findRequiredView(source, R.id.button_test_bt_print_state, "method 'testState'");
    testStateButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testState();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_bt_print_task, "method 'testPrintTask'");
    testPrintTaskButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testPrintTask();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_bt_print_close, "method 'testClosePrinter'");
    testClosePrinterButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testClosePrinter();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_bt, "method 'testBt'");
    testBtButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testBt();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_uuid, "method 'testUuid'");
    testUuidButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testUuid();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_face, "method 'testFace'");
    testFaceButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testFace();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_shortcut, "method 'testShortCutNum'");
    testShortCutNumButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.testShortCutNum();
      }
    });
    // mulText and oneText are bound to button_test_mulwater and button_test_onewater; these last
    // blocks run after every other lookup, so a throw from any earlier lookup leaves them and the
    // later button fields null.
    view = Utils.findRequiredView(source, R.id.button_test_mulwater, "method 'mulText'");
    mulTextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.mulText();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_onewater, "method 'oneText'");
    oneTextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.oneText();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local first so the field can be nulled before the rest runs; a second call then
    // sees null and throws at the next line instead of dereferencing already cleared button
    // fields.
    TestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's own fields are nulled too, so code in the activity that reads textView or
    // imagePic after unbind gets null rather than a stale view.
    target.textView = null;
    target.imagePic = null;

    // Removing the listener matters more than nulling the field: the listener captures the
    // activity, and the view may outlive this binding, so leaving it attached would keep the
    // activity reachable.
    mainButton.setOnClickListener(null);
    // Each field is nulled right after its listener is cleared; the pairs are independent, so
    // their order does not matter, but every button bound in the constructor needs a pair here.
    mainButton = null;
    tokenButton.setOnClickListener(null);
    tokenButton = null;
    testQrcodeButton.setOnClickListener(null);
    testQrcodeButton = null;
    testQrcode2Button.setOnClickListener(null);
    testQrcode2Button = null;
    testHttpQrcodeButton.setOnClickListener(null);
    testHttpQrcodeButton = null;
    startLocButton.setOnClickListener(null);
    startLocButton = null;
    stopLocButton.setOnClickListener(null);
    stopLocButton = null;
    isStartButton.setOnClickListener(null);
    isStartButton = null;
    adbdButton.setOnClickListener(null);
    adbdButton = null;
    startTaskButton.setOnClickListener(null);
    startTaskButton = null;
    stopTaskButton.setOnClickListener(null);
    stopTaskButton = null;
    stopBackServerButton.setOnClickListener(null);
    stopBackServerButton = null;
    startDogButton.setOnClickListener(null);
    startDogButton = null;
    stopDogButton.setOnClickListener(null);
    stopDogButton = null;
    viewCachesButton.setOnClickListener(null);
    viewCachesButton = null;
    loadCachesButton.setOnClickListener(null);
    loadCachesButton = null;
    addCachesButton.setOnClickListener(null);
    addCachesButton = null;
    uploadCacheButton.setOnClickListener(null);
    uploadCacheButton = null;
    testNLocButton.setOnClickListener(null);
    testNLocButton = null;
    testNLoc2Button.setOnClickListener(null);
    testNLoc2Button = null;
    onSingleDialogButton.setOnClickListener(null);
    onSingleDialogButton = null;
    isNeedTestButton.setOnClickListener(null);
    isNeedTestButton = null;
    startHttpButton.setOnClickListener(null);
    startHttpButton = null;
    stopHttpButton.setOnClickListener(null);
    stopHttpButton = null;
    getSignInfoButton.setOnClickListener(null);
    getSignInfoButton = null;
    testPayButton.setOnClickListener(null);
    testPayButton = null;
    testWxPayButton.setOnClickListener(null);
    testWxPayButton = null;
    testDialogButton.setOnClickListener(null);
    testDialogButton = null;
    testStateButton.setOnClickListener(null);
    testStateButton = null;
    testPrintTaskButton.setOnClickListener(null);
    testPrintTaskButton = null;
    testClosePrinterButton.setOnClickListener(null);
    testClosePrinterButton = null;
    testBtButton.setOnClickListener(null);
    testBtButton = null;
    testUuidButton.setOnClickListener(null);
    testUuidButton = null;
    testFaceButton.setOnClickListener(null);
    testFaceButton = null;
    testShortCutNumButton.setOnClickListener(null);
    testShortCutNumButton = null;
    mulTextButton.setOnClickListener(null);
    mulTextButton = null;
    // Last pair; a button added to the constructor without a matching line here would keep its
    // listener, and its field, after unbind.
    oneTextButton.setOnClickListener(null);
    oneTextButton = null;
  }
}
