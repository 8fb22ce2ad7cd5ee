/*
 * Adapts a list of code/text pairs for spinner-style widgets. The closed view shows text and code
 * in one layout. The drop-down row uses another layout that can show a color swatch taken from
 * each bean's additional info. The same list handed to ArrayAdapter is kept and read directly for
 * the count and for binding.
 */
package it.paco.receipecost.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.paco.receipecost.R;
import it.paco.receipecost.bean.CodeTextBean;

import java.util.List;

public class CodeTextAdapter extends ArrayAdapter<CodeTextBean> {
    private Context context;
    private List<CodeTextBean> codeTextBeanList;
    private Boolean isColored;

    public CodeTextAdapter(Context context, List<CodeTextBean> codeTextBeanList, Boolean isColored) {
        super(context, R.layout.generic_string_item, codeTextBeanList);
        this.context = context;
        this.codeTextBeanList = codeTextBeanList;
        // A null flag is treated as false, so the swatch is hidden.
        this.isColored = isColored != null ? isColored : false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not reused.
        View view = ((LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate(R.layout.generic_string_item, parent, false);
        TextView tvText = (TextView) view.findViewById(R.id.text);
        TextView tvId = (TextView) view.findViewById(R.id.id);
        tvText.setText(codeTextBeanList.get(position).getText());
        tvId.setText(codeTextBeanList.get(position).getCode());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = ((LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ).inflate(R.layout.receipetype_dropdown_item, parent, false);
        ImageView rcIv = (ImageView) view.findViewById(R.id.receipetypecolor);
        // When coloring is on, addInfo must be a color string that Color.parseColor accepts, such
        // as "#FF0000". A null value gives a transparent swatch, while an unparseable one makes
        // parseColor throw IllegalArgumentException.
        if (isColored) {
            rcIv.setVisibility(View.VISIBLE);
            if (codeTextBeanList.get(position).getAddInfo() != null) {
                rcIv.setBackgroundColor(Color.parseColor(codeTextBeanList.get(position).getAddInfo()));
            }
            else {
                rcIv.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        else {
            rcIv.setVisibility(View.GONE);
        }
        TextView tvText = (TextView) view.findViewById(R.id.text);
        TextView tvId = (TextView) view.findViewById(R.id.id);
        tvText.setText(codeTextBeanList.get(position).getText());
        tvId.setText(codeTextBeanList.get(position).getCode());
        return view;
    }

    @Override
    public int getCount() {
        // The size comes from the kept list reference, the same one passed to the superclass.
        return codeTextBeanList.size();
    }

}
