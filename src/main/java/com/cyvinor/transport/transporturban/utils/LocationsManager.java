package com.cyvinor.transport.transporturban.utils;

import android.location.Criteria;

/**
 * Location helpers for the map screen.
 */
public class LocationsManager {

	/**
	 * A coarse, low-power criteria, for a network fix while GPS has none.
	 */
	public static Criteria createCoarseCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

}
