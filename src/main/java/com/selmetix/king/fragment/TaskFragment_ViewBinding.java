/*
 * Connects TaskFragment's layout to its fields and click methods. The constructor looks up each
 * required view in source and stores it in the matching field. For clickable rows it also installs
 * a DebouncingOnClickListener that calls the fragment's handler. A missing id makes the lookup
 * throw, with the given description in the message. unbind clears the fields and listeners so the
 * fragment no longer refers to the views, and it may be called only once.
 */
package com.selmetix.king.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.selmetix.king.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TaskFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled in unbind; a null value marks the bindings as already
   * cleared.
   */
  private TaskFragment target;

  /**
   * Each clickable view is kept so that unbind can detach its listener, including the two rows
   * that have no field on the fragment.
   */
  private View wheelView;

  private View inputInvateView;

  private View advanceView;

  private View watchVideoView;

  private View newsView;

  private View invateFriendView;

  private View openBoxView;

  private View taowawaView;

  private View shangShangQianView;

  private View pddWheelView;

  private View stepExchangeView;

  @UiThread
  public TaskFragment_ViewBinding(final TaskFragment target, View source) {
    this.target = target;

    View view;
    // The description string only feeds the exception message when the id is missing from source.
    view = Utils.findRequiredView(source, R.id.rl_fg_wheel, "field 'rlWheel' and method 'wheel'");
    target.rlWheel = Utils.castView(view, R.id.rl_fg_wheel, "field 'rlWheel'", RelativeLayout.class);
    wheelView = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the next
    // main-thread post, so a fast double tap runs wheel() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wheel();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fg_task_input_invate, "field 'rlInputInvate' and method 'toInputInvateCode'");
    target.rlInputInvate = Utils.castView(view, R.id.rl_fg_task_input_invate, "field 'rlInputInvate'", RelativeLayout.class);
    inputInvateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toInputInvateCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fg_task_advance, "field 'rlAdvance' and method 'toAdvance'");
    target.rlAdvance = Utils.castView(view, R.id.rl_fg_task_advance, "field 'rlAdvance'", RelativeLayout.class);
    advanceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAdvance();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fg_task_watch_video, "field 'rlWatchVideo' and method 'toWatchVideo'");
    target.rlWatchVideo = Utils.castView(view, R.id.rl_fg_task_watch_video, "field 'rlWatchVideo'", RelativeLayout.class);
    watchVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toWatchVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fg_task_news, "field 'rlNews' and method 'toNews'");
    target.rlNews = Utils.castView(view, R.id.rl_fg_task_news, "field 'rlNews'", RelativeLayout.class);
    newsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toNews();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fg_task_invate_friend, "field 'rlInvateFriend' and method 'invateFriend'");
    target.rlInvateFriend = Utils.castView(view, R.id.rl_fg_task_invate_friend, "field 'rlInvateFriend'", RelativeLayout.class);
    invateFriendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.invateFriend();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fg_task_box, "field 'rlOpenBox' and method 'openBox'");
    target.rlOpenBox = Utils.castView(view, R.id.rl_fg_task_box, "field 'rlOpenBox'", RelativeLayout.class);
    openBoxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openBox();
      }
    });
    // Views without a click handler are only looked up and cast; no reference is kept here because
    // there is no listener to clear.
    target.tvWatchVideo = Utils.findRequiredViewAsType(source, R.id.tv_fg_task_watch_video, "field 'tvWatchVideo'", TextView.class);
    target.tvWatchVideoLess = Utils.findRequiredViewAsType(source, R.id.tv_fg_task_watch_video_less, "field 'tvWatchVideoLess'", TextView.class);
    target.tvWhell = Utils.findRequiredViewAsType(source, R.id.tv_fg_task_whell, "field 'tvWhell'", TextView.class);
    target.tvWheelLess = Utils.findRequiredViewAsType(source, R.id.tv_fg_task_whell_less, "field 'tvWheelLess'", TextView.class);
    target.llContainer = Utils.findRequiredViewAsType(source, R.id.ll_fg_task_sign_container, "field 'llContainer'", LinearLayout.class);
    target.ivBtn = Utils.findRequiredViewAsType(source, R.id.iv_fg_task_top_center_btn, "field 'ivBtn'", ImageView.class);
    target.tvTodayCoins = Utils.findRequiredViewAsType(source, R.id.tv_fg_task_sign_today_coins, "field 'tvTodayCoins'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_fg_task_taowawa, "field 'rlTaowawa' and method 'taowawa'");
    target.rlTaowawa = Utils.castView(view, R.id.rl_fg_task_taowawa, "field 'rlTaowawa'", RelativeLayout.class);
    taowawaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.taowawa();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fg_task_shangshangqian, "field 'rlShangShangQian' and method 'shagnshangqian'");
    target.rlShangShangQian = Utils.castView(view, R.id.rl_fg_task_shangshangqian, "field 'rlShangShangQian'", RelativeLayout.class);
    shangShangQianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shagnshangqian();
      }
    });
    // pddWheel and stepExchange are bound as methods only, so the fragment gets no field for these
    // rows.
    view = Utils.findRequiredView(source, R.id.rl_fg_task_pdd_wheel, "method 'pddWheel'");
    pddWheelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pddWheel();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fg_task_step_exchange, "method 'stepExchange'");
    stepExchangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stepExchange();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TaskFragment target = this.target;
    // A second call finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference first means any later unbind is rejected even if the steps below
    // throw.
    this.target = null;

    target.rlWheel = null;
    target.rlInputInvate = null;
    target.rlAdvance = null;
    target.rlWatchVideo = null;
    target.rlNews = null;
    target.rlInvateFriend = null;
    target.rlOpenBox = null;
    target.tvWatchVideo = null;
    target.tvWatchVideoLess = null;
    target.tvWhell = null;
    target.tvWheelLess = null;
    target.llContainer = null;
    target.ivBtn = null;
    target.tvTodayCoins = null;
    target.rlTaowawa = null;
    target.rlShangShangQian = null;

    // Removing the listeners drops their references to the fragment, so the views no longer keep
    // it reachable.
    wheelView.setOnClickListener(null);
    wheelView = null;
    inputInvateView.setOnClickListener(null);
    inputInvateView = null;
    advanceView.setOnClickListener(null);
    advanceView = null;
    watchVideoView.setOnClickListener(null);
    watchVideoView = null;
    newsView.setOnClickListener(null);
    newsView = null;
    invateFriendView.setOnClickListener(null);
    invateFriendView = null;
    openBoxView.setOnClickListener(null);
    openBoxView = null;
    taowawaView.setOnClickListener(null);
    taowawaView = null;
    shangShangQianView.setOnClickListener(null);
    shangShangQianView = null;
    pddWheelView.setOnClickListener(null);
    pddWheelView = null;
    stepExchangeView.setOnClickListener(null);
    stepExchangeView = null;
  }
}
