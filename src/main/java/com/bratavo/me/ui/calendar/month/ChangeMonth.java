/*
 * Callback for moving to the next or previous month from a date.
 */
package com.bratavo.me.ui.calendar.month;

import java.util.Date;

public abstract interface ChangeMonth
{
  public abstract void moveToNextMonth(Date date);

  public abstract void moveToPreviousMonth(Date date);
}
