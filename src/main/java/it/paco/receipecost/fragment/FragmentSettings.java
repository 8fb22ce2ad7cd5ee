package it.paco.receipecost.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.adapter.CodeTextAdapter;
import it.paco.receipecost.adapter.MeasureListAdapter;
import it.paco.receipecost.applicationdata.SettingsData;
import it.paco.receipecost.bean.CodeTextBean;
import it.paco.receipecost.bean.MeasureUnitBean;
import it.paco.receipecost.domain.MeasureUnits;
import it.paco.receipecost.listener.ToolbarMenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used to configure ReceipeCost application settings.
 * 
 */
public class FragmentSettings extends BaseDetailFragment {
    public static final String TAG = SETTINGS;
    public static final int icon = R.drawable.ic_action_impostazioni_white;

    // Menu elements specific for fragment
    public static int menu = IFragment.MENU_EMPTY;

    // layout related attributes
    private View viewRoot;

    private MainActivity mainActivity;
    private SettingsData sd;

    private RecyclerView mRecyclerView;
    private MeasureListAdapter mAdapter;

    // measure units elements
    private List<MeasureUnitBean> measureUnitsAllList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a MainActivity or this cast throws. The settings data is
        // fetched once here and reused by the listeners below.
        mainActivity = (MainActivity) getActivity();
        sd = mainActivity.getSettingsData();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tell any activity listener up for using below method implementation (in this case MainActivity)
        ((ToolbarMenuListener) getActivity()).changeMenuStructure(FragmentSettings.menu, TAG, icon);
    }

    // -----------------------------------------------------------------------------------------------------------------------
    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_settings, container, false);

        // get measure units list from db
        Cursor c = MeasureUnits.fetch(null, null, "itemorder");
        // The list is pre-sized to the row count and replaces any earlier content on each view
        // creation.
        measureUnitsAllList = new ArrayList<>(c.getCount());
        while (c.moveToNext()) {
            // the symbol column holds the name of a string resource
            measureUnitsAllList.add(new MeasureUnitBean(c.getString(c.getColumnIndex("code")),
                    (String) getResources().getText(getResources().getIdentifier(c.getString(c.getColumnIndex("symbol")), "string", "it.paco.receipecost")),
                    c.getFloat(c.getColumnIndex("conversion_factor"))));
        }
        c.close();

        // measureUnitsAllList must be filled before initView, because the adapter and the currency
        // listener both read it.
        initView(mainActivity.getMeasureUnitsList());
        
        // the default currency on fragment settings shown always euro so next line reset it
        resetData();

        return viewRoot;
    }

    @Override
    public void onPause() {
        // Pending croutons are cancelled so they don't stay on screen after this fragment is left.
        Crouton.cancelAllCroutons();
        super.onPause();
    }

    @Override 
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Sets up the measure units list and the currency controls.
     *
     * @param measureUnitsSelectedList measure units currently selected
     */
    private void initView(List<MeasureUnitBean> measureUnitsSelectedList) {
        // setup recycle view
        mRecyclerView = (RecyclerView)viewRoot.findViewById(R.id.measure_list);
        // Item changes never resize the list itself, so RecyclerView can skip re-measuring.
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        mAdapter = new MeasureListAdapter(getActivity());

        final EditText currencyExchangeRateEt = (EditText) viewRoot.findViewById(R.id.exchangerateEt);
        // The first currency entry supplies the initial rate text, so the currencies list must not
        // be empty. Its addInfo holds the rate as text.
        currencyExchangeRateEt.setText(mainActivity.getCurrenciesList().get(0).getAddInfo());
        currencyExchangeRateEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Blank text, or text that does not parse as a float after trimming (such as "."
				// while a number is being typed), stores a null rate.
				try {
					sd.setCurrencyExchangeRate((s.toString().trim().length() > 0) ? Float.parseFloat(s.toString().trim()) : null);
				} catch (NumberFormatException nfe) {
					sd.setCurrencyExchangeRate(null);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
        
        Spinner spinnerCurrency = (Spinner)viewRoot.findViewById(R.id.currencySp);
        spinnerCurrency.setAdapter(new CodeTextAdapter(mainActivity, mainActivity.getCurrenciesList(), false));
        spinnerCurrency.setSelection(mainActivity.getCurrencyIndex(mainActivity.getCurrenciesList().get(0).getCode()));
        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            	sd.setCurrencySelectedCode(mainActivity.getCurrenciesList().get(pos).getCode());
            	// The selected currency's addInfo must hold a numeric rate.
            	sd.setCurrencyExchangeRate(Float.parseFloat(mainActivity.getCurrenciesList().get(pos).getAddInfo()));
            	// This setText also fires the TextWatcher above, which stores the same rate again.
            	currencyExchangeRateEt.setText(mainActivity.getCurrenciesList().get(pos).getAddInfo());
            	// The rate is editable only when the currency code is not "euro".
            	currencyExchangeRateEt.setEnabled(!mainActivity.getCurrenciesList().get(pos).getCode().equals("euro"));
            	// The measure list is rebuilt with the selection kept for this currency code.
            	mAdapter.setMeasureDataList(measureUnitsAllList, mainActivity.getSelectedMeasureUnit(mainActivity.getCurrenciesList().get(pos).getCode()));
		        // set selected measures
		        mainActivity.getSettingsData().setSelectedMeasureList(mAdapter.getMeasureSelectedCodeList());
		        // The redraw comes after the selected codes are stored, so rows show the new
		        // currency's selection.
		        mAdapter.notifyDataSetChanged(); //visualizzare formato corretto
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // perform measure units initialization
        mAdapter.setMeasureDataList(measureUnitsAllList, measureUnitsSelectedList); 
        mRecyclerView.setAdapter(mAdapter);    
    }
    
	/**
	 * Runs after initView in onCreateView and only delegates to MainActivity.
	 */
	private void resetData() {
		// reset is performed (in case different from euro)
		mainActivity.resetData();
	}
}
