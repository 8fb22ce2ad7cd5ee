/*
 * Drives the recipe screen's ingredient list in a RecyclerView owned by MainActivity: one row per
 * ingredient, followed by a single footer row for other costs such as manpower and energy. Row
 * data is read from the activity's ReceipeData on every bind, while a view-model list shared with
 * the activity decides which positions are ingredient rows. Edits in the footer write straight
 * into the recipe's other-cost data, recompute the footer's fixed cost and ask the activity to
 * recompute the recipe cost. Removals update the activity's list, the view-model list and, for a
 * saved recipe, the stored ingredient.
 */
package it.paco.receipecost.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.applicationdata.IngredientData;
import it.paco.receipecost.applicationdata.ReceipeData;
import it.paco.receipecost.dialog.IngredientDialog;
import it.paco.receipecost.holder.IngredientViewHolder;
import it.paco.receipecost.holder.IngredientViewModel;
import it.paco.receipecost.holder.OtherCostViewHolder;
import it.paco.receipecost.util.Utility;

import java.math.BigDecimal;
import java.util.List;

public class IngredientAdapter extends RecyclerView.Adapter<IngredientRowHolder> {
    private List<IngredientViewModel> ingredientItems;
    /**
     * The context must be a MainActivity, since the constructor casts it and any other context
     * throws ClassCastException.
     */
    private MainActivity mContext;
    private static final int INGREDIENT_TYPE = 0;
    private static final int OTHER_COST_TYPE = 1;
    /**
     * Null until the first footer holder is created; until then updateOtherCostPrice does nothing.
     */
    private View myViewOtherCost;
    /**
     * Holds the position last passed to getItemViewType, which onCreateViewHolder reads to label a
     * new ingredient row and its IngredientViewHolder. It relies on RecyclerView asking for the
     * view type just before creating the holder.
     */
    private int position;

    public IngredientAdapter(Context context) {
        mContext = (MainActivity)context;
        // Keeps the activity's own list, so additions and removals here also change the activity's
        // view models, until setIngredientItems swaps in another list.
        ingredientItems = mContext.ingredientItems;
    }

