/*
 * Wires CodeLoginActivity's back view to its back() method through Butter Knife's debouncing click
 * listener, which drops quick repeat clicks, and removes that listener again in unbind.
 */
package com.selmetix.king.activity;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.selmetix.king.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CodeLoginActivity_ViewBinding implements Unbinder {
  private CodeLoginActivity target;

  private View backView;

  @UiThread
  public CodeLoginActivity_ViewBinding(final CodeLoginActivity target, View source) {
    this.target = target;

    View view;
    // If the view is missing, the lookup fails and names the "back" binding in its error.
    view = Utils.findRequiredView(source, R.id.tv_ac_code_login_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target marks the binding as released, so a second unbind throws instead of touching
    // released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
