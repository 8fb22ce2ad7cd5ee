/*
 * Shows one recipe for creating, editing and deleting, keeping every field in the recipe data held
 * by MainActivity rather than in the fragment. Each onResume rebuilds the screen through initView,
 * which binds name, photo, dish type, time and servings to that shared data through listeners and
 * fills the ingredient list, whose rows can be swiped away or expanded. Editing time or servings
 * recomputes the total as the fixed cost plus every ingredient cost, and the cost per serving.
 * saveElement and deleteReceipe open one transaction on the shared Domain.mDb and run all
 * GenericCost, Receipe, GenericIngredient, Ingredient and ReceipeIngredients writes inside it. On
 * insert, the cost row comes before the recipe and the recipe before its ingredient links, so each
 * later row can take the id of an earlier one.
 */
package it.paco.receipecost.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;
import com.squareup.picasso.Picasso;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.adapter.CodeTextAdapter;
import it.paco.receipecost.adapter.IngredientAdapter;
import it.paco.receipecost.applicationdata.IngredientData;
import it.paco.receipecost.bean.CodeTextBean;
import it.paco.receipecost.db.DbManager;
import it.paco.receipecost.dialog.IngredientDialog;
import it.paco.receipecost.domain.Domain;
import it.paco.receipecost.domain.GenericCost;
import it.paco.receipecost.domain.GenericIngredient;
import it.paco.receipecost.domain.Ingredient;
import it.paco.receipecost.domain.MenuReceipes;
import it.paco.receipecost.domain.Receipe;
import it.paco.receipecost.domain.ReceipeIngredients;
import it.paco.receipecost.holder.IngredientViewModel;
import it.paco.receipecost.listener.SwipeableItemClickListener;
import it.paco.receipecost.listener.ToolbarMenuListener;
import it.paco.receipecost.util.Utility;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 *
 * Receipe Fragment
 *
 */
public class FragmentReceipe extends BaseDetailFragment implements IFragmentDetail {

    /**
     * Set from getActivity() at the start of every initView. All handlers and save or delete paths
     * read and write the recipe data through it, so they depend on initView having run first.
     */
    private MainActivity mainActivity;
    /**
     * Reloaded in each initView. The spinner adapter and its selection listener index this same
     * list, so spinner position n maps to the code and colour of entry n.
     */
    private List<CodeTextBean> dishTypeList;
    private View viewRoot;
    public final static int icon = R.drawable.ic_action_receipe_toolbar;
    /**
     * Sent with menu to changeMenuStructure on each resume.
     */
    public final static String TAG = "receipe";
    /**
     * Static, so every instance shares one value. initView sets it just before onResume hands it
     * to the toolbar.
     */
    public static int menu = -1;
    /**
     * Recreated on every initView. The swipe, click, cost and list-update callbacks all go through
     * the current instance.
     */
    private IngredientAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Kept across resumes so that initView can remove the previous listener before adding a new
     * one. It is null until the first initView.
     */
    private SwipeableItemClickListener itemClickListener;

    /**
     * Logs whether a saved state is present
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Only logs here: the creataActivity flag reads as false when the saved state does not
        // hold it.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            Log.i("FragmentReceipe", "creataActivity: " + savedInstanceState.getBoolean("creataActivity", false));
        } else {
            Log.i("FragmentReceipe", "savedInstanceState == null");
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        // The root is kept because initView, updateReceipeCost and changePhoto look up every
        // widget from it. It is not attached here, since the fragment manager adds the returned
        // view.
        viewRoot = inflater.inflate(R.layout.fragment_receipe, container, false);

        return viewRoot;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {

        super.onResume();
        // initView must run before changeMenuStructure because it sets menu: add and delete when
        // the recipe has an id, add only when it has none.
        initView();
        ((ToolbarMenuListener) getActivity()).changeMenuStructure(menu, TAG, R.drawable.ic_action_receipe_toolbar);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPause() {

        super.onPause();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Show add ingredient dialog
     */
    @Override
    public void addElement() {

        // Every call shows a fresh dialog tagged AddIngredient; this method adds nothing to the
        // list itself.
        IngredientDialog dialog = new IngredientDialog();
        dialog.show(mainActivity.getFragmentManager(), "AddIngredient");

    }

