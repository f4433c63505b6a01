/*
 * Supplies the two pages of a date-and-time picker pager: page 0 is a calendar date picker and
 * page 1 an hour and minute picker, each titled from string resources through the application
 * context. Positions other than 0 and 1 give a null fragment and an empty title.
 */
package com.bratavo.me.ui.dialog.datehourutils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;

import java.util.Date;

public class DateHourAdapter extends FragmentPagerAdapter
{

	public DateHourAdapter(
		FragmentManager fragmentManager)
	{
		super(fragmentManager);
	}

	@Override
	public int getCount()
	{
		return 2; // pages: date / time
	}

	@Override
	public Fragment getItem(int i)
	{
		Fragment fragment = null;

		switch (i)
		{
			case 0:
				// The minimum date is one second before now, so today stays selectable while
				// earlier days are blocked.
				fragment = SelectDateFragment.newInstance(new Date().getTime() - 1000);
				break;
			case 1:
				fragment = new SelectTimeFragment();
				break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		String title = "";
		switch (position)
		{
			case 0:
				title = HTApplication.getAppContext().getResources().getString(R.string.event_select_date);
				break;
			case 1:
				title = HTApplication.getAppContext().getResources().getString(R.string.event_select_hour);
				break;
		}

		return title;
	}
}
