/*
 * Shows a list of measure units as rows inflated from generic_string_item, each holding the unit's
 * text and its position in the list. The spinner asks getView for the closed selection and
 * getDropDownView for each open row, and both build the row the same way.
 */
package it.paco.receipecost.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.paco.receipecost.R;
import it.paco.receipecost.bean.MeasureUnitBean;

import java.util.List;

public class MeasureUnitAdapter extends ArrayAdapter<MeasureUnitBean> {
	private final Context context;
	/**
	 * Rows read their text from this list, at the position the adapter is asked for.
	 */
	private List<MeasureUnitBean> codeTextBeanList;

	public MeasureUnitAdapter(Context context,
                              List<MeasureUnitBean> codeTextBeanList) {
		super(context, R.layout.generic_string_item, codeTextBeanList);
		this.context = context;
		this.codeTextBeanList = codeTextBeanList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.generic_string_item, parent,
				false);

		TextView tvText = (TextView) rowView.findViewById(R.id.text);
		TextView tvId = (TextView) rowView.findViewById(R.id.id);

		tvText.setText(this.codeTextBeanList.get(position).getText());
		// The id view gets the row's position, not a value from the bean; the third item shows
		// "2".
		tvId.setText(String.valueOf(position));

		return rowView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.generic_string_item, parent,
				false);
		TextView tvText = (TextView) rowView.findViewById(R.id.text);
		TextView tvId = (TextView) rowView.findViewById(R.id.id);

		tvText.setText(this.codeTextBeanList.get(position).getText());
		tvId.setText(String.valueOf(position));

		return rowView;
	}

}