    /**
     * Returns at once when the recipe data reports it has nothing to save. A recipe without an id
     * is inserted with its cost and ingredients; one with an id is updated. Both paths run in one
     * transaction, so an exception before setTransactionSuccessful undoes every write and shows
     * the failure in the recipe card.
     */
    @Override
    public void saveElement(DbManager dbManager) {

        if (mainActivity.getReceipeData() != null && !mainActivity.getReceipeData().isToSave()) {
            return;
        }
        // The shared static handle must point at the opened database before beginTransaction is
        // called on it.
        Domain.mDb = dbManager.getOpenedDb();

        Domain.mDb.beginTransaction();
        try {
            if (mainActivity.getReceipeData().getReceipeId() == null) {
                insNewReceipe();
            } else {
                updateReceipe();
            }
            Domain.mDb.setTransactionSuccessful();
        } catch (Exception ex) {
            mainActivity.getLogger().error(ex);
            Crouton.makeText(mainActivity, R.string.operationko, Style.ALERT, R.id.receipe_card_view).show();
        } finally {
            // endTransaction commits only when setTransactionSuccessful has run; after a caught
            // exception it rolls back.
            Domain.mDb.endTransaction();
        }
    }

    @Override
    public void delElement(final DbManager dbManager) {

        // Nothing is deleted until the user confirms in the dialog.
        showDeleteDialog(dbManager);
    }

