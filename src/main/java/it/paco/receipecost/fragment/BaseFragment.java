/*
 * Base class for the screens here: it saves the activity's string stack into the state bundle
 * under "mystack" and, when the fragment is recreated with saved state, puts those entries back
 * onto the activity's stack.
 */
package it.paco.receipecost.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import it.paco.receipecost.activity.MainActivity;

import java.util.ArrayList;

public class BaseFragment extends Fragment implements IFragment{

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(savedInstanceState != null){
			// The saved entries are added to whatever the stack already holds, which is not
			// cleared first.
			ArrayList<String> stack = savedInstanceState.getStringArrayList("mystack");
			((MainActivity) getActivity()).getMyStack().addAll(stack);
		}	
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A copy goes into the bundle, so later changes to the activity's stack don't alter the
		// saved state.
		outState.putStringArrayList("mystack", new ArrayList<String>(((MainActivity) getActivity()).getMyStack()));
	}
 
	 
	

}
