/*
 * Lists every measure unit in a RecyclerView and lets the user toggle which units are selected by
 * tapping rows. setMeasureDataList supplies all units and the current selection, whose codes go
 * into a sorted set, and binding highlights rows whose code is in that set. A tap flips the row's
 * highlight and adds or removes its code both in that set and in the activity's settings data.
 */
package it.paco.receipecost.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.bean.MeasureUnitBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MeasureListAdapter extends RecyclerView.Adapter<MeasureListAdapter.ListItemViewHolder> {

    /**
     * The context must be a MainActivity, since the constructor cast throws otherwise.
     */
    private MainActivity mContext;
    private List<MeasureUnitBean> measureDataAllList;
    private View myViewMeasure;
    /**
     * Null until setMeasureDataList runs, and binding or clicking reads it, so that call must come
     * before the list is shown.
     */
    private Set<String> measureSelectedCodeList;

    public MeasureListAdapter(Context context) {
        mContext = (MainActivity)context;
        measureDataAllList = new ArrayList<MeasureUnitBean>();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return (measureDataAllList != null && measureDataAllList.size() > 0 ? measureDataAllList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Inflate the layout when ViewHolder created
     */
    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only the most recently created row view is kept here; binding works through each
        // holder's own fields instead.
        myViewMeasure = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.measure_list_item, viewGroup, false);
        return new ListItemViewHolder(myViewMeasure);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder feedListRowHolder, int pos) {
        MeasureUnitBean measureUnitBean = measureDataAllList.get(pos);
        feedListRowHolder.measureCodeEt.setText(measureUnitBean.getCode());
        feedListRowHolder.measureNameEt.setText(measureUnitBean.getText());
        // Nessun divisore dopo l'ultimo elemento
        if (pos == measureDataAllList.size() - 1) {
            feedListRowHolder.divider.setVisibility(View.GONE);
        }
        else {
            feedListRowHolder.divider.setVisibility(View.VISIBLE);
        }
        // The highlight color marks a selected unit. Other rows get white, which also clears a
        // recycled row that was highlighted before.
        if (measureSelectedCodeList.contains(measureUnitBean.getCode())) {
            feedListRowHolder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.listitem_pressed_color));
        }
        else {
            feedListRowHolder.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
    }

    /**
     * Setta la lista delle unita' di misura
     *
     * @param measureDataAllList
     */
    public void setMeasureDataList(List<MeasureUnitBean> measureDataAllList, List<MeasureUnitBean> measureDataSelectedList) {
        // The full list is kept by reference, but the selected list is only read to build the code
        // set, so later changes to it are not seen here.
        this.measureDataAllList = measureDataAllList;
        measureSelectedCodeList = new TreeSet<String>();
        for (MeasureUnitBean measureUnitBean : measureDataSelectedList) {
            // The TreeSet drops duplicate codes and keeps them sorted. A null
            // measureDataSelectedList throws NullPointerException in this loop.
            measureSelectedCodeList.add(measureUnitBean.getCode());
        }
    }

    /**
     * Restituisce il set dei codici selezionati
     */
    public Set<String> getMeasureSelectedCodeList() {
        // Returns the live set, so changes made by later taps show up in what the caller holds.
        return measureSelectedCodeList;
    }

    public class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView measureCodeEt;
        TextView measureNameEt;
        View divider;
        View rootView;

        public ListItemViewHolder(View view) {
            super(view);
            measureCodeEt = (TextView) view.findViewById(R.id.id);
            measureNameEt = (TextView) view.findViewById(R.id.text);
            divider =  view.findViewById(R.id.itemdivider);
            rootView = view.findViewById(R.id.measureitem);
            // The whole row is the click target, handled by onClick below.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Se il codice non e' salvato nella lista lo aggiungo altrimenti lo rimuovo (serve sia da input che da output)
            if (!measureSelectedCodeList.contains(measureCodeEt.getText())) {
                // The toggle uses the code shown in measureCodeEt, set at bind time, so the tap
                // acts on the unit the row currently displays.
                rootView.setBackgroundColor(mContext.getResources().getColor(R.color.listitem_pressed_color));
                measureSelectedCodeList.add(measureCodeEt.getText().toString()); // Input per la mantenere il dato
                mContext.getSettingsData().getSelectedMeasureList().add(measureCodeEt.getText().toString()); // Input per gestione running di dati
            }
            else {
                rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                measureSelectedCodeList.remove(measureCodeEt.getText().toString()); // Input per la mantenere il dato
                mContext.getSettingsData().getSelectedMeasureList().remove(measureCodeEt.getText().toString()); // Input per gestione running di dati
            }
        }

    }

}