    private void showDeleteDialog(final DbManager dbManager) {

        // With the name "Pizza" the message ends in " Pizza?". When Utility.isAssigned rejects the
        // name, it ends in just "?".
        String nameSuffix = Utility.isAssigned(mainActivity.getReceipeData().getReceipeName()) ? " " + mainActivity.getReceipeData().getReceipeName() + "?" : "?";
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setMessage(mainActivity.getResources().getString(R.string.delete_receipe) + nameSuffix)
            .setTitle(R.string.dialog_adv);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                // Only the positive button reaches the database.
                deleteReceipe(dbManager);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                // dismiss the dialog and do nothing
                // --> the dialog is already closed
            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Removes the stored ingredients, their links, the cost row, the menu links and finally the
     * recipe row. All of this happens in one transaction, so a failure leaves every row in place.
     */
    private void deleteReceipe(final DbManager dbManager) {

        Domain.mDb = dbManager.getOpenedDb();
        // The same false flag goes to every domain call here, while this method itself begins and
        // ends the transaction.
        boolean startTransaction = false;

        Domain.mDb.beginTransaction();
        try {
            Long idReceipe = mainActivity.getReceipeData().getReceipeId();
            // With no id there is nothing stored to delete: the transaction ends without being
            // marked successful, and the screen stays open.
            if (idReceipe != null) {
                //delete receipe
                if (mainActivity.getReceipeData().getIngredientDataList() != null) {
                    // The map keys are row positions, so the ingredient ids come from the values.
                    // Each stored ingredient row is removed together with its link to this
                    // recipe; one added since the recipe was opened has no rows yet.
                    for (IngredientData ingredientData : mainActivity.getReceipeData().getIngredientDataList().values()) {
                        if (!ingredientData.isNew) {
                            Ingredient.delete(ingredientData.getId(), startTransaction);
                            ReceipeIngredients.delete(idReceipe, ingredientData.getId(), startTransaction);
                        }
                    }
                }
                if (mainActivity.getReceipeData().getOtherCostData() != null) {
                    // The cost row is located by the id held in the in-memory cost data.
                    GenericCost.delete(mainActivity.getReceipeData().getOtherCostData().getId(), startTransaction);
                }
                // Its place in the menus goes too, or the menus' costs would read a missing recipe.
                Domain.mDb.delete(MenuReceipes.TABLE_NAME, MenuReceipes.ID_RECEIPE + "=?", new String[]{String.valueOf(idReceipe)});
                // The recipe row goes last, after every row that refers to it.
                Receipe.delete(idReceipe, startTransaction);
                Domain.mDb.setTransactionSuccessful();
                // Navigation runs after the transaction is marked successful but before the
                // finally block commits it.
                mainActivity.goToFragment(null, true);
            }
        } catch (Exception ex) {
            mainActivity.getLogger().error(ex);
            Crouton.makeText(mainActivity, R.string.operationko, Style.ALERT, R.id.receipe_card_view).show();
        } finally {
            Domain.mDb.endTransaction();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateReceipeCost() {

        // The total starts from the fixed cost and adds each ingredient cost, with null counted as
        // zero. For example, a fixed cost of 1.50 with ingredient costs of 2.00 and null gives
        // 3.50. With 4 servings that is 0.875 per serving, shown rounded to two places.
        BigDecimal receipeCost = mainActivity.getReceipeData().getOtherCostData().getFixedCost();
        if (receipeCost == null) {
            receipeCost = BigDecimal.ZERO;
        }
        if (mainActivity.getReceipeData().getIngredientDataList() != null) {
            for (Map.Entry<Integer, IngredientData> entry : mainActivity.getReceipeData().getIngredientDataList().entrySet()) {
                BigDecimal ingCost = entry.getValue().getIngredientCost();
                if (ingCost == null) {
                    ingCost = BigDecimal.ZERO;
                }
                receipeCost = receipeCost.add(ingCost);
            }
        }
        ((TextView) viewRoot.findViewById(R.id.receipecost)).setText(Utility.roundPrecision(receipeCost, 2).toString());
        // The total is stored as a float, which is what initView and the save paths read back.
        mainActivity.getReceipeData().setReceipeCost(receipeCost.floatValue());
        // Zero, negative or missing servings skip the division, and the per-serving text keeps
        // whatever it showed before.
        if (mainActivity.getReceipeData().getReceipeServings() != null && mainActivity.getReceipeData().getReceipeServings().intValue() > 0) {
            float val = mainActivity.getReceipeData().getReceipeCost() / mainActivity.getReceipeData().getReceipeServings().intValue();
            ((TextView) viewRoot.findViewById(R.id.receipecostservings)).setText(Utility.roundPrecision(BigDecimal.valueOf(val), 2).toString());
        }
    }

    private void updateOtherCostPrice() {

        // The time and servings watchers call this just before updateReceipeCost, each time they
        // fire.
        mAdapter.updateOtherCostPrice();
    }

    private void initView() {

        EditText receipeNameEt;
        EditText receipeTimeEt;
        EditText receipepersonsEt;
        ImageView receipeImage;
        Spinner spinnerReceipeType;
        CodeTextAdapter spinnerReceipeTypeadapter;
        Cursor c;
        String path;

        // Runs on every resume, so each listener and adapter below is created again against the
        // same views.
        mainActivity = (MainActivity) getActivity();
        //load dish types
        dishTypeList = mainActivity.getDishTypesList();
        // detect if add receipe or mod receipe
        if (mainActivity.getReceipeData().getReceipeId() != null) {
            // The id label is filled only for a stored recipe; a new one leaves it as the layout
            // set it.
            TextView receipeIdEt = (TextView) viewRoot.findViewById(R.id.receipeid);
            receipeIdEt.setText(mainActivity.getReceipeData().getReceipeId().toString());
            menu = MENU_ICON_ADD | MENU_ICON_DEL;
        } else {
            menu = MENU_ICON_ADD;
        }
        // set receipe name
        receipeNameEt = (EditText) viewRoot.findViewById(R.id.receipeName);
        // Setting the text here happens before the watcher is added, so it does not write the name
        // back.
        receipeNameEt.setText(mainActivity.getReceipeData().getReceipeName());
        receipeNameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the field stores null. The insert and update paths then save a null
                // name as "".
                mainActivity.getReceipeData().setReceipeName(s.length() > 0 ? s.toString() : null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // set receipe image
        receipeImage = (ImageView) viewRoot.findViewById(R.id.receipeimage);
        if (mainActivity.getReceipeData().getReceipePhotoPath() != null) {
            if (!mainActivity.getReceipeData().getReceipePhotoPath().endsWith(".jpg")) {
                c = mainActivity.getContentResolver().query(Uri.parse("content://media" + mainActivity.getReceipeData().getReceipePhotoPath()), null, null, null, null);
                // A null cursor, or one with no row for the reference, leaves the image view
                // unchanged.
                if (c != null) {
                    // Only the first row is used, and the cursor is closed before loading.
                    path = c.moveToNext() ? c.getString(c.getColumnIndex("_data")) : null;
                    c.close();

                    if (path != null) {
                        // Both load paths show the launcher icon while loading and on error, and
                        // scale the image to 56 by 56.
                        Picasso.with(mainActivity).load(Uri.fromFile(new File(path))).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).resize(56, 56).into(receipeImage);
                    }
                }
            } else {
                path = mainActivity.getReceipeData().getReceipePhotoPath();
                Picasso.with(mainActivity).load(new File(path)).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).resize(56, 56).into(receipeImage);
            }
        }
        receipeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tapped view and IMG_TO_RECIPE are passed to the activity, which starts the
                // image request.
                mainActivity.onStartImageIntent((ImageView) v, IMG_TO_RECIPE);
            }
        });
        // set receipe type
        spinnerReceipeType = (Spinner) viewRoot.findViewById(R.id.receipeTypeSp);
        spinnerReceipeTypeadapter = new CodeTextAdapter(getActivity(), dishTypeList, true);
        spinnerReceipeType.setAdapter(spinnerReceipeTypeadapter);
        // The stored type code is turned into a spinner position by the activity. Setting the
        // selection can fire onItemSelected, which writes the same code back.
        spinnerReceipeType.setSelection(mainActivity.getDishTypeIndex(mainActivity.getReceipeData().getReceipeType()));
        spinnerReceipeType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The type code and the colour strip come from the same list entry. addInfo goes
                // to Color.parseColor, so it must be in a form that method accepts, such as
                // "#RRGGBB".
                mainActivity.getReceipeData().setReceipeType(dishTypeList.get(position).getCode());
                viewRoot.findViewById(R.id.receipeColorIv).setBackgroundColor(Color.parseColor(dishTypeList.get(position).getAddInfo()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // set receipe time
        receipeTimeEt = (EditText) viewRoot.findViewById(R.id.receipetime);
        // A null time shows an empty field rather than "null" or 0.
        if (mainActivity.getReceipeData().getReceipeTime() != null) {
            receipeTimeEt.setText(String.valueOf(mainActivity.getReceipeData().getReceipeTime()));
        } else {
            receipeTimeEt.setText("");
        }
        receipeTimeEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Text that is empty or not a whole number stores 0. For example, "45" stores
                    // 45, while "" or "4a" store 0.
                    mainActivity.getReceipeData().setReceipeTime(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    mainActivity.getReceipeData().setReceipeTime(0);
                }
                // Every keystroke in the time field refreshes the adapter costs and then the
                // total.
                updateOtherCostPrice();
                updateReceipeCost();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // set receipe servings
        receipepersonsEt = (EditText) viewRoot.findViewById(R.id.receipepersons);
        if (mainActivity.getReceipeData().getReceipeServings() != null) {
            receipepersonsEt.setText(String.valueOf(mainActivity.getReceipeData().getReceipeServings()));
        } else {
            receipepersonsEt.setText("");
        }
        receipepersonsEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // As with time, unparsable text stores 0 servings, so updateReceipeCost then
                    // skips the per-serving value.
                    mainActivity.getReceipeData().setReceipeServings(Integer.parseInt(s.toString()));
                } catch (NumberFormatException e) {
                    mainActivity.getReceipeData().setReceipeServings(0);
                }
                updateOtherCostPrice();
                updateReceipeCost();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // set receipe cost
        if (mainActivity.getReceipeData().getReceipeCost() != null) {
            ((TextView) viewRoot.findViewById(R.id.receipecost)).setText(Utility.roundPrecision(BigDecimal.valueOf(mainActivity.getReceipeData().getReceipeCost().floatValue()), 2).toString());
        }
        // On entry the stored total is shown as is, not recomputed; it is recomputed only once
        // time or servings change.
        if (mainActivity.getReceipeData().getReceipeCost() != null && mainActivity.getReceipeData().getReceipeServings() != null && mainActivity.getReceipeData().getReceipeServings().intValue() > 0) {
            float val = mainActivity.getReceipeData().getReceipeCost() / mainActivity.getReceipeData().getReceipeServings().intValue();
            ((TextView) viewRoot.findViewById(R.id.receipecostservings)).setText(Utility.roundPrecision(BigDecimal.valueOf(val), 2).toString());
        }
        //set currency
        ((TextView) viewRoot.findViewById(R.id.receipecurrencysymbol)).setText(mainActivity.getCurrenciesList().get(0).getText());
        ((TextView) viewRoot.findViewById(R.id.receipeservingscurrencysymbol)).setText(mainActivity.getCurrenciesList().get(0).getText());
        //set recycle view
        mRecyclerView = (RecyclerView) viewRoot.findViewById(R.id.main_recycler_view);
        // The size flag tells the list its own size does not change with item changes.
        mRecyclerView.setHasFixedSize(true);

        // Set layout manager to position the items
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);

