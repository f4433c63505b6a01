/*
 * Connects nine buttons of a QuickPanelDialog's view to its click handlers. bind finds each button
 * by id in the inflated view and attaches a listener object that holds the dialog and calls one
 * handler method. The listener classes differ only in the method they call. QuickPanelDialog runs
 * this binder through ButterKnife.bind(this, view), so renaming a handler in the dialog means
 * changing the matching call here.
 */
package com.bratavo.me.ui.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.bratavo.me.R;

public class QuickPanelDialog$$ViewBinder<T extends QuickPanelDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with an error naming the handler, taken from the description string,
   * when the id is missing from the view, so every one of these ids must exist in the dialog's
   * layout. Each listener extends DebouncingOnClickListener, which ignores a quick repeat tap
   * until the previous one has been handled.
   */
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    ((View) finder.findRequiredView(source, R.id.btnDelete, "method 'onBtnDeleteClick'")).setOnClickListener(new DeleteClickListener(this, target));
    ((View) finder.findRequiredView(source, R.id.btnDueDate, "method 'onBtnDueDateClick'")).setOnClickListener(new DueDateClickListener(this, target));
    ((View) finder.findRequiredView(source, R.id.btnEdit, "method 'onBtnEditClick'")).setOnClickListener(new EditClickListener(this, target));
    ((View) finder.findRequiredView(source, R.id.btnToday, "method 'onBtnTodayClick'")).setOnClickListener(new TodayClickListener(this, target));
    ((View) finder.findRequiredView(source, R.id.btnTomorrow, "method 'onBtnTomorrowClick'")).setOnClickListener(new TomorrowClickListener(this, target));
    ((View) finder.findRequiredView(source, R.id.btnMove, "method 'onBtnMoveClick'")).setOnClickListener(new MoveClickListener(this, target));
    ((View) finder.findRequiredView(source, R.id.btnNextWeek, "method 'onBtnNextWeekClick'")).setOnClickListener(new NextWeekClickListener(this, target));
    ((View) finder.findRequiredView(source, R.id.btnRepeat, "method 'onBtnRepeatClick'")).setOnClickListener(new RepeatClickListener(this, target));
    ((View) finder.findRequiredView(source, R.id.btnFavourite, "method 'onBtnFavouriteClick'")).setOnClickListener(new FavouriteClickListener(this, target));
  }

  /**
   * Nothing to undo here: bind assigns no fields on the target and only sets listeners on views
   * the dialog owns.
   */
  @Override
  public void unbind(T target) {
  }

  /**
   * Delete button: calls onBtnDeleteClick, which may open a further choice for repeating tasks.
   */
  static class DeleteClickListener extends DebouncingOnClickListener {
    final QuickPanelDialog$$ViewBinder binder;
    final QuickPanelDialog target;

    DeleteClickListener(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
      this.binder = binder;
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      this.target.onBtnDeleteClick();
    }
  }

  /**
   * Due date button: calls onBtnDueDateClick, which opens the date picker or refuses for repeating
   * tasks.
   */
  static class DueDateClickListener extends DebouncingOnClickListener {
    final QuickPanelDialog$$ViewBinder binder;
    final QuickPanelDialog target;

    DueDateClickListener(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
      this.binder = binder;
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      this.target.onBtnDueDateClick();
    }
  }

  /**
   * Edit button: onBtnEditClick closes the panel and opens task editing.
   */
  static class EditClickListener extends DebouncingOnClickListener {
    final QuickPanelDialog$$ViewBinder binder;
    final QuickPanelDialog target;

    EditClickListener(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
      this.binder = binder;
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      this.target.onBtnEditClick();
    }
  }

  /**
   * Today button: onBtnTodayClick sets the due date to the current moment.
   */
  static class TodayClickListener extends DebouncingOnClickListener {
    final QuickPanelDialog$$ViewBinder binder;
    final QuickPanelDialog target;

    TodayClickListener(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
      this.binder = binder;
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      this.target.onBtnTodayClick();
    }
  }

  /**
   * Tomorrow button: onBtnTomorrowClick moves the due date to now plus one day.
   */
  static class TomorrowClickListener extends DebouncingOnClickListener {
    final QuickPanelDialog$$ViewBinder binder;
    final QuickPanelDialog target;

    TomorrowClickListener(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
      this.binder = binder;
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      this.target.onBtnTomorrowClick();
    }
  }

  /**
   * Move button: onBtnMoveClick starts the list loader, and the picker appears only once loading
   * finishes.
   */
  static class MoveClickListener extends DebouncingOnClickListener {
    final QuickPanelDialog$$ViewBinder binder;
    final QuickPanelDialog target;

    MoveClickListener(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
      this.binder = binder;
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      this.target.onBtnMoveClick();
    }
  }

  /**
   * Next week button: onBtnNextWeekClick sets the due date seven days from now.
   */
  static class NextWeekClickListener extends DebouncingOnClickListener {
    final QuickPanelDialog$$ViewBinder binder;
    final QuickPanelDialog target;

    NextWeekClickListener(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
      this.binder = binder;
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      this.target.onBtnNextWeekClick();
    }
  }

  /**
   * Repeat button: onBtnRepeatClick opens the list of repeating choices.
   */
  static class RepeatClickListener extends DebouncingOnClickListener {
    final QuickPanelDialog$$ViewBinder binder;
    final QuickPanelDialog target;

    RepeatClickListener(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
      this.binder = binder;
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      this.target.onBtnRepeatClick();
    }
  }

  /**
   * Favourite button: onBtnFavouriteClick toggles the flag and saves.
   */
  static class FavouriteClickListener extends DebouncingOnClickListener {
    final QuickPanelDialog$$ViewBinder binder;
    final QuickPanelDialog target;

    FavouriteClickListener(QuickPanelDialog$$ViewBinder binder, QuickPanelDialog target) {
      this.binder = binder;
      this.target = target;
    }

    @Override
    public void doClick(View view) {
      this.target.onBtnFavouriteClick();
    }
  }
}
