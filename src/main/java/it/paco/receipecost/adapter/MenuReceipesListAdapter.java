package it.paco.receipecost.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.applicationdata.ReceipeData;
import it.paco.receipecost.util.Utility;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Questa classe gestisce le liste di ricette presenti nell'applicazione
 * 
 * 
 */

public class MenuReceipesListAdapter extends
		RecyclerView.Adapter<MenuReceipesListAdapter.ListItemViewHolder> {

	private MainActivity mContext;
	private List<ReceipeData> receipeDataList;
	private List<Long> receipeDataListSelected;
	private View myViewReceipe;

	/**
	 * The context must be a MainActivity or the cast throws. The selected-id list is not created
	 * here. setReceipeDataListSelected must be called before any row binds, because
	 * onBindViewHolder reads it.
	 */
	public MenuReceipesListAdapter(Context context) {
		this.mContext = (MainActivity) context;
		this.receipeDataList = new ArrayList<ReceipeData>();
	}

	/*
	 * Gets the total number of items available to display in the list.
	 *
	 */
	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are shown.
		return (receipeDataList != null && receipeDataList.size() > 0) ? receipeDataList
				.size() : 0;
	}

	/*
	 * All rows use the same view type.
	 *
	 * @see android.support.v7.widget.RecyclerView.Adapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/*
	 * Here we inflate(crea e mostra a schermo) the custom row view from the
	 * layout XML that need to be displayed We Also create the instance of
	 * ViewHolder class to hold references to all UI widgets of the row.
	 *
	 * @see
	 * android.support.v7.widget.RecyclerView.Adapter#onCreateViewHolder(android
	 * .view.ViewGroup, int)
	 */
	@Override
	public MenuReceipesListAdapter.ListItemViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int viewType) {

		myViewReceipe = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.receipe_header, viewGroup, false);
		return new ListItemViewHolder(myViewReceipe);
	}

	/*
	 * This callback method is invoked by RecyclerView to display the data at
	 * the specified position. This is a place for populating the UI widgets
	 * with onBindViewHolder, with the data kept in the ViewHolder variable
	 *
	 * @see
	 * android.support.v7.widget.RecyclerView.Adapter#onBindViewHolder(android
	 * .support.v7.widget.RecyclerView.ViewHolder, int)
	 */
	@Override
	public void onBindViewHolder(MenuReceipesListAdapter.ListItemViewHolder feedListRowHolder, int pos) {
		((TextView) feedListRowHolder.itemView.findViewById(R.id.receipecurrencysymbol)).setText(mContext.getCurrenciesList().get(0).getText());
		((TextView) feedListRowHolder.itemView.findViewById(R.id.receipeservingscurrencysymbol)).setText(mContext.getCurrenciesList().get(0).getText());
		ReceipeData receipeData = receipeDataList.get(pos);
		feedListRowHolder.receipeIdEt.setText(receipeData.getReceipeId().toString());
		// The colour strip comes from the dish type's add info, parsed by Color.parseColor. It
		// must be a colour string such as "#FF0000", or parseColor throws
		// IllegalArgumentException.
		feedListRowHolder.receipeColorIv.setBackgroundColor(Color.parseColor(mContext.getDishType(receipeData.getReceipeType()).getAddInfo()));
		feedListRowHolder.receipeNameEt.setText(receipeData.getReceipeName());
		// The type label is taken by index from the dish types list, using the index returned for
		// the receipe type.
		feedListRowHolder.receipeTypetEt.setText(mContext.getDishTypesList().get(mContext.getDishTypeIndex(receipeData.getReceipeType())).getText());
		// The receipe time must not be null, because it is printed with toString.
		feedListRowHolder.receipeTimeEt.setText(receipeData.getReceipeTime().toString());
		feedListRowHolder.receipeCostEt.setText(receipeData.getReceipeCost() != null ? Utility.roundPrecision(BigDecimal.valueOf(receipeData.getReceipeCost()), 2).toString() : "");
		feedListRowHolder.receipeServingsEt.setText(receipeData.getReceipeServings() != null ? receipeData.getReceipeServings().toString() : "");
		// The cost per serving is shown only when cost and servings are set and servings is above
		// zero, which avoids dividing by zero; otherwise it is cleared. For example, 12.5 over 4
		// servings gives 3.125 before rounding to two decimals.
		if (receipeData.getReceipeCost() != null && receipeData.getReceipeServings() != null && receipeData.getReceipeServings() > 0) {
			float val = receipeData.getReceipeCost() / receipeData.getReceipeServings();
			feedListRowHolder.receipecostservings.setText(Utility.roundPrecision(BigDecimal.valueOf(val), 2).toString());
		} else {
			feedListRowHolder.receipecostservings.setText("");
		}

		// Caricamento immagine
		try {
			if (receipeData.getReceipePhotoPath() != null && !receipeData.getReceipePhotoPath().endsWith(".jpg")) {
				Cursor c = mContext.getContentResolver()
						.query(Uri.parse("content://media" +
                                        receipeData.getReceipePhotoPath()),
								null, null, null, null);
				if (c != null) {
					try {
						// Only the first row of the cursor is read.
						c.moveToNext();
						String path = c.getString(c
								.getColumnIndex("_data"));
						// The image is resized to 56x56. The launcher icon shows while it loads and on
						// error.
						Picasso.with(mContext).load(Uri.fromFile(new File(path)))
								.placeholder(R.mipmap.ic_launcher)
								.error(R.mipmap.ic_launcher).resize(56, 56)
								.into(feedListRowHolder.receipeImageIv);
					} finally {
						c.close();
					}
				}
			} else if (receipeData.getReceipePhotoPath() != null) {
				String path = receipeData.getReceipePhotoPath();
				Picasso.with(mContext).load(new File(path))
						.placeholder(R.mipmap.ic_launcher)
						.error(R.mipmap.ic_launcher).resize(56, 56)
						.into(feedListRowHolder.receipeImageIv);
			} else {
				// A reused row does not keep the photo of the receipe it showed before.
				Picasso.with(mContext).cancelRequest(feedListRowHolder.receipeImageIv);
				feedListRowHolder.receipeImageIv.setImageResource(R.mipmap.ic_launcher);
			}
		} catch (Exception e) {
			// An image failure is only logged, and the selection colouring below still runs.
			mContext.getLogger().error(e);
		}

		// Selection is matched by receipe id, not by position. Each branch sets all three
		// backgrounds, so a reused holder never keeps the colour of another receipe.
		if (receipeDataListSelected.contains(receipeData.getReceipeId())) {
			feedListRowHolder.receipeNameEt.setBackgroundColor(mContext.getResources().getColor(R.color.selected_item));
			feedListRowHolder.recipeHeaderLl.setBackgroundColor(mContext.getResources().getColor(R.color.selected_item));
			feedListRowHolder.recipeCostLl.setBackgroundColor(mContext.getResources().getColor(R.color.selected_item));
		} else {
			feedListRowHolder.receipeNameEt.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			feedListRowHolder.recipeHeaderLl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			feedListRowHolder.recipeCostLl.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
	}

	/*
	 * Replaces the list of receipes shown by the adapter
	 */
	public void setReceipeDataList(List<ReceipeData> receipeDataList) {
		// This does not notify the RecyclerView, so the caller must refresh it.
		this.receipeDataList = receipeDataList;
	}

	/*
	 * Removes the row at the given position and deletes its receipe
	 */
	public void remove(int position) throws Exception {
		// The receipe leaves the list only after deleteReceipe. If that throws, the exception
		// propagates and the list and the view are left as they were.
		ReceipeData dataDeleted = receipeDataList.get(position);
		mContext.deleteReceipe(dataDeleted);
		receipeDataList.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * The ids of the selected receipes. This list must not be null once rows bind.
	 */
	public void setReceipeDataListSelected(List<Long> receipeDataListSelected) {
		this.receipeDataListSelected = receipeDataListSelected;
	}

	/**
	 * This ViewHolder class makes the process of selecting individual widgets
	 * from list row more efficient.
	 */

	public static class ListItemViewHolder extends RecyclerView.ViewHolder {
		TextView receipeIdEt;
		TextView receipeNameEt;
		TextView receipeTypetEt;
		TextView receipeTimeEt;
		TextView receipeCostEt;
		TextView receipeServingsEt;
		TextView receipecostservings;
		ImageView receipeColorIv;
		ImageView receipeImageIv;
		LinearLayout recipeHeaderLl;
		LinearLayout recipeCostLl;

		public ListItemViewHolder(View view) {
			super(view);

			// Find all views ids

			receipeIdEt = (TextView) view.findViewById(R.id.receipeid);
			receipeNameEt = (TextView) view.findViewById(R.id.receipeName);
			receipeTypetEt = (TextView) view.findViewById(R.id.receipeType);
			receipeTimeEt = (TextView) view.findViewById(R.id.receipetime);
			receipeCostEt = (TextView) view.findViewById(R.id.receipecost);
			receipeServingsEt = (TextView) view.findViewById(R.id.receipeservings);
			receipecostservings = (TextView) view.findViewById(R.id.receipecostservings);
			receipeColorIv = (ImageView) view.findViewById(R.id.receipeColorIv);
			receipeImageIv = (ImageView) view.findViewById(R.id.receipeimage);
			recipeHeaderLl = (LinearLayout) view.findViewById(R.id.receipeHeaderLl);
			recipeCostLl = (LinearLayout) view.findViewById(R.id.recipeCostLl);
		}
	}

}