        // Create an instance of IngredientAdapter
        mAdapter = new IngredientAdapter(getActivity());
        // Each map entry becomes one row, in the map's iteration order. The map keys are not
        // passed on, and the trailing false is the same for every row.
        if (mainActivity.getReceipeData().getIngredientDataList() != null && !mainActivity.getReceipeData().getIngredientDataList().isEmpty()) {
            List<IngredientViewModel> ingredientViewModelList = new ArrayList<IngredientViewModel>();
            for (Map.Entry<Integer, IngredientData> entry : mainActivity.getReceipeData().getIngredientDataList().entrySet()) {
                ingredientViewModelList.add(
                    new IngredientViewModel(entry.getValue().getId(), entry.getValue().getIngredientName(),
                        null, entry.getValue().getIngredientCurrency(),
                        null, entry.getValue().getQuantity(), entry.getValue().getQuantityMeasureUnitCode(),
                        entry.getValue().getUnitPrice(), null, entry.getValue().getUnitPriceMeasureUnitCode(),
                        entry.getValue().getIncidenceCost(), entry.getValue().getDeviation(), (entry.getValue().getIngredientCost() != null ? entry.getValue().getIngredientCost().floatValue() : null), false));
            }
            mAdapter.setIngredientItems(ingredientViewModelList);
        }

