package com.bratavo.me.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;

import com.bratavo.me.R;

/**
 * Wires each button in the inflated dialog view to its handler. findRequiredView throws when an id
 * is missing and names the method in its message, so every id below must exist in the layout.
 */
public class QuickPanelDialog$$ViewBinder<T extends QuickPanelDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    ((View) finder.findRequiredView(source, R.id.btnDelete, "method 'onBtnDeleteClick'")).setOnClickListener(new QuickPanelDialog$$ViewBinder$1(this, target));
    ((View) finder.findRequiredView(source, R.id.btnDueDate, "method 'onBtnDueDateClick'")).setOnClickListener(new QuickPanelDialog$$ViewBinder$2(this, target));
    ((View) finder.findRequiredView(source, R.id.btnEdit, "method 'onBtnEditClick'")).setOnClickListener(new QuickPanelDialog$$ViewBinder$3(this, target));
    ((View) finder.findRequiredView(source, R.id.btnToday, "method 'onBtnTodayClick'")).setOnClickListener(new QuickPanelDialog$$ViewBinder$4(this, target));
    ((View) finder.findRequiredView(source, R.id.btnTomorrow, "method 'onBtnTomorrowClick'")).setOnClickListener(new QuickPanelDialog$$ViewBinder$5(this, target));
    ((View) finder.findRequiredView(source, R.id.btnMove, "method 'onBtnMoveClick'")).setOnClickListener(new QuickPanelDialog$$ViewBinder$6(this, target));
    ((View) finder.findRequiredView(source, R.id.btnNextWeek, "method 'onBtnNextWeekClick'")).setOnClickListener(new QuickPanelDialog$$ViewBinder$7(this, target));
    ((View) finder.findRequiredView(source, R.id.btnRepeat, "method 'onBtnRepeatClick'")).setOnClickListener(new QuickPanelDialog$$ViewBinder$8(this, target));
    ((View) finder.findRequiredView(source, R.id.btnFavourite, "method 'onBtnFavouriteClick'")).setOnClickListener(new QuickPanelDialog$$ViewBinder$9(this, target));
  }

  /**
   * Nothing is released here. The listeners keep their target until the view is discarded.
   */
  @Override
  public void unbind(T target) {
  }
}
