/*
 * A screen listing saved menus in a swipeable list, filtered by a name search box and ordered by
 * the activity's current sort type. onCreateView queries the menus through loadData, which
 * recomputes each menu's cost from its recipes with menuCost and writes it back to the menu.
 * initView then wires the search box, the swipe-to-dismiss handling and row taps. A tap loads the
 * chosen menu and its recipe ids into the activity and switches to the menu screen. The static
 * Domain.mDb connection is set before each domain query, and the filter text is kept both in md
 * and in the activity's search filter.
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
import it.paco.receipecost.adapter.MenuListAdapter;
import it.paco.receipecost.applicationdata.MenuData;
import it.paco.receipecost.db.DbManager;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.Menu;
import it.paco.receipecost.domain.MenuReceipes;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.listener.SwipeableItemClickListener;
import it.paco.receipecost.listener.ToolbarMenuListener;
import it.paco.receipecost.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FragmentMenuList extends BaseDetailFragment {

    public static final String TAG = "menu_list";
    public static final int icon = R.drawable.ic_action_menu_list_white;
    /**
     * Passed with TAG and icon to the activity's changeMenuStructure on every resume; the recipe
     * list passes MENU_ICON_SORTING_4_RECEIPE instead.
     */
    public static final int menu = MENU_ICON_SORTING_4_MENU;
    private View viewRoot;
    private RecyclerView mRecyclerView;
    private MenuListAdapter mAdapter;
    private MenuData md;
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a MainActivity; the cast throws otherwise.
        mainActivity = (MainActivity) getActivity();
        // md is the activity's shared MenuData; the search watcher writes the name filter into it
        // and updateMenuList reads it back.
        md = mainActivity.getMenuData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewRoot = inflater.inflate(R.layout.fragment_menu_list, container, false);

        // Uses the activity's stored search filter, so coming back to this screen shows the same
        // filtered rows the user last saw.
        List<MenuData> menuDataList = loadData(mainActivity.getSearchFilter());

        initView(menuDataList);

        // Runs only after loadData and initView have read the activity's search filter and built
        // the list.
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

    private List<MenuData> loadData(String value)
    {
        // Fetched again here because updateMenuList also calls this method, outside the onCreate
        // path.
        mainActivity = (MainActivity)getActivity();
        DbManager dbManager = mainActivity.getDbManager();
        // Domain.mDb is a shared static connection that Menu.fetch and the menuCost queries use,
        // so it is set before any of them.
        Domain.mDb = dbManager.getOpenedDb();
        // With a null value, both the column and the value passed are null; otherwise the value is
        // matched against the name column.
        Cursor c = Menu.fetch(
                (value!=null) ? "name" : null,
                value,
                Menu.orderByRawCondition(mainActivity.getSortedType()));
        List<MenuData> menuDataList = new ArrayList<MenuData>();
        while (c.moveToNext()) {
            // menuCost runs one query for the menu's recipe links plus one per recipe, so each row
            // costs 1 + n queries.
            Float cost = menuCost(c.getLong(0), dbManager);
            menuDataList.add(new MenuData(
                    c.getLong(0),
                    c.getString(1),
                    cost,
                    c.getString(2)
            ));

            // store the recomputed cost on the menu
            try {
                // Only the id and cost are set and the other fields are null; an exception from
                // update is logged and the row is still listed with the computed cost.
                new Menu(
                        c.getLong(0),
                        null,
                        cost,
                        null,
                        null,
                        null
                ).update(true);
            } catch(Exception e) {
                mainActivity.getLogger().error(e);
            }
        }
        c.close();

        return menuDataList;
    }

    // sum of the per-serving cost of every recipe in the menu
    public static Float menuCost(Long menuid, DbManager dbManager)
    {
        Domain.mDb = dbManager.getOpenedDb();
        List<MenuReceipes> mrl = MenuReceipes.fetchElementById(menuid);
        Float cost = 0f;
        // With no linked recipes the loop is skipped and the cost stays 0.
        if(!mrl.isEmpty()) {
            for (MenuReceipes menuReceipes : mrl) {
                Receipe r = Receipe.fetchElementById(menuReceipes.getIdReceipe());
                // A servings value that is null or not positive divides by 1, giving the full
                // recipe cost. For example, recipes costing 12 for 4 servings and 5 with null
                // servings give 12/4 + 5/1 = 8.
                cost += r.getReceipeCost() / ((r.getReceipeServings() != null && r.getReceipeServings() > 0) ? r.getReceipeServings() : 1);
            }
        }
        return cost;
    }

    private void initView(List<MenuData> menuDataList)
    {
        mRecyclerView = (RecyclerView) viewRoot.findViewById(R.id.menu_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new MenuListAdapter(getActivity());
        EditText menuResearchEt = (EditText) viewRoot.findViewById(R.id.menulistresearchEt);

        // onTextChanged stores the trimmed text, or null when the box is empty, and
        // afterTextChanged then re-runs the query and swaps the adapter data.
        menuResearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                md.setMenuNameFilter((s.length() > 0) ? s.toString().trim() : null);
                mainActivity.setSearchFilter((s.length() > 0)?s.toString().trim():null);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Unlike loadData, this path shows the computed costs without writing them back to
                // the menus.
                DbManager dbManager = mainActivity.getDbManager();
                Domain.mDb = dbManager.getOpenedDb();
                String value = s.toString();
                // The query uses the raw text and always the name column, even when the box is
                // empty, rather than the trimmed filter stored above.
                Cursor c = Menu.fetch("name", value, Menu.orderByRawCondition(mainActivity.getSortedType()));
                List<MenuData> menuDataList = new ArrayList<MenuData>();
                while (c.moveToNext()) {
                    menuDataList.add(new MenuData(
                            c.getLong(0),
                            c.getString(1),
                            menuCost(c.getLong(0), dbManager),
                            c.getString(2)
                    ));
                }
                c.close();

                // When nothing matches, the adapter keeps its previous rows but the list is hidden
                // and the empty-list view is shown.
                if(menuDataList!=null && menuDataList.size()>0) {
                    viewRoot.findViewById(R.id.menu_list).setVisibility(View.VISIBLE);
                    viewRoot.findViewById(R.id.menu_emptylist).setVisibility(View.GONE);
                    mAdapter.setMenuDataList(menuDataList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    viewRoot.findViewById(R.id.menu_list).setVisibility(View.GONE);
                    viewRoot.findViewById(R.id.menu_emptylist).setVisibility(View.VISIBLE);
                }
            }
        });

        if(mainActivity.getSearchFilter()!=null)  {
            // setText fires the watcher, which queries and fills the adapter once; the next line
            // then replaces that data with the list passed in.
            menuResearchEt.setText(mainActivity.getSearchFilter());
        }

        mAdapter.setMenuDataList(menuDataList);

        if(menuDataList!=null && menuDataList.size()>0) {
            viewRoot.findViewById(R.id.menu_list).setVisibility(View.VISIBLE);
            viewRoot.findViewById(R.id.menu_emptylist).setVisibility(View.GONE);
        } else {
            viewRoot.findViewById(R.id.menu_list).setVisibility(View.GONE);
            viewRoot.findViewById(R.id.menu_emptylist).setVisibility(View.VISIBLE);
        }

        // The adapter is attached only after its data and the visibility of the list and empty
        // view are set.
        mRecyclerView.setAdapter(mAdapter);

        // Every row can be swiped; a dismissed row is removed through the adapter and a notice is
        // shown inside the menu card view, with any exception logged.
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
                                            R.string.deleted_menu,
                                            Style.INFO,
                                            R.id.menu_card_view).show();
                                } catch(Exception e) {
                                    mainActivity.getLogger().error(e);
                                }
                            }
                        });

        mRecyclerView.setOnTouchListener(touchListener);
        mRecyclerView.addOnScrollListener((RecyclerView.OnScrollListener)touchListener.makeScrollListener());
        // Taps on the delete label confirm the pending swipe, taps on undo restore the row, and
        // taps anywhere else open that row's menu.
        mRecyclerView.addOnItemTouchListener(new SwipeableItemClickListener(mainActivity, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.txt_delete) {
                    touchListener.processPendingDismisses();
                } else if (view.getId() == R.id.txt_undo) {
                    touchListener.undoPendingDismiss();
                } else {
                    loadMenu(view);
                }
            }
        }));
    }

    private void resetData()
    {
        mainActivity.resetData();
    }

    private void loadMenu(View v)
    {
        // The menu id is read from the menuid TextView under the row's root view; non-numeric text
        // makes parseLong throw NumberFormatException.
        Long menuid = Long.parseLong(((TextView)Utility.getRootViewParent(v).findViewById(R.id.menuid)).getText().toString());
        Domain.mDb = mainActivity.getDbManager().getOpenedDb();
        Menu m = Menu.fetchElementById(menuid);
        // md is replaced here, so a later updateMenuList reads its filter from this new object.
        md = new MenuData(m, null);
        md.setMenuId(menuid);
        md.setMenuPhotoPath(m.getImagePath());
        List<Long> recipeIdList = new ArrayList<Long>();

        List<MenuReceipes> mrl = MenuReceipes.fetchElementById(menuid);
        // Repeats the per-serving sum of menuCost while also collecting the recipe ids in link
        // order; the cost is only set on md when the menu has at least one recipe.
        Float cost = 0f;
        if(!mrl.isEmpty()) {
            for (MenuReceipes menuReceipes : mrl) {
                Receipe r = Receipe.fetchElementById(menuReceipes.getIdReceipe());
                cost += r.getReceipeCost() / ((r.getReceipeServings()!=null && r.getReceipeServings()>0) ? r.getReceipeServings() : 1);
                recipeIdList.add(r.getId());
            }
            md.setMenuCost(cost);
        }
        md.setRecipeIdList(recipeIdList);
        mainActivity.setMenuData(md);
        // The list's filter is a menu name: the menu screen starts with every recipe listed.
        mainActivity.setSearchFilter(null);
        mainActivity.goToFragment(MENU, false);
    }

    public void updateMenuList()
    {
        // Goes through loadData, so a refresh also writes each recomputed cost back to its menu.
        mAdapter.setMenuDataList(loadData( (md.getMenuNameFilter()!=null) ? md.getMenuNameFilter().trim() : null));
        mAdapter.notifyDataSetChanged();
    }
}
