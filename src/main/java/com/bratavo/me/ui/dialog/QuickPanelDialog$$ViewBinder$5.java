package com.bratavo.me.ui.dialog;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Runs onBtnTomorrowClick. The debouncing base ignores a second tap arriving within the same
 * frame.
 */
class QuickPanelDialog$$ViewBinder$5 extends DebouncingOnClickListener {
  final QuickPanelDialog$$ViewBinder binder;
  final QuickPanelDialog target;

  QuickPanelDialog$$ViewBinder$5(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
    this.binder = binder;
    this.target = target;
  }

  @Override
  public void doClick(View view) {
    this.target.onBtnTomorrowClick();
  }
}
