/*
 * A screen listing recipes in a swipeable list, filtered by a name search box and ordered by the
 * activity's sort type. Rows come from DbManager.getAllReceipes, and each column is found by its
 * prefixed name through columnPosiz rather than by a fixed position. The stored recipe cost is
 * shown as read, not recomputed. A tap builds a full ReceipeData with its generic cost data and an
 * ingredient map, hands it to the activity and switches to the recipe screen. The filter text is
 * kept both in rd and in the activity's search filter, and updateReceipeList re-queries with the
 * filter held in rd.
 */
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
import android.widget.EditText;
import android.widget.TextView;

import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.adapter.ReceipesListAdapter;
import it.paco.receipecost.applicationdata.IngredientData;
import it.paco.receipecost.applicationdata.ReceipeData;
import it.paco.receipecost.db.DbManager;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.GenericCost;
import it.paco.receipecost.domain.GenericIngredient;
import it.paco.receipecost.domain.Ingredient;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.listener.SwipeableItemClickListener;
import it.paco.receipecost.listener.ToolbarMenuListener;
import it.paco.receipecost.util.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentReceipeList extends BaseDetailFragment {

    public static final String TAG = "receipe_list";
    public static final int icon = R.drawable.ic_action_recipe_list_white;
    /**
     * Passed with TAG and icon to changeMenuStructure on each resume.
     */
    public static final int menu = MENU_ICON_SORTING_4_RECEIPE;
    private View viewRoot;
    private RecyclerView mRecyclerView;
    private ReceipesListAdapter mAdapter;
    private ReceipeData rd;
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity; rd is the activity's shared ReceipeData, which the
        // search watcher and updateReceipeList both use for the name filter.
        mainActivity = (MainActivity) getActivity();
        rd = mainActivity.getReceipeData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewRoot = inflater.inflate(R.layout.fragment_receipe_list, container, false);

        // The activity's stored search filter restores the last filtered view when the screen is
        // rebuilt.
        List<ReceipeData> receipeDataList = loadData(mainActivity.getSearchFilter());

        initView(receipeDataList);

        // Runs only after the list has been loaded and built from the activity's search filter.
        resetData();

        return this.viewRoot;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((ToolbarMenuListener) getActivity()).changeMenuStructure(menu, TAG, icon);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private List<ReceipeData> loadData(String value)
    {
        // Fetched again because this method reads activity state each time it builds the list.
        mainActivity = (MainActivity)getActivity();
        DbManager dbManager = mainActivity.getDbManager();
        // A null value is passed through as is when no filter is stored.
        Cursor c = dbManager.getAllReceipes(value, Receipe.orderByCondition(mainActivity.getSortedType()));
        List<ReceipeData> receipeDataList = new ArrayList<ReceipeData>();
        while (c.moveToNext()) {
            // Looking columns up by their prefixed names keeps this reading correct whatever
            // column order the query returns.
            ReceipeData receipe = new ReceipeData(
                    c.getLong(dbManager.columnPosiz(Receipe.addPrefix(Receipe.TABLE_COLUMNS[0]))),
                    c.getString(dbManager.columnPosiz(Receipe.addPrefix("name"))),
                    c.getString(dbManager.columnPosiz(Receipe.addPrefix("dish_code"))),
                    c.getInt(dbManager.columnPosiz(Receipe.addPrefix("preparation_time"))),
                    c.getFloat(dbManager.columnPosiz(Receipe.addPrefix("receipe_cost"))),
                    c.getInt(dbManager.columnPosiz(Receipe.addPrefix("receipe_servings"))),
                    c.getString(dbManager.columnPosiz(Receipe.addPrefix("receipe_image_path")))
            );
            receipeDataList.add(receipe);
        }
        c.close();

        return receipeDataList;
    }

    private void initView(List<ReceipeData> receipeDataList)
    {
        mRecyclerView = (RecyclerView) viewRoot.findViewById(R.id.receipe_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new ReceipesListAdapter(getActivity());
        EditText receipeResearchEt = (EditText) viewRoot.findViewById(R.id.receiperesearchEt);

        receipeResearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box stores null, so later queries treat it as no filter; otherwise the
                // trimmed text is stored.
                rd.setReceipeNameFilter((s.length() > 0) ? s.toString().trim() : null);
                mainActivity.setSearchFilter((s.length() > 0)?s.toString().trim():null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                DbManager dbManager = mainActivity.getDbManager();
                // The raw, untrimmed text is queried here, while the stored filter is trimmed.
                Cursor c = dbManager.getAllReceipes(s.toString(), Receipe.orderByCondition(mainActivity.getSortedType()));
                List<ReceipeData> receipeDataList = new ArrayList<ReceipeData>();
                while (c.moveToNext()) {
                    ReceipeData receipe = new ReceipeData(
                            c.getLong(dbManager.columnPosiz(Receipe.addPrefix(Receipe.TABLE_COLUMNS[0]))),
                            c.getString(dbManager.columnPosiz(Receipe.addPrefix("name"))),
                            c.getString(dbManager.columnPosiz(Receipe.addPrefix("dish_code"))),
                            c.getInt(dbManager.columnPosiz(Receipe.addPrefix("preparation_time"))),
                            c.getFloat(dbManager.columnPosiz(Receipe.addPrefix("receipe_cost"))),
                            c.getInt(dbManager.columnPosiz(Receipe.addPrefix("receipe_servings"))),
                            c.getString(dbManager.columnPosiz(Receipe.addPrefix("receipe_image_path")))
                    );
                    receipeDataList.add(receipe);
                }
                c.close();

                // With no matches, the list is hidden and the empty view is shown, and the adapter
                // keeps its old rows.
                if(receipeDataList!=null && receipeDataList.size()>0) {
                    viewRoot.findViewById(R.id.receipe_list).setVisibility(View.VISIBLE);
                    viewRoot.findViewById(R.id.receipe_emptylist).setVisibility(View.GONE);
                    mAdapter.setReceipeDataList(receipeDataList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    viewRoot.findViewById(R.id.receipe_list).setVisibility(View.GONE);
                    viewRoot.findViewById(R.id.receipe_emptylist).setVisibility(View.VISIBLE);
                }
            }
        });

        if(mainActivity.getSearchFilter()!=null)  {
            // setText triggers the watcher's query, after which the next line sets the initially
            // loaded list on the adapter.
            receipeResearchEt.setText(mainActivity.getSearchFilter());
        }

        mAdapter.setReceipeDataList(receipeDataList);

        if(receipeDataList!=null && receipeDataList.size()>0) {
            viewRoot.findViewById(R.id.receipe_list).setVisibility(View.VISIBLE);
            viewRoot.findViewById(R.id.receipe_emptylist).setVisibility(View.GONE);
        } else {
            viewRoot.findViewById(R.id.receipe_list).setVisibility(View.GONE);
            viewRoot.findViewById(R.id.receipe_emptylist).setVisibility(View.VISIBLE);
        }

        // Attached after the data and the visibility of the list and empty view are decided.
        mRecyclerView.setAdapter(mAdapter);

        // Every row can be swiped away; removal goes through the adapter, a notice is shown in the
        // recipe card view, and failures are logged.
        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(mRecyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {
                                try {
                                    mAdapter.remove(position);
                                    Crouton.makeText(
                                            mainActivity,
                                            R.string.deleted_receipe,
                                            Style.INFO,
                                            R.id.receipe_card_view).show();
                                } catch(Exception e) {
                                    mainActivity.getLogger().error(e);
                                }
                            }
                        });

        mRecyclerView.setOnTouchListener(touchListener);
        mRecyclerView.addOnScrollListener((RecyclerView.OnScrollListener)touchListener.makeScrollListener());
        // Delete and undo labels resolve a pending swipe; any other tapped view opens the recipe.
        mRecyclerView.addOnItemTouchListener(new SwipeableItemClickListener(mainActivity, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.txt_delete) {
                    touchListener.processPendingDismisses();
                } else if (view.getId() == R.id.txt_undo) {
                    touchListener.undoPendingDismiss();
                } else {
                    loadReceipe(view);
                }
            }
        }));
    }

    private void resetData()
    {
        mainActivity.resetData();
    }

    private void loadReceipe(View v)
    {
        // The id comes from the receipeid TextView under the row's root view; text that is not a
        // number makes parseLong throw.
        Long receipeid = Long.parseLong(((TextView)Utility.getRootViewParent(v).findViewById(R.id.receipeid)).getText().toString());
        // Domain.mDb must point at the open database before the Receipe and GenericCost lookups
        // below.
        Domain.mDb = mainActivity.getDbManager().getOpenedDb();
        Receipe r = Receipe.fetchElementById(receipeid);
        rd = new ReceipeData(r);
        GenericCost gc = GenericCost.fetchElementById(r.getIdGenericCost());
        // When the recipe has no generic cost row, the other-cost data is left as the ReceipeData
        // constructor set it.
        if(gc!=null) {
            rd.setOtherCostData(gc);
            // Runs after setOtherCostData because getOtherCostPrice reads the recipe data, and its
            // result overwrites the fixed cost.
            rd.getOtherCostData().setFixedCost(Utility.getOtherCostPrice(rd));
        }
        DbManager dbManager = mainActivity.getDbManager();
        Cursor ri = dbManager.getAllReceipeIngredients(receipeid);
        // Keys are 0-based row positions, not ingredient ids; for example, three ingredient rows
        // get keys 0, 1 and 2.
        Map<Integer, IngredientData> ingredientList = new HashMap<Integer, IngredientData>();
        // maxId ends as the highest ingredient id seen, or 0 if the recipe has no ingredients; for
        // ids 4, 9 and 2 it ends as 9.
        int maxId = 0;
        int i = -1;
        while (ri.moveToNext()) {
            int idIngredient = ri.getInt(dbManager.columnPosiz(Ingredient.addPrefix(Ingredient.TABLE_COLUMNS[0])));
            if(idIngredient>maxId) {
                maxId = idIngredient;
            }
            // The currency is always the first entry of the currencies list, which must not be
            // empty. tot_cost is read twice, once as BigDecimal and once as float. The BigDecimal
            // is built from the float's text, so 0.1f arrives as 0.1.
            ingredientList.put(++i, new IngredientData(
                    idIngredient,
                    ri.getString(dbManager.columnPosiz(GenericIngredient.addPrefix("name"))),
                    new BigDecimal(String.valueOf(ri.getFloat(dbManager.columnPosiz(Ingredient.addPrefix("tot_cost"))))),
                    mainActivity.getCurrenciesList().get(0).getCode(),
                    ri.getFloat(dbManager.columnPosiz(Ingredient.addPrefix("quantity"))),
                    ri.getString(dbManager.columnPosiz(Ingredient.addPrefix("qty_measure_unit_code"))),
                    ri.getFloat(dbManager.columnPosiz(GenericIngredient.addPrefix("unit_price"))),
                    ri.getString(dbManager.columnPosiz(GenericIngredient.addPrefix("unit_price_mes_unit_code"))),
                    ri.getFloat(dbManager.columnPosiz(Ingredient.addPrefix("tot_cost"))),
                    ri.getFloat(dbManager.columnPosiz(Ingredient.addPrefix("perc_incident_cost"))),
                    ri.getFloat(dbManager.columnPosiz(Ingredient.addPrefix("perc_reject")))
            ));
        }
        ri.close();
        // The highest existing id itself is passed, not that id plus one.
        rd.setNextIngredientId(maxId);
        rd.setIngredientDataList(ingredientList);
        mainActivity.setReceipeData(rd);
        // The assembled data is stored on the activity before navigating, so the recipe screen can
        // read it.
        mainActivity.goToFragment(RECEIPE, false);
    }

    /**
     * Rebuilds the rows the same way loadData does, but filters by the trimmed name filter held in
     * rd.
     */
    public void updateReceipeList()
    {
        DbManager dbManager = mainActivity.getDbManager();
        Cursor c = dbManager.getAllReceipes((rd.getReceipeNameFilter()!=null) ? rd.getReceipeNameFilter().trim() : null,
                Receipe.orderByCondition(mainActivity.getSortedType()));
        List<ReceipeData> receipeDataList = new ArrayList<ReceipeData>();
        while (c.moveToNext()) {
            ReceipeData receipe = new ReceipeData(
                    c.getLong(dbManager.columnPosiz(Receipe.addPrefix(Receipe.TABLE_COLUMNS[0]))),
                    c.getString(dbManager.columnPosiz(Receipe.addPrefix("name"))),
                    c.getString(dbManager.columnPosiz(Receipe.addPrefix("dish_code"))),
                    c.getInt(dbManager.columnPosiz(Receipe.addPrefix("preparation_time"))),
                    c.getFloat(dbManager.columnPosiz(Receipe.addPrefix("receipe_cost"))),
                    c.getInt(dbManager.columnPosiz(Receipe.addPrefix("receipe_servings"))),
                    c.getString(dbManager.columnPosiz(Receipe.addPrefix("receipe_image_path")))
            );
            receipeDataList.add(receipe);
        }
        c.close();

        // The adapter is refreshed even when the result is empty, and the visibility of the list
        // and empty view is left unchanged.
        mAdapter.setReceipeDataList(receipeDataList);
        mAdapter.notifyDataSetChanged();
    }
}
