/*
 * Supplies the two pages of the from-to dialog pager, each a DateHourFragment built with its own
 * position, so page 0 edits the from time and page 1 the to time. Titles come from string
 * resources through the application context, and other positions give a null fragment and an empty
 * title.
 */
package com.bratavo.me.ui.dialog.datehourutils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;

public class FromToAdapter extends FragmentPagerAdapter
{

	public FromToAdapter(
		FragmentManager fragmentManager)
	{
		super(fragmentManager);
	}

	@Override
	public int getCount()
	{
		return 2; // pages: from / to
	}

	@Override
	public Fragment getItem(int i)
	{
		Fragment fragment = null;

		switch(i)
		{
			case 0:
				fragment = DateHourFragment.newInstance(0);
				break;
			case 1:
				fragment = DateHourFragment.newInstance(1);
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
				title = HTApplication.getAppContext().getResources().getString(R.string.event_select_from);
				break;
			case 1:
				title = HTApplication.getAppContext().getResources().getString(R.string.event_select_to);
				break;
		}

		return title;
	}
}
