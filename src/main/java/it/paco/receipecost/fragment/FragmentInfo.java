/*
 * Info screen that lists links, each built from an HTML string resource. onCreateView inflates the
 * layout and, for each of six TextViews, parses its resource with Html.fromHtml and sets
 * LinkMovementMethod so the anchors respond to taps. On resume the activity gets an empty toolbar
 * menu and this screen's icon. On pause, pending Crouton messages are cancelled.
 */
package it.paco.receipecost.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import it.paco.receipecost.R;
import it.paco.receipecost.listener.ToolbarMenuListener;

public class FragmentInfo extends BaseDetailFragment{

	public final static String TAG = INFO;
	
	/**
	 * MENU_EMPTY puts no actions in the toolbar while this screen is shown.
	 */
	public static int menu = MENU_EMPTY;
	public static final int icon = R.drawable.info_white ;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		((ToolbarMenuListener)getActivity()).changeMenuStructure(menu, FragmentInfo.TAG, R.drawable.info_white);
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		
		TextView croutonLink = (TextView)view.findViewById(R.id.linkcrouton);
		// Without LinkMovementMethod, the links parsed by Html.fromHtml would be drawn but would
		// not react to taps.
		croutonLink.setMovementMethod(LinkMovementMethod.getInstance());
		croutonLink.setText(Html.fromHtml(getActivity().getResources().getString(R.string.crouton)));

		TextView circleImageViewLink = (TextView)view.findViewById(R.id.linkcircleimageview);
		circleImageViewLink.setMovementMethod(LinkMovementMethod.getInstance());
		circleImageViewLink.setText(Html.fromHtml(getActivity().getResources().getString(R.string.circleimageview)));
		
		TextView iconsLink = (TextView)view.findViewById(R.id.linkicons);
		iconsLink.setMovementMethod(LinkMovementMethod.getInstance());
		iconsLink.setText(Html.fromHtml(getActivity().getResources().getString(R.string.icons)));
		
		TextView swipeToDismissUndoLink = (TextView)view.findViewById(R.id.androidswipetodismissundo);
		swipeToDismissUndoLink.setMovementMethod(LinkMovementMethod.getInstance());
		swipeToDismissUndoLink.setText(Html.fromHtml(getActivity().getResources().getString(R.string.androidswipetodismissundo)));
		
		TextView picassoLink = (TextView)view.findViewById(R.id.linkpicasso);
		picassoLink.setMovementMethod(LinkMovementMethod.getInstance());
		picassoLink.setText(Html.fromHtml(getActivity().getResources().getString(R.string.picasso)));
		
		TextView materialDialogsLink = (TextView)view.findViewById(R.id.linkmaterialdialog);
		materialDialogsLink.setMovementMethod(LinkMovementMethod.getInstance());
		materialDialogsLink.setText(Html.fromHtml(getActivity().getResources().getString(R.string.afollestadmaterialdialogs)));
		
		return view;
	}

	@Override
	public void onPause() {
		// Messages are cancelled before super.onPause, so queued ones don't appear over the next
		// screen.
		Crouton.cancelAllCroutons();
		super.onPause();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	
}
