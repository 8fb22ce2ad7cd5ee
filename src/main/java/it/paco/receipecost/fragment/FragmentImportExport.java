/*
 * Shows the status of the last import and export: the account name, when each was requested and
 * run, and its outcome text. onCreate keeps the hosting MainActivity, and the other methods use
 * it. onResume registers the activity's receiver, fills the view from the activity's
 * ImportExportData and sets the toolbar menu. onPause unregisters the receiver and cancels pending
 * Crouton messages, so registering and unregistering stay paired with resume and pause.
 * changeExportState lets the activity refresh the export outcome text after initView has run.
 */
package it.paco.receipecost.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.applicationdata.ImportExportData;
import it.paco.receipecost.listener.ToolbarMenuListener;

import java.text.SimpleDateFormat;

public class FragmentImportExport extends BaseDetailFragment implements IFragmentImportExport{

	public final static String TAG = IMPORT_EXPORT;

	/**
	 * Toolbar icons handed to the activity each time this screen resumes.
	 */
	public static int menu = MENU_ICON_CHANGE_ACCOUNT | MENU_ICON_START_IMPORT | MENU_ICON_START_EXPORT;
	/**
	 * The same drawable is passed to changeMenuStructure in onResume.
	 */
	public static final int icon = android.R.drawable.ic_popup_sync ;

	private MainActivity mainActivity;
	private View viewRoot;
	private ImportExportData importExportData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onPause and initView use it, and onResume comes only after onCreate.
		mainActivity = (MainActivity)getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		mainActivity.registerMyReceiver();
		// Runs on every resume, so data that changed while the screen was paused shows on return;
		// it needs viewRoot, which onCreateView sets before onResume.
		initView();
		((ToolbarMenuListener)getActivity()).changeMenuStructure(menu, FragmentImportExport.TAG, android.R.drawable.ic_popup_sync);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewRoot = inflater.inflate(R.layout.fragment_importexport, container, false);
		return viewRoot;
	}

	@Override
	public void onPause() {
		// Unregisters before super.onPause, mirroring the registration done in onResume.
		mainActivity.unregisterMyReceiver();
		Crouton.cancelAllCroutons();
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initView(){
		importExportData = mainActivity.getImportExportData();
		if(importExportData.getUsername()!=null){
			((TextView)viewRoot.findViewById(R.id.username)).setText(importExportData.getUsername());
		}
		// Day-month-year with 24-hour time; fields whose date is null keep their layout text.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		if(importExportData.getLastImportRequestData() != null){
			((TextView)viewRoot.findViewById(R.id.importlastrequest)).setText(sdf.format(importExportData.getLastImportRequestData()));
		}
		if(importExportData.getLastImportExecutionData() != null){
			((TextView)viewRoot.findViewById(R.id.importlastexecution)).setText(sdf.format(importExportData.getLastImportExecutionData()));
		}
		TextView importState = ((TextView)viewRoot.findViewById(R.id.importlastexecutionstate));
		// A state of 0 is taken as no recorded outcome and shows the "ended" text; any other value
		// is used directly as a string resource id.
		if(importExportData.getLastImportState()==0 || mainActivity.getResources().getString(importExportData.getLastImportState())==null){
			importState.setText(mainActivity.getResources().getString(R.string.ended));
		}
		else importState.setText(mainActivity.getResources().getString(importExportData.getLastImportState()));

		if(importExportData.getLastExportRequestData() != null){
			((TextView)viewRoot.findViewById(R.id.exportlastrequest)).setText(sdf.format(importExportData.getLastExportRequestData()));
		}
		if(importExportData.getLastExportExecutionData() != null){
			((TextView)viewRoot.findViewById(R.id.exportlastexecution)).setText(sdf.format(importExportData.getLastExportExecutionData()));
		}
		TextView exportState = ((TextView)viewRoot.findViewById(R.id.exportlastexecutionstate));
		if(importExportData.getLastExportState()==0 || mainActivity.getResources().getString(importExportData.getLastExportState())==null) {
			exportState.setText(mainActivity.getResources().getString(R.string.ended));
		}
		else exportState.setText(mainActivity.getResources().getString(importExportData.getLastExportState()));
	}

	/**
	 * Writes the current export state straight into its TextView as a string resource id; it
	 * relies on viewRoot and importExportData already being set by onCreateView and initView.
	 */
	@Override
	public void changeExportState(){
		((TextView)viewRoot.findViewById(R.id.exportlastexecutionstate)).setText(mainActivity.getResources().getString(importExportData.getLastExportState()));
	}

}
