package it.paco.receipecost.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.adapter.MeasureUnitAdapter;
import it.paco.receipecost.applicationdata.IngredientData;
import it.paco.receipecost.bean.MeasureUnitBean;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.GenericIngredient;
import it.paco.receipecost.util.Utility;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class IngredientDialog extends DialogFragment
{

	private List<GenericIngredient> genericIngredients;
	/**
	 * Starts as a new ingredient with id -1. setData replaces it, and it must be called before the
	 * dialog is created so the fields and buttons reflect the given ingredient. A dialog the
	 * framework creates again, e.g. on rotation, gets it back from its saved state.
	 */
	private IngredientData ingredientData = new IngredientData(-1L);
	private MainActivity mainActivity;
	private View viewRoot;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			ingredientData = (IngredientData) savedInstanceState.getSerializable("ingredientData");
		}
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		viewRoot = inflater.inflate(R.layout.ingredient_dialog, null);

		// Inject reference to activity
		mainActivity = (MainActivity) getActivity();

		// --------------------------------------
		// Configura la view
		// --------------------------------------

		// autocomplete field
		final AutoCompleteTextView ingredientNameEt = (AutoCompleteTextView) viewRoot.findViewById(R.id.ingredent_name);
		// The text is set before the watcher is attached, so prefilling does not fire the watcher.
		// The same order is kept for every field below.
		if ((ingredientData != null) && (ingredientData.getIngredientName() != null))
		{
			ingredientNameEt.setText(ingredientData.getIngredientName());
		}
		ingredientNameEt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Empty text stores a null name, not an empty string.
				ingredientData.setIngredientName((s.length() > 0) ? s.toString() : null);
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		// quantity
		final EditText quantityEt = (EditText) viewRoot.findViewById(R.id.quantity);
		if ((ingredientData != null) && (ingredientData.getQuantity() != null))
		{
			quantityEt.setText(String.valueOf(ingredientData.getQuantity()));
		}
		quantityEt.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Empty or non-numeric text clears the quantity to null, and the cost is computed
					// again without it.
					try
					{
						Float qtaNet = Float.parseFloat(s.toString());
						ingredientData.setQuantity(qtaNet);
						if ((ingredientData.getDeviation() != null) && (ingredientData.getDeviation() != 0))
						{
							// Net quantity removes the deviation percentage. For example, 200 with
							// deviation 10 gives 200 * 90 / 100 = 180. Only the display changes;
							// the stored quantity stays gross.
							qtaNet = qtaNet * (100 - ingredientData.getDeviation()) / 100;
						}
						((TextView) viewRoot.findViewById(R.id.netquantity)).setText(Utility.roundPrecision(BigDecimal.valueOf(qtaNet), 2)
							.toString());
						updateIngredientPrice();
					}
					catch (NumberFormatException nfe)
					{
						// Imposta il valore a NULL
						ingredientData.setQuantity(null);
						updateIngredientPrice();
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

		// quantity measure unit
		final List<MeasureUnitBean> measureUnitList = mainActivity.getMeasureUnitsList();
		final Spinner spinnerQMU = (Spinner) viewRoot.findViewById(R.id.quantitymeasureunit);
		spinnerQMU.setAdapter(new MeasureUnitAdapter(mainActivity, measureUnitList));
		if ((ingredientData != null) && (ingredientData.getQuantityMeasureUnitCode() != null))
		{
			// The stored unit code is selected before the listener is attached. The spinner still
			// reports its selection once laid out, which stores the code, including position 0 for
			// a new ingredient.
			spinnerQMU.setSelection(mainActivity.getMeasureUnitIndex(ingredientData.getQuantityMeasureUnitCode()));
		}
		spinnerQMU.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					ingredientData.setQuantityMeasureUnitCode(measureUnitList.get(pos).getCode());
					// Aggiorna il testo in quantità netta
					((TextView) viewRoot.findViewById(R.id.netquantitymeasureunit)).setText(mainActivity.getMeasureUnitText(ingredientData
						.getQuantityMeasureUnitCode()));
					updateIngredientPrice();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					// Nothing to do
				}
			});

		// net quantity
		TextView netQuantityEt = (TextView) viewRoot.findViewById(R.id.netquantity);
		if ((ingredientData != null) && (ingredientData.getQuantity() != null))
		{
			// The deviation is taken off as in the quantity watcher.
			Float qtaNet = ingredientData.getQuantity();
			if ((ingredientData.getDeviation() != null) && (ingredientData.getDeviation() != 0))
			{
				qtaNet = qtaNet * (100 - ingredientData.getDeviation()) / 100;
			}
			netQuantityEt.setText(Utility.roundPrecision(BigDecimal.valueOf(qtaNet), 2).toString());
		}
		TextView netQuantityMSEt = (TextView) viewRoot.findViewById(R.id.netquantitymeasureunit);
		if ((ingredientData != null) && (ingredientData.getQuantityMeasureUnitCode() != null))
		{
			netQuantityMSEt
				.setText(mainActivity.getMeasureUnitText(ingredientData.getQuantityMeasureUnitCode()));
		}
		else
		{
			// With no unit chosen, this shows the first unit, matching the spinner's default
			// position 0. The list must not be empty.
			netQuantityMSEt.setText(mainActivity.getMeasureUnitsList().get(0).getText());
		}

		// unit price
		final EditText unitPriceEt = (EditText) viewRoot.findViewById(R.id.unitprice);
		if ((ingredientData != null) && (ingredientData.getUnitPrice() != null))
		{
			unitPriceEt.setText(String.valueOf(ingredientData.getUnitPrice()));
		}
		unitPriceEt.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						ingredientData.setUnitPrice(Float.parseFloat(s.toString()));
						updateIngredientPrice();
					}
					catch (NumberFormatException nfe)
					{
						// Imposta il valore a NULL
						ingredientData.setUnitPrice(null);
						updateIngredientPrice();
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

		// price currency
		((TextView) viewRoot.findViewById(R.id.unitpricecurrency)).setText(mainActivity.getCurrenciesList().get(0).getText());

		// price measure unit
		final Spinner spinnerUPMU = (Spinner) viewRoot.findViewById(R.id.unitpricemeasureunit);
		spinnerUPMU.setAdapter(new MeasureUnitAdapter(mainActivity, measureUnitList));
		if ((ingredientData != null) && (ingredientData.getUnitPriceMeasureUnitCode() != null))
		{
			spinnerUPMU.setSelection(mainActivity.getMeasureUnitIndex(ingredientData.getUnitPriceMeasureUnitCode()));
		}
		spinnerUPMU.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					ingredientData.setUnitPriceMeasureUnitCode(measureUnitList.get(pos).getCode());
					updateIngredientPrice();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					// Nothing to do
				}
			});

		// price currency
		((TextView) viewRoot.findViewById(R.id.pricequantitycurrency)).setText(mainActivity.getCurrenciesList().get(0).getText());

		// *********** AutoComplete Rendering ****************
		// Connect to DB
		Domain.mDb = mainActivity.getDbManager().getOpenedDb();

		// Query for generic ingredients
		Cursor c = GenericIngredient.fetch(null, null, "name");
		// Domain.mDb must be assigned before GenericIngredient.fetch runs. Rows are copied into
		// this list so the cursor can be closed while the click listener keeps using the data.
		genericIngredients = new ArrayList<GenericIngredient>();
		while (c.moveToNext())
		{
			// Column 0 of TABLE_COLUMNS is read as the id. Both "others" arguments are left null.
			genericIngredients.add(new GenericIngredient(c.getLong(c.getColumnIndexOrThrow(GenericIngredient.TABLE_COLUMNS[0])), c.getString(c
				.getColumnIndexOrThrow("name")), c.getFloat(c.getColumnIndexOrThrow("unit_price")), c.getString(c
				.getColumnIndexOrThrow("unit_price_currency_code")), c.getString(c.getColumnIndexOrThrow("unit_price_mes_unit_code")), null, null));
		}
		c.close();

		if (genericIngredients != null)
		{
			String[] ingredientNameArray = new String[genericIngredients.size()];
			for (int i = 0; i < genericIngredients.size(); ++i)
			{
				ingredientNameArray[i] = genericIngredients.get(i).getName();
			}
			// Populate the autocomplte field
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainActivity, R.layout.autocompletesimpleview,
				ingredientNameArray);
			ingredientNameEt.setAdapter(adapter);
		}

		// when an item in list is clicked
		ingredientNameEt.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int pos, long id)
				{
					if (genericIngredients != null)
					{
						// get object from list
						GenericIngredient genericIngredient = findGenericIngredientByName((String) adapter.getItemAtPosition(pos));
						// The helper returns null for a name not in the list, so the price fields
						// are then left as they are.
						if (genericIngredient != null)
						{
							// Imposta i valori di prezzo db nelle view
							unitPriceEt.setText(String.valueOf(genericIngredient.getUnitPrice()));
							// Filling the price text fires the unit price watcher, and changing
							// the selection fires the spinner listener. Between them, the dialog
							// stores the database price and unit and recomputes the cost.
							spinnerUPMU.setSelection(mainActivity.getMeasureUnitIndex(genericIngredient.getUnitPriceMeasureUnitCode()));
							((TextView) viewRoot.findViewById(R.id.pricequantitycurrency)).setText(genericIngredient.getUnitPriceCurrencyCode());
						}
					}
				}
			});

		// Deviation
		final EditText deviationEt = (EditText) viewRoot.findViewById(R.id.deviation);
		if ((ingredientData != null) && (ingredientData.getDeviation() != null))
		{
			deviationEt.setText(String.valueOf(ingredientData.getDeviation()));
		}
		deviationEt.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					try
					{
						ingredientData.setDeviation(Float.parseFloat(s.toString()));
						if ((ingredientData.getQuantity() != null) && (ingredientData.getQuantity() != 0))
						{
							// Same net formula as the quantity watcher. The price is not
							// recomputed here because the cost uses the gross quantity, not the
							// net one.
							Float qtaNet = ingredientData.getQuantity() * (100 - ingredientData.getDeviation()) / 100;
							((TextView) viewRoot.findViewById(R.id.netquantity)).setText(Utility.roundPrecision(BigDecimal.valueOf(qtaNet), 2)
								.toString());
						}
					}
					catch (NumberFormatException nfe)
					{
						// Imposta il valore a NULL; with no deviation the net quantity is the gross one.
						ingredientData.setDeviation(null);
						if (ingredientData.getQuantity() != null)
						{
							((TextView) viewRoot.findViewById(R.id.netquantity)).setText(Utility.roundPrecision(BigDecimal.valueOf(ingredientData.getQuantity()), 2)
								.toString());
						}
					}
				}

				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});

		// An id above -1 means the ingredient already belongs to the recipe and is modified. The
		// default -1 from the field initializer means a new ingredient, which is inserted.
		if ((ingredientData != null) && (ingredientData.getId() > -1))
		{
			builder.setView(viewRoot)
			// Add positive action button
			.setPositiveButton(R.string.modify, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// L'ingrediente esiste già quindi va modificato nei dati della ricetta
						final int pos = mainActivity.getReceipeData().modIngredient(ingredientData);

						// Fa il refresh della lista ingredienti della ricetta
						mainActivity.updateReceipeIngredients(pos);
					}
				});
		}
		else if (ingredientData != null)
		{
			builder.setView(viewRoot)
			// Add positive action button
			.setPositiveButton(R.string.insert, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// L'ingrediente è nuovo quindi va attaccato ai dati della ricetta
						mainActivity.getReceipeData().addIngredient(ingredientData);

						// Fa il refresh della lista ingredienti della ricetta
						mainActivity.updateReceipeIngredients();
					}
				});
		}

		// Add negative action button
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// Nothing to do
				}
			});

		// Create the AlertDialog object and return it
		return builder.create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable("ingredientData", ingredientData);
	}

	public void setData(IngredientData ingredientData)
	{
		// The watchers and spinners write straight into this object, with no copy made.
		this.ingredientData = ingredientData;
	}

	/**************************************************************************
	 * Aggiorna il prezzo in base agli altri valori inseriti.
	 *************************************************************************/
	private void updateIngredientPrice()
	{
		// The same rounded cost fills both the ingredient cost and the price quantity fields.
		ingredientData.setIngredientCost(getQuantityPrice());
		// Set the textField
		((TextView) viewRoot.findViewById(R.id.ingredient_cost)).setText(Utility.roundPrecision(ingredientData.getIngredientCost(), 2)
			.toString());
		((TextView) viewRoot.findViewById(R.id.pricequantity)).setText(Utility.roundPrecision(ingredientData.getIngredientCost(), 2)
			.toString());
	}

	private BigDecimal getQuantityPrice()
	{
		Float unitPrice = ingredientData.getUnitPrice();
		unitPrice = (unitPrice != null) ? unitPrice : 0;

		Float qty = ingredientData.getQuantity();
		// A missing quantity or price counts as zero, so the cost shows 0 until both are entered.
		qty = (qty != null) ? qty : 0;

		Float unitPriceFactor = mainActivity.getMeasureUnitFactor(ingredientData.getUnitPriceMeasureUnitCode());
		unitPriceFactor = (unitPriceFactor != null) ? unitPriceFactor : 0;

		Float qtyFactor = mainActivity.getMeasureUnitFactor(ingredientData.getQuantityMeasureUnitCode());
		qtyFactor = (qtyFactor != null) ? qtyFactor : 0;

		BigDecimal qtyPrice = BigDecimal.ZERO;
		// A missing or zero price unit factor leaves the cost at zero instead of dividing by zero.
		if (unitPriceFactor > 0)
		{
			// Cost is unitPrice * qty * qtyFactor / unitPriceFactor, rounded HALF_UP to 10 decimals.
			// For example, a price of 3 per unit with factor 1000 and a quantity of 250 with
			// factor 1 gives 3 * 250 * 1 / 1000 = 0.75.
			qtyPrice = new BigDecimal(unitPrice).multiply(
				new BigDecimal(qty).multiply(new BigDecimal(qtyFactor))).divide(new BigDecimal(unitPriceFactor), 10, RoundingMode.HALF_UP);
		}

		return qtyPrice;
	}

	/**************************************************************************************
	 * @param name
	 *            name of ingredient to find
	 * @return A GenericIngredient object with same name, or null
	 *************************************************************************************/
	private GenericIngredient findGenericIngredientByName(String name)
	{
		for (int i = 0; i < genericIngredients.size(); ++i)
		{
			// With duplicate names, the first match in the list wins.
			if (genericIngredients.get(i).getName().equals(name))
				return genericIngredients.get(i);
		}
		return null;
	}
}
