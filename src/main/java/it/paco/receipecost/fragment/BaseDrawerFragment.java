/*
 * Base class for drawer screens: on pause it switches the activity's action bar icon toward the
 * arrow state through toggleActionBarIconMin.
 */
package it.paco.receipecost.fragment;

import it.paco.receipecost.activity.MainActivity;

public class BaseDrawerFragment extends BaseFragment{
	 
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onDetach();
		MainActivity.toggleActionBarIconMin(MainActivity.ActionDrawableState.ARROW);
	}

	
	

}
