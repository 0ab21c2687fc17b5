package com.calvora.androidapp;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the telephony service's default SMS subscription, which Robolectric lacks, so that
 * SmsManager.getDefault().divideMessage runs the platform's own split. The subscription is the
 * default one that Robolectric keeps; sending stays Robolectric's.
 */
@Implements(SmsManager.class)
public class SmsSubscription extends ShadowSmsManager
{
	/**
	 * Returns the default SMS subscription id with no telephony call.
	 */
	@Implementation
	protected int getSubscriptionId() {
		return getDefaultSmsSubscriptionId();
	}
}
