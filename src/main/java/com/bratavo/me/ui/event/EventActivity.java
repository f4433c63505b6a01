/*
 * Screen for one event: it opens a details fragment when the launching intent carries an event, or
 * an edit fragment for a new event when it does not, and swaps in an edit fragment when asked to
 * edit. It acts as the listener for both fragments, finishing once an event is saved, deleted,
 * removed or closed. A token-expired bus event sends the user to login.
 */
package com.bratavo.me.ui.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.bratavo.me.HTApplication;
import com.bratavo.me.R;
import com.bratavo.me.model.HTEvent;
import com.bratavo.me.ui.BaseActivity;
import com.bratavo.me.ui.login.LoginActivity;
import com.squareup.otto.Subscribe;

public class EventActivity extends BaseActivity implements EventDetailsFragment.OnEventDetailsEvent, EventEditFragment.OnEventEditEvent
{


	@Subscribe
	public void onTokenExpired(
		HTApplication.TokenExpired event)
	{
		// The activity start and toast are run on the UI thread, whichever thread posted the bus
		// event.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				LoginActivity.start(EventActivity.this, true, true);
				Toast.makeText(EventActivity.this, R.string.error_token_expired, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void start(
		Context context)
	{
		Intent intent = new Intent(context, EventActivity.class);
		context.startActivity(intent);
	}

	public static void startWithEvent(
		Context context,
		HTEvent event)
	{
		context.startActivity(createIntent(context, event));
	}

	public static Intent createIntent(
		Context context,
		HTEvent event)
	{
		Intent intent = new Intent(context, EventActivity.class);
		// The event goes in as a parcelable extra under the key readExtras looks up; start leaves
		// it out, which opens the create flow.
		intent.putExtra("event", event);
		return intent;
	}

	private Toolbar toolbar;
	private HTEvent event;
	private Fragment detailsFragment;
	private Fragment currentFragment;

	@Override
	protected void onCreate(
		Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_event);

		initToolbar();

		readExtras();

		if (findViewById(R.id.fragment_container) != null)
		{

			// After a recreate the fragment manager restores the fragments already added, so
			// adding them again would stack a second copy; detailsFragment and currentFragment
			// then stay null.
			if (savedInstanceState != null)
			{
				return;
			}

			if (event == null)
			{
				// create new event
				getAnalytics().logEventEditionView();
				currentFragment = EventEditFragment.newInstance();
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, currentFragment).commit();
			}
			else
			{
				// show event details
				getAnalytics().logEventInfoCardView();
				detailsFragment = EventDetailsFragment.newInstance(event.getIdentifier());
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, detailsFragment).commit();
			}
		}
	}

	private void readExtras()
	{
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			event = extras.getParcelable("event");
		}
	}

	private void initToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onEventSaved(
		HTEvent event)
	{
		finish();
	}

	@Override
	public void onEventDeleted(
		HTEvent event)
	{
		finish();
	}

	@Override
	public void onClose()
	{
		finish();
	}

	@Override
	public void onEventRemoved()
	{
		finish();
	}

	@Override
	public void onEditEvent(
		HTEvent event)
	{
		onEditRequested(event);
	}

	@Override
	public void onEditRequested(
		HTEvent event)
	{
		currentFragment = EventEditFragment.newInstanceForEvent(event);
		// Replacing with a back stack entry lets Back return to the details page instead of
		// closing the activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, currentFragment).addToBackStack(null).commit();
	}
}