    @Override
    public int getItemCount() {
        ReceipeData rd = mContext.getReceipeData();
        // One row per ingredient plus the footer, so 3 ingredients give 4 rows. With no recipe or
        // no ingredient list, only the footer is shown.
        return (rd != null && rd.getIngredientDataList() != null ? rd.getIngredientDataList().size() +1 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        this.position = position;
        // The type is chosen from the view-model list size, not from the recipe data. With 3 view
        // models, positions 0 to 2 are ingredient rows and position 3 is the footer.
        return (position < ingredientItems.size() ? INGREDIENT_TYPE : OTHER_COST_TYPE);
    }

    /**
     * Inflate the layout when ViewHolder created
     */
    @Override
    public IngredientRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View myViewIngredient;
        IngredientRowHolder rowHolder;
        if (viewType == INGREDIENT_TYPE) {
            myViewIngredient = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ingredient_view, viewGroup, false);
            rowHolder = new IngredientRowHolder(myViewIngredient, viewType, new IngredientViewHolder(myViewIngredient, position));
            TextView id = (TextView) myViewIngredient.findViewById(R.id.idingredient);
            // A temporary label from the creation position, which onBindViewHolder overwrites with
            // the ingredient's stored id.
            id.setText(String.valueOf(position));
        }
        else {
            // Only the latest footer view is kept; updateOtherCostPrice and the footer binding
            // write into this view.
            myViewOtherCost = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.other_cost_view, viewGroup, false);
            rowHolder = new IngredientRowHolder(myViewOtherCost, viewType, new OtherCostViewHolder(myViewOtherCost));
        }
        return rowHolder;
    }

    /**
     * Bind data
     */
    @Override
    public void onBindViewHolder(IngredientRowHolder feedListRowHolder, int pos) {
        ReceipeData rd = mContext.getReceipeData();
        if (feedListRowHolder.getViewType() == INGREDIENT_TYPE) {
            IngredientViewModel item = ingredientItems.get(pos);
            // The row is tagged with its view model, so code holding only the View can get the
            // item back through getTag.
            feedListRowHolder.itemView.setTag(item);
            View myViewIngredient = feedListRowHolder.getMyView();
            // Any failure while reading the id is logged, and binding carries on with the
            // remaining fields.
            try {
                if (myViewIngredient.findViewById(R.id.idingredient) != null) {
                    TextView idEt = (TextView) myViewIngredient.findViewById(R.id.idingredient);
                    idEt.setText(String.valueOf(rd.getIngredientAt(pos).getId()));
                }
            }
            catch (Throwable t) {
                mContext.getLogger().error(t);
            }
            TextView ingredientNameEt = ((IngredientViewHolder)feedListRowHolder.getViewHolder()).ingredientName;
            if (rd.getIngredientAt(pos).getIngredientName() != null) {
                ingredientNameEt.setText(rd.getIngredientAt(pos).getIngredientName());
            }
            TextView ingredientCostEt = (TextView) myViewIngredient.findViewById(R.id.ingredient_cost);
            if (rd.getIngredientAt(pos).getIngredientCost() != null) {
                // The cost is shown rounded to 2 decimals through Utility.roundPrecision; the same
                // value also fills the price-quantity field further down.
                ingredientCostEt.setText(Utility.roundPrecision(rd.getIngredientAt(pos).getIngredientCost(), 2).toString());
            }
            ((IngredientViewHolder)feedListRowHolder.getViewHolder()).ingredientCurrency.setText(mContext.getCurrenciesList().get(0).getText());
            TextView quantityEt = ((IngredientViewHolder)feedListRowHolder.getViewHolder()).quantityEt;
            if (rd.getIngredientAt(pos).getQuantity() != null) {
                quantityEt.setText(String.valueOf(rd.getIngredientAt(pos).getQuantity()));
            }
            TextView spinnerQMU = ((IngredientViewHolder)feedListRowHolder.getViewHolder()).spinnerQMU;
            String codeQMU = rd.getIngredientAt(pos).getQuantityMeasureUnitCode();
            if (codeQMU != null) {
                spinnerQMU.setText(mContext.getMeasureUnitText(codeQMU));
            }
            TextView netQuantityEt = ((IngredientViewHolder)feedListRowHolder.getViewHolder()).netQuantityEt;
            if ((rd.getIngredientAt(pos).getQuantity() != null) && (rd.getIngredientAt(pos).getDeviation() != null)) {
                // Net quantity removes the deviation percentage from the gross quantity: a
                // quantity of 200 with deviation 10 gives 200 * 90 / 100 = 180. Both values must
                // be set, otherwise the field is left untouched.
                netQuantityEt.setText(String.valueOf(rd.getIngredientAt(pos).getQuantity() * (100 - rd.getIngredientAt(pos).getDeviation()) / (float)100));
            }
            TextView netQuantityMSEt = ((IngredientViewHolder)feedListRowHolder.getViewHolder()).netQuantityMSEt;
            if (codeQMU != null) {
                netQuantityMSEt.setText(mContext.getMeasureUnitText(codeQMU));
            }
            else {
                // Without a quantity unit code, the net quantity label falls back to the first
                // measure unit in the activity's list.
                netQuantityMSEt.setText(mContext.getMeasureUnitsList().get(0).getText());
            }
            TextView unitPriceEt = ((IngredientViewHolder)feedListRowHolder.getViewHolder()).unitPriceEt;
            if (mContext.getReceipeData().getIngredientAt(pos).getUnitPrice() != null) {
                unitPriceEt.setText(String.valueOf(rd.getIngredientAt(pos).getUnitPrice()));
            }
            TextView untCurrency = (TextView) myViewIngredient.findViewById(R.id.unitpricecurrency);
            // Every currency label in the row and in the footer uses the first entry of the
            // activity's currency list.
            untCurrency.setText(mContext.getCurrenciesList().get(0).getText());
            TextView spinnerUPMU = ((IngredientViewHolder)feedListRowHolder.getViewHolder()).spinnerUPMU;
            String codeUPMU = rd.getIngredientAt(pos).getUnitPriceMeasureUnitCode();
            if (spinnerUPMU != null) {
                spinnerUPMU.setText(mContext.getMeasureUnitText(codeUPMU));
            }
            TextView pricequantity = (TextView) myViewIngredient.findViewById(R.id.pricequantitycurrency);
            pricequantity.setText(mContext.getCurrenciesList().get(0).getText());
            TextView pricequantityEt = (TextView) myViewIngredient.findViewById(R.id.pricequantity);
            if (rd.getIngredientAt(pos).getIngredientCost() != null) {
                pricequantityEt.setText(Utility.roundPrecision(rd.getIngredientAt(pos).getIngredientCost(), 2).toString());
            }
            TextView incidentCostEt = ((IngredientViewHolder)feedListRowHolder.getViewHolder()).incidentCostEt;
            if ((rd.getIngredientAt(pos).getIngredientCost() != null) && (rd.getReceipeCost() != null)) {
                Float totalPrice = rd.getReceipeCost();
                Float ingredientPrice = rd.getIngredientAt(pos).getIngredientCost().floatValue();
                Float value = (float)0;
                // Incidence is the ingredient's share of the recipe cost as a percentage: a cost
                // of 2.50 out of a total of 10 gives 25.00. A zero total leaves the value at 0, so
                // no infinite or NaN result is shown.
                if (totalPrice != (float)0) {
                    value = (ingredientPrice/totalPrice)*100;
                }
                incidentCostEt.setText(String.valueOf(Utility.roundPrecision(BigDecimal.valueOf(value), 2)));
            }
            TextView deviationEt = ((IngredientViewHolder)feedListRowHolder.getViewHolder()).deviationEt;
            if (rd.getIngredientAt(pos).getDeviation() != null) {
                deviationEt.setText(String.valueOf(rd.getIngredientAt(pos).getDeviation()));
            }
        }
        else {
            TextView receipefooterfixedcostcurrencysymbol = (TextView) myViewOtherCost.findViewById(R.id.receipefooterfixedcostcurrencysymbol);
            receipefooterfixedcostcurrencysymbol.setText(mContext.getCurrenciesList().get(0).getText());
            TextView receipefootermanpowercurrencysymbol = (TextView) myViewOtherCost.findViewById(R.id.receipefootermanpowercurrencysymbol);
            // Manpower is priced per hour, hence the "/h" suffix after its currency.
            receipefootermanpowercurrencysymbol.setText(mContext.getCurrenciesList().get(0).getText() + "/h");
            TextView receipefooterenergycurrencysymbol = (TextView) myViewOtherCost.findViewById(R.id.receipefooterenergycurrencysymbol);
            receipefooterenergycurrencysymbol.setText(mContext.getCurrenciesList().get(0).getText());
            EditText rfmcEt = ((OtherCostViewHolder)feedListRowHolder.getViewHolder()).rfmcEt;
            if ((rd.getOtherCostData() != null) && (rd.getOtherCostData().getManpowerCost() != null)) {
                // The field is filled before its watcher is attached, so this initial setText does
                // not trigger a recomputation.
                rfmcEt.setText(String.valueOf(rd.getOtherCostData().getManpowerCost()));
            }
            rfmcEt.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Each change that parses as a number is stored in the recipe's other-cost
                        // data, then the footer fixed cost and the recipe total are refreshed.
                        // Text that Float.parseFloat rejects, such as an empty field or a lone
                        // "-", is ignored, and the last valid value stays.
                        mContext.getReceipeData().getOtherCostData().setManpowerCost(Float.parseFloat(s.toString()));
                        updateOtherCostPrice();
                        updateReceipeCost();
                    }
                    catch (NumberFormatException nfe) {}
                }
                public void afterTextChanged(Editable s) {}
            });
            EditText rfecEt = ((OtherCostViewHolder)feedListRowHolder.getViewHolder()).rfecEt;
            if ((rd.getOtherCostData() != null) && (rd.getOtherCostData().getEnergyCost() != null)) {
                rfecEt.setText(String.valueOf(rd.getOtherCostData().getEnergyCost()));
            }
            rfecEt.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        mContext.getReceipeData().getOtherCostData().setEnergyCost(Float.parseFloat(s.toString()));
                        updateOtherCostPrice();
                        updateReceipeCost();
                    }
                    catch (NumberFormatException nfe) {}
                }
                public void afterTextChanged(Editable s) {}
            });
            // Recomputes and shows the fixed cost as soon as the footer is bound, so it is current
            // before any edit.
            updateOtherCostPrice();
        }
    }

    /**
     * Aggiorna il prezzo degli altri costi
     */
    public void updateOtherCostPrice() {
        if (myViewOtherCost != null) {
            ReceipeData rd = mContext.getReceipeData();
            if (rd.getOtherCostData() != null) {
                // The fixed cost is recomputed from the whole recipe by Utility.getOtherCostPrice
                // and stored back into the other-cost data before display, so later readers of
                // getFixedCost see the new value.
                rd.getOtherCostData().setFixedCost(Utility.getOtherCostPrice(rd));
                String newPrice = String.valueOf(rd.getOtherCostData().getFixedCost());
                TextView tv = (TextView) myViewOtherCost.findViewById(R.id.other_cost);
                // Rounding to 2 decimals applies to the displayed text only; the stored fixed cost
                // is not rounded.
                tv.setText(Utility.roundPrecision(newPrice, 2).toString());
            }
        }
    }

    /**
     * Aggiorna il costo della ricetta
     */
    public void updateReceipeCost() {
        mContext.updateReceipeCost();
    }

    public void manageClick(int pos) {
        // The edit dialog opens only for a position inside the ingredient list, so a click on the
        // footer, or with no recipe loaded, does nothing. The dialog gets the ingredient at that
        // position and is shown under the tag "ModIngredient".
        if (mContext.getReceipeData() != null && mContext.getReceipeData().getIngredientDataList() != null
                && pos > -1 && pos < mContext.getReceipeData().getIngredientDataList().size()) {
            IngredientDialog dialog = new IngredientDialog();
            dialog.setData(mContext.getReceipeData().getIngredientAt(pos));
            dialog.show(mContext.getFragmentManager(), "ModIngredient");
        }
    }

    // Aggiunge un nuovo ingrediente alla lista
    public void addFeedItemList() {
        ReceipeData rd = mContext.getReceipeData();
        // The new view model takes the recipe's next ingredient id. The insertion is announced at
        // the index equal to the recipe's current ingredient count, which is just before the
        // footer as long as that data list has not grown yet.
        int nextId = rd.getNextIngredientId();
        add(new IngredientViewModel(nextId, true));
        notifyItemInserted(rd.getIngredientDataList().size());
    }

    // Notifica la modifica dell'elemento nella posizione passata come parametro
    public void modFeedItemList(int pos) {
        notifyItemChanged(pos);
    }

    // Aggiunge l'item in maniera client side
    public void add(IngredientViewModel item) {
        // The item is marked with isFocusActive and appended to the shared view-model list.
        // Nothing is notified here, so callers such as addFeedItemList must announce the change.
        item.isFocusActive = true;
        ingredientItems.add(item);
    }

    // Return items
    public List<IngredientViewModel> getIngredientItems() {
        return ingredientItems;
    }

    // Set data for ingredients
    public void setIngredientItems(List<IngredientViewModel> ingredientItems) {
        this.ingredientItems = ingredientItems;
    }

    // Rimuove l'elemento nella posizione passata come parametro
    public void remove(int position) throws Exception {
        ReceipeData rd = mContext.getReceipeData();
        // The ingredient is read before the activity removes it, because afterwards the same index
        // points to the next ingredient or past the end.
        IngredientData dataTodel = rd.getIngredientDataList().get(position);
        mContext.deleteIngredientFromList(position);
        ingredientItems.remove(position);
        // The stored ingredient is deleted only when the recipe has an id; for an unsaved recipe,
        // only the on-screen lists change.
        if (rd != null && dataTodel != null && rd.getReceipeId() != null) {
            mContext.deleteIngredient(dataTodel, rd.getReceipeId());
        }
        updateReceipeCost();
        // The recipe cost is recomputed before RecyclerView is told about the removal.
        notifyItemRemoved(position);
    }

}
