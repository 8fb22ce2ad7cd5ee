/*
 * Builds a menu from stored recipes: the user names it, sets a photo, filters recipes by name and
 * dish type, and taps rows to add or remove them, while the total cost per serving is shown. The
 * menu's state lives in the activity's MenuData and the filters in its ReceipeData and search
 * filter, so the screen rebuilds from them on every resume: loadData reads the recipes, then
 * initView wires the widgets and the list. Text and spinner changes rerun the query through
 * filteredRecipeList. Row taps go to manageReceipe, which updates the list of selected ids and
 * recomputes the cost.
 */
package it.paco.receipecost.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.adapter.CodeTextAdapter;
import it.paco.receipecost.adapter.MenuReceipesListAdapter;
import it.paco.receipecost.applicationdata.MenuData;
import it.paco.receipecost.applicationdata.ReceipeData;
import it.paco.receipecost.bean.CodeTextBean;
import it.paco.receipecost.db.DbManager;
import it.paco.receipecost.domain.DishType;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.listener.SwipeableItemClickListener;
import it.paco.receipecost.listener.ToolbarMenuListener;
import it.paco.receipecost.util.Utility;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class FragmentMenu extends BaseDetailFragment{
	
	public final static String TAG = "menu";
	
	public static final int menu = MENU_EMPTY;
	public static final int icon = R.drawable.ic_action_menu_white ;
	
	private MainActivity mainActivity;
	private View viewRoot;
	/**
	 * The activity's filter holder; the search box writes its trimmed text here as well as into
	 * the activity's search filter.
	 */
	private ReceipeData rd;
	private MenuReceipesListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Spinner entries; spinner position i maps to dishTypeList.get(i).
     */
    private List<CodeTextBean> dishTypeList;
    /**
     * Kept in a field so the listener from the previous initView can be removed before a new one
     * is added.
     */
    private SwipeableItemClickListener itemClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = (MainActivity)getActivity();
		rd = mainActivity.getReceipeData();
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewRoot = inflater.inflate(R.layout.fragment_menu, container, false);
		return viewRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
		// No dish type is passed to this query; only the name filter saved on the activity narrows
		// it.
		List<ReceipeData> receipeDataList = loadData(mainActivity.getSearchFilter());
		initView(receipeDataList);
		((ToolbarMenuListener)getActivity()).changeMenuStructure(menu, FragmentMenu.TAG, R.drawable.ic_action_menu_white);
		
	}
	 
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	/**
	 * Rebuilds the dish type list and loads the recipes matching the name filter.
	 * @return the list of recipes
	 */
	private List<ReceipeData> loadData(String value){
		dishTypeList = new ArrayList<CodeTextBean>();
		// The list was just recreated empty, so "all" and "all selected" always head the
		// spinner, ahead of the activity's dish types.
		if(!dishTypeListHasWholeType()){
        	dishTypeList.add(new CodeTextBean(DishType.DISH_TYPE_ALL,Utility.getI18NString(R.string.all,mainActivity), null));
        	dishTypeList.add(new CodeTextBean(DishType.DISH_TYPE_ALL_SELECTED,Utility.getI18NString(R.string.allselected,mainActivity), null));
        }
        dishTypeList.addAll(((MainActivity)getActivity()).getDishTypesList());
		mainActivity=(MainActivity)getActivity();
		DbManager dbManager = mainActivity.getDbManager();
    	// The menu's selected recipe ids are passed with the name filter; the two nulls leave the
    	// other criteria of the query unset.
    	Cursor cursor = dbManager.getAllTypedReceipes(value, null, null, mainActivity.getMenuData().getRecipeIdList());
    	List<ReceipeData> receipeDataList = new ArrayList<ReceipeData>();
    	while (cursor.moveToNext()) {
			// Each column is found by its Receipe-prefixed name through columnPosiz, so those
			// names must match the columns the query returns.
			receipeDataList.add(new ReceipeData(
					cursor.getLong(dbManager.columnPosiz(Receipe.addPrefix(Receipe.TABLE_COLUMNS[0]))),
					cursor.getString(dbManager.columnPosiz(Receipe.addPrefix("name"))),
					cursor.getString(dbManager.columnPosiz(Receipe.addPrefix("dish_code"))),
					cursor.getInt(dbManager.columnPosiz(Receipe.addPrefix("preparation_time"))),
					cursor.getFloat(dbManager.columnPosiz(Receipe.addPrefix("receipe_cost"))),
					cursor.getInt(dbManager.columnPosiz(Receipe.addPrefix("receipe_servings"))),
					cursor.getString(dbManager.columnPosiz(Receipe.addPrefix("receipe_image_path")))
					));
		}
		// Closed once every row has been read into ReceipeData objects.
		cursor.close();
    	return receipeDataList;
	}
	
	private void initView(List<ReceipeData> receipeDataList){
		mRecyclerView = (RecyclerView)viewRoot.findViewById(R.id.receipe_list);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(layoutManager);
		// A new adapter is made on each resume; it gets its rows and the selected ids below,
		// before it is set on the RecyclerView.
		mAdapter = new MenuReceipesListAdapter(getActivity());

		//manage menuid
		if(mainActivity.getMenuData().getMenuId()!=null){
			TextView menuIdEt = (TextView)viewRoot.findViewById(R.id.menuid);
			menuIdEt.setText(mainActivity.getMenuData().getMenuId().toString());
		}
		
		//manage menuname
		EditText menuNameEt = (EditText)viewRoot.findViewById(R.id.menuName);
		// The name is set before the watcher is added, so restoring it does not run the watcher.
		menuNameEt.setText(mainActivity.getMenuData().getMenuName());
		menuNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the field stores null rather than an empty name.
				mainActivity.getMenuData().setMenuName(s.length()>0?s.toString():null);
				return;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {return;}
			@Override
			public void afterTextChanged(Editable s) {return;} 
		});
		
		//imagemanage
		final ImageView menuImage = (ImageView)viewRoot.findViewById(R.id.menuimage);
		if(mainActivity.getMenuData().getMenuPhotoPath()!=null){
			if(!mainActivity.getMenuData().getMenuPhotoPath().endsWith(".jpg")){
				Cursor c = mainActivity.getContentResolver().query(Uri.parse("content://media" + mainActivity.getMenuData().getMenuPhotoPath()), null, null, null, null);
			 	if (c != null){ 
			             // A reference with no row leaves the image unchanged.
			             String path = c.moveToNext() ? c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
			             c.close();
			             if (path != null){
			             	// Picasso shows the launcher icon while loading and on error, and
			             	// scales the image to 56x56.
			             	Picasso.with(mainActivity).load(Uri.fromFile(new File(path))).placeholder(R.mipmap.ic_launcher)
						 	.error(R.mipmap.ic_launcher).resize(56, 56).into(menuImage);
			             }
			   	}
			}else{
				String path = mainActivity.getMenuData().getMenuPhotoPath();
				Picasso.with(mainActivity).load(new File(path)).placeholder(R.mipmap.ic_launcher)
				 .error(R.mipmap.ic_launcher).resize(56, 56).into(menuImage);
			}
		}
		menuImage.setOnClickListener( new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 // Passes the tapped ImageView and IMG_TO_MENU to the activity, which handles the
				 // image request.
				 mainActivity.onStartImageIntent((ImageView) v, IMG_TO_MENU);
			 }
		  });
		
		//manage receipe search edittext
		EditText receipeResearchEt  = (EditText)viewRoot.findViewById(R.id.receiperesearchEt);
		receipeResearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both stores get the trimmed text, or null when the field is empty; a field
				// holding only spaces stores "" rather than null.
				rd.setReceipeNameFilter(s.length()>0?s.toString().trim():null);
				mainActivity.setSearchFilter(s.length()>0?s.toString().trim():null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { return; }

			@Override
			public void afterTextChanged(Editable s) {
				// Re-queries with the untrimmed text and the dish type currently stored on
				// ReceipeData.
				filteredRecipeList(s.toString(), mainActivity.getReceipeData().getReceipeType());
				return; 
			} 
		});
		if(mainActivity.getSearchFilter()!=null){
			
			// Set after the watcher is attached, so restoring the filter runs the watcher and
			// re-queries with the current dish type.
			receipeResearchEt.setText(mainActivity.getSearchFilter());
		}
		
		//manage receype type spinner
		final Spinner spinnerReceipeType = (Spinner)viewRoot.findViewById(R.id.receipeTypeSp);
		CodeTextAdapter spinnerReceipeTypeadapter = new CodeTextAdapter(getActivity(), dishTypeList, true);
		spinnerReceipeType.setAdapter(spinnerReceipeTypeadapter);
		// The chosen type is looked up in dishTypeList, which starts with "all" and "all selected".
		int typePos = 0;
		// If nothing matches, position 0 (the "all" entry) stays selected; a later match overrides
		// an earlier one.
		for (int i = 0; i < dishTypeList.size(); i++) {
			if (dishTypeList.get(i).getCode().equals(mainActivity.getReceipeData().getReceipeType())) typePos = i;
		}
		spinnerReceipeType.setSelection(typePos);
		
		spinnerReceipeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
           public void  onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                // The chosen code is stored so the next resume selects it again, then the list is
                // re-queried with the saved name filter.
                mainActivity.getReceipeData().setReceipeType(dishTypeList.get(pos).getCode());
                filteredRecipeList(mainActivity.getSearchFilter(), dishTypeList.get(pos).getCode());
            }
            public void  onNothingSelected(AdapterView<?> parent) {
            }
        });
		
		//load recyclerview data
		mAdapter.setReceipeDataList(receipeDataList);
		mAdapter.setReceipeDataListSelected(mainActivity.getMenuData().getRecipeIdList());
		// An empty result hides the list and shows the empty-list view instead.
		if(receipeDataList!=null && receipeDataList.size()>0){
			   viewRoot.findViewById(R.id.receipe_list).setVisibility(View.VISIBLE);
			   viewRoot.findViewById(R.id.receipe_emptylist).setVisibility(View.GONE);
		}
		else{
			   viewRoot.findViewById(R.id.receipe_list).setVisibility(View.GONE);
			   viewRoot.findViewById(R.id.receipe_emptylist).setVisibility(View.VISIBLE);
		}
        mRecyclerView.setAdapter(mAdapter);
      
        // canDismiss allows every position and onDismiss does nothing; of this listener, only its
        // scroll listener is attached to the list below.
        SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new RecyclerViewAdapter(mRecyclerView),
                        new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(RecyclerViewAdapter view, int position) {
                            }
                        });
        
        mRecyclerView.addOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        // Row taps go through SwipeableItemClickListener and toggle the recipe in the menu. Every
        // resume runs initView on the same list, so the previous resume's listener is taken off.
        mRecyclerView.removeOnItemTouchListener(itemClickListener);
        itemClickListener = new SwipeableItemClickListener(mainActivity,
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        manageReceipe(view);
                    }
                });
        mRecyclerView.addOnItemTouchListener(itemClickListener);
        

        // Recomputes the total so it matches the selection restored from MenuData.
        refreshMenuCost(mainActivity.getMenuData());
    }

	
	private void resetData(){
		mainActivity.resetData();
	}
	
	
	
	// toggles the clicked recipe in or out of the menu selection
	private void manageReceipe(View view){
		
		// The id is read from the receipeid TextView under the tapped row's root view, so that
		// text must parse as a long.
		Long idReceipe  = Long.parseLong(((TextView)Utility.getRootViewParent(view).findViewById(R.id.receipeid)).getText().toString());
		MenuData md = mainActivity.getMenuData();
		// idReceipe is a boxed Long, so contains and remove compare by value, and
		// remove(idReceipe) removes that element rather than the one at an index.
		if(md.getRecipeIdList().contains(idReceipe)){
			md.getRecipeIdList().remove(idReceipe);
			setRecipeBackgroundColor(view,getResources().getColor(R.color.white));
		}else{
			md.getRecipeIdList().add(idReceipe);
			setRecipeBackgroundColor(view,getResources().getColor(R.color.selected_item));
		}
		refreshMenuCost(md);
    }

	
	// menu cost is the sum of each selected recipe's cost per serving
	private void refreshMenuCost(MenuData md){
		Float totMenuCost=0f;
		if(md.getRecipeIdList()!=null && !md.getRecipeIdList().isEmpty()){
			// Receipe.fetchElementById reads through the static Domain.mDb, so it is pointed at
			// the open database first.
			Domain.mDb = mainActivity.getDbManager().getOpenedDb();
			for(Long idRecipe : md.getRecipeIdList()){
				Receipe receipe = Receipe.fetchElementById(idRecipe);
				// Missing or zero servings count as 1: a recipe costing 12.00 for 4 servings adds
				// 3.00, while one with 0 servings adds the full 12.00.
				totMenuCost+=receipe.getReceipeCost()/(receipe.getReceipeServings()!=null && receipe.getReceipeServings()>0?receipe.getReceipeServings():1);
			}
		}
		((TextView) viewRoot.findViewById(R.id.menucost)).setText(Utility.roundPrecision(BigDecimal.valueOf(totMenuCost),2).toString());
	}
	
	
    /**
     * Re-queries by name text and dish type together and replaces the adapter's rows; when the
     * result is empty, only visibility changes and the adapter keeps its previous rows.
     */
    private void filteredRecipeList(String text, String dishType){

		DbManager dbManager = mainActivity.getDbManager();
    	Cursor cursor = dbManager.getAllTypedReceipes(text, dishType, null, mainActivity.getMenuData().getRecipeIdList());
    	List<ReceipeData> receipeDataList = new ArrayList<ReceipeData>();
		while (cursor.moveToNext()) {
			receipeDataList.add(new ReceipeData(
					cursor.getLong(dbManager.columnPosiz(Receipe.addPrefix(Receipe.TABLE_COLUMNS[0]))),
					cursor.getString(dbManager.columnPosiz(Receipe.addPrefix("name"))),
					cursor.getString(dbManager.columnPosiz(Receipe.addPrefix("dish_code"))),
					cursor.getInt(dbManager.columnPosiz(Receipe.addPrefix("preparation_time"))),
					cursor.getFloat(dbManager.columnPosiz(Receipe.addPrefix("receipe_cost"))),
					cursor.getInt(dbManager.columnPosiz(Receipe.addPrefix("receipe_servings"))),
					cursor.getString(dbManager.columnPosiz(Receipe.addPrefix("receipe_image_path")))
					)); 
		}
		cursor.close();
		if(receipeDataList!=null && receipeDataList.size()>0){
			viewRoot.findViewById(R.id.receipe_list).setVisibility(View.VISIBLE);
			viewRoot.findViewById(R.id.receipe_emptylist).setVisibility(View.GONE);
			mAdapter.setReceipeDataList(receipeDataList);
			mAdapter.notifyDataSetChanged();
		}
		else{
			viewRoot.findViewById(R.id.receipe_list).setVisibility(View.GONE);
			viewRoot.findViewById(R.id.receipe_emptylist).setVisibility(View.VISIBLE);
		}
	}
	
	
    private void setRecipeBackgroundColor(View clickedView, int color){

    	// Colors only the name, header and cost parts of the row, reached from the root of the
    	// tapped view.
    	View rowRoot = Utility.getRootViewParent(clickedView);
		rowRoot.findViewById(R.id.receipeName).setBackgroundColor(color);
		rowRoot.findViewById(R.id.receipeHeaderLl).setBackgroundColor(color);
		rowRoot.findViewById(R.id.recipeCostLl).setBackgroundColor(color);
	}
	

	// DISH_TYPE_ALL is the code of the "all" entry
	private boolean dishTypeListHasWholeType(){
        // A null or empty list reports false.
        if(dishTypeList!=null && !dishTypeList.isEmpty()){
            for(CodeTextBean ctb : dishTypeList){
                if(ctb.getCode().equals(DishType.DISH_TYPE_ALL)){
                    return true;
                }
            }
        }
        return false;
    }
	

}
