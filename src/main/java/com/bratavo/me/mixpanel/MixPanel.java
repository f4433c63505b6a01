/*
 * Sends analytics to Mixpanel through one static MixpanelAPI handle that every MixPanel object and
 * getInstance share. Creating a MixPanel stores that handle, identifies the user by the id stored
 * in AppData, and tags the profile as Premium or Free. trackScreen and setUserData then add events
 * and profile properties, and flush pushes the queued data out.
 */
package com.bratavo.me.mixpanel;

import android.content.Context;

import com.bratavo.me.preferences.AppData;
import com.bratavo.me.utils.Utils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Registers the user and the tracked events with MixPanel through one shared instance,
 * then flushes the data
 * 
 * */
public class MixPanel {
	/**
	 * Shared across instances: the constructor overwrites it every time, while getInstance only
	 * fills it when it is still null.
	 */
	static MixpanelAPI mixpanel = null;
	AppData myAppData;

	public MixPanel(Context context) {
		mixpanel = MixpanelAPI.getInstance(context, Utils.MIXPANEL_TOKEN);

		myAppData = new AppData(context);
		mixpanel.identify(myAppData.getId());
		mixpanel.getPeople().identify(myAppData.getId());

		// Only the value 1 counts as premium; 0 or any other value sets Type to Free.
		if (myAppData.isPremium() == 1)
			mixpanel.getPeople().set("Type", "Premium");
		else
			mixpanel.getPeople().set("Type", "Free");

	}

	public static MixpanelAPI getInstance(Context context) {
		if (mixpanel == null)
			mixpanel = MixpanelAPI.getInstance(context, Utils.MIXPANEL_TOKEN);

		return mixpanel;
	}

	public void trackScreen(String screen) {
		// Strips every occurrence of Fragment, so a screen named HomeFragment is tracked as the
		// event Home.
		String eventName = screen.replace("Fragment", "");

		mixpanel.track(eventName, null);
	}

	public void setUserData(JSONObject userData) {
		String type;

		try {

			if (userData.has("email"))
				mixpanel.getPeople().set("$email", userData.get("email"));

			if (userData.has("nick"))
				mixpanel.getPeople().set("nick", userData.get("nick"));

			if (userData.has("signupDate"))
				mixpanel.getPeople().set("SignupDate",
						userData.get("signupDate"));

			// getInt throws if fs_subscriptionType is absent or not numeric, and the catch below
			// then skips the subscription and payment date properties. Code -1 and any unlisted
			// code both map to None.
			switch (userData.getInt("fs_subscriptionType")) {
			case -1:
				type = "None";
				break;
			case 1:
				type = "Yearly";
				break;
			case 2:
				type = "Monthly";
				break;
			case 3:
				type = "Yearly Cupon";
				break;
			default:
				type = "None";
			}

			if (userData.has("SubscriptionType"))
				mixpanel.getPeople().set("SubscriptionType", type);

			if (userData.has("fs_subscriptionDate"))
				mixpanel.getPeople().set("SubscriptionDate",
						userData.getString("fs_subscriptionDate"));

			if (userData.has("fs_nextPaymentDate"))
				mixpanel.getPeople().set("NextPaymentDate",
						userData.getString("fs_nextPaymentDate"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void flush() {
		mixpanel.flush();
	}

}
