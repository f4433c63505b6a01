/*
 * Lets a calendar page pass a chosen event up to its parent.
 */
package com.bratavo.me.ui.calendar;

import com.bratavo.me.model.HTEvent;

public interface NavigateToEvent {

    public void navigateToEvent(HTEvent event);

}
