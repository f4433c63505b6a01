/*
 * Hosts the five-page welcome tour: a ViewPager fed by a FragmentPagerAdapter shows one step
 * fragment per position, and a row of five indicator images tracks the current page. onCreate
 * looks up the indicator views and layoutSteps before the pager can report a page change, because
 * the listener writes to those fields. Selecting the last page wires its buttons, whose main
 * action opens LoginActivity and ends the tour; the back key closes the tour with a fade
 * transition.
 */
package com.bratavo.me.welcometour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import android.support.v7.app.AppCompatActivity;

import com.bratavo.me.R;
import com.bratavo.me.ui.login.LoginActivity;

public class ViewPagerFragmentActivity extends AppCompatActivity{

	/**
	 * Must match the five cases in getItem and the five indicator images; positions run from 0 to
	 * 4.
	 */
	final int PAGE_COUNT = 5;
	private ImageView stepImage1, stepImage2, stepImage3, stepImage4, stepImage5;
	private LinearLayout lySteps;
	private YipiViewPagerListener yPagerListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.welcome_tour );
		this.getSupportActionBar().hide();
		
		if (yPagerListener == null) { yPagerListener = new YipiViewPagerListener(); }

		stepImage1 = (ImageView) findViewById(R.id.step1);
		stepImage2 = (ImageView) findViewById(R.id.step2);
		stepImage3 = (ImageView) findViewById(R.id.step3);
		stepImage4 = (ImageView) findViewById(R.id.step4);
		stepImage5 = (ImageView) findViewById(R.id.step5);
		lySteps = (LinearLayout) findViewById(R.id.layoutSteps);

		ViewPager pager = (ViewPager) findViewById(R.id.vpTour);
		// The fragment manager keeps the page fragments it creates, so the adapter's getItem runs
		// only for positions that do not have one yet.
		pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		//Bind the listener for page change events
		pager.setOnPageChangeListener(yPagerListener);

		//The first page is shown by default, so highlight the first step indicator
		stepImage1.setBackgroundResource(R.drawable.step_on);

	}

	@Override
	public void onBackPressed(){

		super.onBackPressed();
		// Set after the back handling so that the closing transition uses the fade animations
		// instead of the platform default.
		super.overridePendingTransition(R.anim.fadeout_back, R.anim.fadein_back);
		finish();
	}

	private class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public int getCount() {
			return PAGE_COUNT;
		}

		@Override
		public Fragment getItem(int pos) {

			// Runs each time the pager needs a new page fragment, and shows the indicator row
			// again.
			findViewById(R.id.layoutSteps).setVisibility(View.VISIBLE);

			Fragment fragment;

			switch(pos) {

			case 0: fragment = FirstFragment.newInstance("FirstFragment, Instance 1"); break;
			case 1: fragment = SecondFragment.newInstance("SecondFragment, Instance 1"); break;
			case 2: fragment = ThirdFragment.newInstance("ThirdFragment, Instance 1"); break;
			case 3: fragment = FourthFragment.newInstance("FourthFragment, Instance 1"); break;
			case 4: fragment = FifthFragment.newInstance("FifthFragment, Instance 1"); break;
			default: fragment = FifthFragment.newInstance("FifthFragment, Instance 1");

			}

			return fragment;

		}

	}

	//Listener for handling events on view pager.
	private class YipiViewPagerListener extends
	ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {

			// Every indicator is reset to off before the selected one is turned on, so at most one
			// shows as active after each selection.
			lySteps.setVisibility(View.VISIBLE);
			stepImage1.setBackgroundResource(R.drawable.step_off);
			stepImage2.setBackgroundResource(R.drawable.step_off);
			stepImage3.setBackgroundResource(R.drawable.step_off);
			stepImage4.setBackgroundResource(R.drawable.step_off);
			stepImage5.setBackgroundResource(R.drawable.step_off);

			switch(position) {
			case 0:
				stepImage1.setBackgroundResource(R.drawable.step_on);
				break;
			case 1:
				stepImage2.setBackgroundResource(R.drawable.step_on);
				break;
			case 2:
				stepImage3.setBackgroundResource(R.drawable.step_on);
				break;
			case 3:
				stepImage4.setBackgroundResource(R.drawable.step_on);
				break;
			case 4:
				stepImage5.setBackgroundResource(R.drawable.step_on);
				// Last page: wire up its buttons
				findViewById(R.id.wtButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ViewPagerFragmentActivity.this, LoginActivity.class);
						startActivity(intent);
						// Finishing removes the tour from the back stack, so pressing back on the
						// login screen does not return here.
						finish();
					}
				});
				findViewById(R.id.wtUrl).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The link and social buttons only show a short toast naming their target.
						Toast.makeText(getApplicationContext(),"url",Toast.LENGTH_SHORT).show();
					}
				});
				
				findViewById(R.id.wtTwitter).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getApplicationContext(),"Twitter",Toast.LENGTH_SHORT).show();
					}
				});
				
				findViewById(R.id.wtFacebook).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(getApplicationContext(),"Facebook",Toast.LENGTH_SHORT).show();
					}
				});
				break;
			default:
				break;
			}

		}
	}
}