        //Set Adapter to RecyclerView
        mRecyclerView.setAdapter(mAdapter);
        // Create a generic swipe-to-dismiss touch listener.
        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener =
            new SwipeToDismissTouchListener<>(
                new RecyclerViewAdapter(mRecyclerView),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {

                    @Override
                    public boolean canDismiss(int position) {

                        // Nothing can be swiped while the adapter holds no list. A position equal
                        // to the item count, one past the last ingredient, is never dismissed.
                        return mAdapter.getIngredientItems() != null && mAdapter.getIngredientItems().size() != position;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {

                        try {
                            // The row is removed from the adapter only; nothing is written to the
                            // database until a later save.
                            mAdapter.remove(position);
                            Crouton.makeText(mainActivity, R.string.deleted_ingredient, Style.INFO, R.id.receipe_card_view).show();
                        } catch (Exception ex) {
                            mainActivity.getLogger().error(ex);
                            Crouton.makeText(mainActivity, R.string.operationko, Style.ALERT, R.id.receipe_card_view).show();
                        }
                    }
                });

        // The same touch listener handles swipes and, through its scroll listener, ignores them
        // while the list scrolls.
        mRecyclerView.setOnTouchListener(touchListener);
        // Setting this scroll listener is required to ensure that during RecyclerView scrolling,
        // we don't look for swipes.
        mRecyclerView.addOnScrollListener( (RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        // Every resume runs initView on the same list, so the previous resume's listener is taken
        // off before this one is added.
        mRecyclerView.removeOnItemTouchListener(itemClickListener);
        // Clicks on the delete and undo texts of a swiped row finish or revert the pending
        // dismiss; the other clicks act on the row itself.
        itemClickListener = new SwipeableItemClickListener(mainActivity,
            new OnItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {

                    // A pending swipe is completed here, which ends in onDismiss above; undo
                    // restores the row.
                    if (view.getId() == R.id.txt_delete) {
                        touchListener.processPendingDismisses();
                    } else if (view.getId() == R.id.txt_undo) {
                        touchListener.undoPendingDismiss();
                    } else if (view.getId() == R.id.showDetailIv) {
                        // The detail block is found from the row's root view. Its GONE state
                        // decides the direction, and the arrow icon is switched to match.
                        LinearLayout mLinearLayout = (LinearLayout) Utility.getRootViewParent(view).findViewById(R.id.detaillistview);
                        if (mLinearLayout.getVisibility() == View.GONE) {
                            expand(mLinearLayout);
                            ((ImageView) view).setImageResource(R.drawable.up_arrow);
                        } else {
                            collapse(mLinearLayout);
                            ((ImageView) view).setImageResource(R.drawable.down_arrow);
                        }

                    } else {
                        // Any other click in a row goes to the adapter with the row's position.
                        mAdapter.manageClick(position);
                    }
                }
            });
        mRecyclerView.addOnItemTouchListener(itemClickListener);
    }

    /**
     * Makes the block visible and measures it without limits to get its natural height, then
     * animates the height from 0 to that value. The height stays at that pixel value after the
     * animation ends.
     */
    public void expand(LinearLayout mLinearLayout) {

        mLinearLayout.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED in both directions gives the height the content wants,
        // whatever the current layout height is.
        mLinearLayout.measure(widthSpec, heightSpec);
        ValueAnimator mAnimator = slideAnimator(0, mLinearLayout.getMeasuredHeight(), mLinearLayout);
        mAnimator.start();
    }

    public void collapse(LinearLayout mLinearLayout) {

        // Starts from the current laid-out height, so a block caught mid-expand collapses from
        // where it is.
        int finalHeight = mLinearLayout.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, mLinearLayout);
        mAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Do Nothing

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                // Setting GONE at the end matters: the click handler checks for GONE to choose
                // expand next time.
                mLinearLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Do Nothing
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Do Nothing
            }
        });
        mAnimator.start();
    }

    /**
     * Builds an animator from start to end without starting it, so callers can add listeners
     * first. Each frame writes the animated value as the block's layout height.
     */
    private ValueAnimator slideAnimator(int start, int end, final LinearLayout mLinearLayout) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = mLinearLayout.getLayoutParams();
                layoutParams.height = value;
                // Setting the params again makes the view lay out with the new height.
                mLinearLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Insert a new receipe with relative ingredients
     *
     * @throws Exception
     */
    private void insNewReceipe() throws Exception {

        // Same false flag as in deleteReceipe; the transaction is owned by saveElement.
        boolean startTransaction = false;

        Date dataAtt = new Date();
        // The cost row is inserted first so its id can go into the recipe row. A null manpower or
        // energy cost is stored as 0, and the currency is the first entry of the activity's list,
        // the same one whose symbol the screen shows.
        long idGc = new GenericCost(-1L, (mainActivity.getReceipeData().getOtherCostData().getManpowerCost() != null ? mainActivity.getReceipeData().getOtherCostData().getManpowerCost().floatValue() : 0.0f), (mainActivity.getReceipeData().getOtherCostData().getEnergyCost() != null ? mainActivity.getReceipeData().getOtherCostData().getEnergyCost().floatValue() : 0.0f), mainActivity.getCurrenciesList().get(0).getCode(), dataAtt, null).insert(startTransaction);
        // Nulls are replaced before insert: the name with "", and time, cost and servings with 0.
        // The returned id links every ingredient below to this recipe.
        long idReceipe = new Receipe(-1L, (mainActivity.getReceipeData().getReceipeName() != null ? mainActivity.getReceipeData().getReceipeName() : ""), mainActivity.getReceipeData().getReceipeType(), (mainActivity.getReceipeData().getReceipeTime() != null ? mainActivity.getReceipeData().getReceipeTime().intValue() : 0), (mainActivity.getReceipeData().getReceipeCost() != null ? mainActivity.getReceipeData().getReceipeCost().floatValue() : 0.0f), (mainActivity.getReceipeData().getReceipeServings() != null ? mainActivity.getReceipeData().getReceipeServings().intValue() : 0), mainActivity.getCurrenciesList().get(0).getCode(), idGc, mainActivity.getReceipeData().getReceipePhotoPath(), dataAtt, null).insert(startTransaction);
        if (mainActivity.getReceipeData().getIngredientDataList() != null) {
            for (Integer key : mainActivity.getReceipeData().getIngredientDataList().keySet()) {
                // Only the values are used; the map keys just order the loop.
                IngredientData ingredientData = mainActivity.getReceipeData().getIngredientDataList().get(key);
                long idIng;
                long idGenIng;
                // Ingredients are matched to generic ingredients by trimmed name. A match gets its
                // unit price, currency and unit updated, and any other name gets a new generic
                // row. A null name is looked up as "", the name it is stored with.
                GenericIngredient genericIngredient = GenericIngredient.fetchElementByName(ingredientData.getIngredientName() != null ? ingredientData.getIngredientName().trim() : "");
                if (genericIngredient != null) {
                    GenericIngredient updateGenericIngredient = new GenericIngredient(genericIngredient.getId(), null, (ingredientData.getUnitPrice() != null ? ingredientData.getUnitPrice().floatValue() : 0.0f), mainActivity.getCurrenciesList().get(0).getCode(), ingredientData.getUnitPriceMeasureUnitCode(), null, dataAtt);
                    // The existing row keeps its name (passed as null) and gets the current unit
                    // price, currency and unit.
                    updateGenericIngredient.update(startTransaction);
                    idGenIng = genericIngredient.getId();
                } else {
                    GenericIngredient newGenericIngredient = new GenericIngredient(-1L, (ingredientData.getIngredientName() != null && ingredientData.getIngredientName().trim().length() > 0) ? ingredientData.getIngredientName().trim() : "", (ingredientData.getUnitPrice() != null ? ingredientData.getUnitPrice().floatValue() : 0.0f), mainActivity.getCurrenciesList().get(0).getCode(), ingredientData.getUnitPriceMeasureUnitCode(), dataAtt, null);
                    idGenIng = newGenericIngredient.insert(startTransaction);
                }
                // Each ingredient gets its own row tied to the generic one, with null amounts
                // saved as 0. The link row that follows ties it to the new recipe.
                idIng = (new Ingredient(-1L, idGenIng, (ingredientData.getQuantity() != null ? ingredientData.getQuantity().floatValue() : 0.0f), ingredientData.getQuantityMeasureUnitCode(), (ingredientData.getQuantityPrice() != null ? ingredientData.getQuantityPrice().floatValue() : 0.0f), (ingredientData.getDeviation() != null ? ingredientData.getDeviation().floatValue() : 0.0f), (ingredientData.getIncidenceCost() != null ? ingredientData.getIncidenceCost().floatValue() : 0.0f), (ingredientData.getIngredientCost() != null ? ingredientData.getIngredientCost().floatValue() : 0.0f), dataAtt, null)).insert(startTransaction);
                (new ReceipeIngredients(idReceipe, idIng, 0, dataAtt, null)).insert(startTransaction);

            }
        }
    }

    /**
     * Update a receipe with relative ingredients
     *
     * @throws Exception
     */
    private void updateReceipe() throws Exception {

        // Same false flag as in insNewReceipe; saveElement owns the transaction.
        boolean startTransaction = false;

        Date dataAtt = new Date();
        // As in insNewReceipe, a null manpower or energy cost is stored as 0.
        GenericCost updateGenericCost = new GenericCost(mainActivity.getReceipeData().getOtherCostData().getId(), (mainActivity.getReceipeData().getOtherCostData().getManpowerCost() != null ? mainActivity.getReceipeData().getOtherCostData().getManpowerCost().floatValue() : 0.0f), (mainActivity.getReceipeData().getOtherCostData().getEnergyCost() != null ? mainActivity.getReceipeData().getOtherCostData().getEnergyCost().floatValue() : 0.0f), mainActivity.getCurrenciesList().get(0).getCode(), null, dataAtt);
        // Inserts pass dataAtt before null and updates pass null before dataAtt, here and in every
        // row below.
        updateGenericCost.update(startTransaction);
        // Unlike insNewReceipe, time, cost and servings are passed as they are, with no
        // replacement for null; only the name falls back to "".
        Receipe updateReceipe = new Receipe(mainActivity.getReceipeData().getReceipeId(), (mainActivity.getReceipeData().getReceipeName() != null ? mainActivity.getReceipeData().getReceipeName() : ""), mainActivity.getReceipeData().getReceipeType(), mainActivity.getReceipeData().getReceipeTime(), mainActivity.getReceipeData().getReceipeCost(), mainActivity.getReceipeData().getReceipeServings(), mainActivity.getCurrenciesList().get(0).getCode(), mainActivity.getReceipeData().getOtherCostData().getId(), mainActivity.getReceipeData().getReceipePhotoPath(), null, dataAtt);
        updateReceipe.update(startTransaction);
        if (mainActivity.getReceipeData().getIngredientDataList() != null) {
            for (Integer key : mainActivity.getReceipeData().getIngredientDataList().keySet()) {
                IngredientData ingredientData = mainActivity.getReceipeData().getIngredientDataList().get(key);
                if (ingredientData.getIngredientName() == null) {
                    // On update, a null name becomes the localized ingredient string, and it is
                    // written into the in-memory data. insNewReceipe uses "" for the same case.
                    ingredientData.setIngredientName(getResources().getString(R.string.ingredient));
                }
                GenericIngredient genericIngredient = GenericIngredient.fetchElementByName(ingredientData.getIngredientName().trim());
                long idGenIng;
                if (genericIngredient != null) {
                    GenericIngredient updateGenericIngredient = new GenericIngredient(genericIngredient.getId(), null, (ingredientData.getUnitPrice() != null ? ingredientData.getUnitPrice().floatValue() : 0.0f), mainActivity.getCurrenciesList().get(0).getCode(), ingredientData.getUnitPriceMeasureUnitCode(), null, dataAtt);
                    updateGenericIngredient.update(startTransaction);
                    idGenIng = genericIngredient.getId();
                } else {
                    GenericIngredient newGenericIngredient = new GenericIngredient(-1L, (ingredientData.getIngredientName() != null && ingredientData.getIngredientName().trim().length() > 0) ? ingredientData.getIngredientName().trim() : "", (ingredientData.getUnitPrice() != null ? ingredientData.getUnitPrice().floatValue() : 0.0f), mainActivity.getCurrenciesList().get(0).getCode(), ingredientData.getUnitPriceMeasureUnitCode(), dataAtt, null);
                    idGenIng = newGenericIngredient.insert(startTransaction);
                }
                // Only an ingredient added since the recipe was opened is new: its id is not a
                // stored ingredient id, even when it equals one.
                if (!ingredientData.isNew) {
                    // A stored ingredient is updated in place with its values passed through
                    // unchanged, except that the cost becomes a float or stays null.
                    Ingredient updateIngredient = new Ingredient(ingredientData.getId(), idGenIng, ingredientData.getQuantity(), ingredientData.getQuantityMeasureUnitCode(), ingredientData.getQuantityPrice(), ingredientData.getDeviation(), ingredientData.getIncidenceCost(), (ingredientData.getIngredientCost() != null ? ingredientData.getIngredientCost().floatValue() : null), null, dataAtt);
                    updateIngredient.update(startTransaction);
                } else {
                    // A new ingredient is saved like one in insNewReceipe, with null amounts saved
                    // as 0, and is then linked to the existing recipe id.
                    long idIng = (new Ingredient(-1L, idGenIng, (ingredientData.getQuantity() != null ? ingredientData.getQuantity().floatValue() : 0.0f), ingredientData.getQuantityMeasureUnitCode(), (ingredientData.getQuantityPrice() != null ? ingredientData.getQuantityPrice().floatValue() : 0.0f), (ingredientData.getDeviation() != null ? ingredientData.getDeviation().floatValue() : 0.0f), (ingredientData.getIncidenceCost() != null ? ingredientData.getIncidenceCost().floatValue() : 0.0f), (ingredientData.getIngredientCost() != null ? ingredientData.getIngredientCost().floatValue() : 0.0f), dataAtt, null)).insert(startTransaction);
                    (new ReceipeIngredients(mainActivity.getReceipeData().getReceipeId(), idIng, 0, dataAtt, null)).insert(startTransaction);
                    // The new id is written back into the in-memory data and the ingredient is no
                    // longer new. Without it, every later save of this recipe would insert a
                    // duplicate ingredient and link row.
                    ingredientData.setId(idIng);
                    // The id is written back first (line above), then the flag is cleared.
                    ingredientData.isNew = false;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateIngredientList() {

        // Passes the update straight to the adapter.
        mAdapter.addFeedItemList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateIngredientList(int pos) {

        // pos is passed to the adapter unchanged; this method does not check it against the list.
        mAdapter.modFeedItemList(pos);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void changePhoto(String pathFile) {

        ImageView iv = (ImageView) viewRoot.findViewById(R.id.receipeimage);
        // Only the image view changes, using the same placeholder, error icon and 56 by 56 size as
        // initView. The recipe's stored photo path is not set here.
        Picasso.with(mainActivity).load(pathFile).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).resize(56, 56).into(iv);
    }
}
