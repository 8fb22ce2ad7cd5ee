/*
 * Base class for detail screens: on each resume it switches the activity's action bar icon to the
 * burger state.
 */
package it.paco.receipecost.fragment;

import it.paco.receipecost.activity.MainActivity;

public class BaseDetailFragment extends BaseFragment{

	@Override
	public void onResume() {
		super.onResume();
		MainActivity.setActionBarIcon(MainActivity.ActionDrawableState.BURGER);
	}
	
	
	@Override
	public void onPause() {
		super.onDetach();
	}
	
	

}
