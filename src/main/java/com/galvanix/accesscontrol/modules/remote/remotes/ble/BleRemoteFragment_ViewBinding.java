/*
 * Connects the fragment's refresh button to its onRetry handler through ButterKnife and undoes
 * that wiring later. The constructor binds once, and unbind may run only once after it.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.ble;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galvanix.accesscontrol.R;

public class BleRemoteFragment_ViewBinding implements Unbinder {
  private BleRemoteFragment target;

  private View btnRefreshThrottledView;

  public BleRemoteFragment_ViewBinding(final BleRemoteFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when R.id.btnRefreshThrottled is missing from source, so a layout
    // without the button fails at bind time rather than on a tap.
    view = Utils.findRequiredView(source, R.id.btnRefreshThrottled, "method 'onRetry'");
    btnRefreshThrottledView = view;
    // DebouncingOnClickListener ignores rapid repeated taps, so a quick burst of clicks calls
    // onRetry only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetry();
      }
    });
  }

  @Override
  public void unbind() {
    // A null target marks the binding as already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Clearing the listener drops the anonymous listener's hold on the fragment.
    btnRefreshThrottledView.setOnClickListener(null);
    btnRefreshThrottledView = null;
  }
}
