package it.paco.receipecost.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.paco.receipecost.R;
import it.paco.receipecost.activity.MainActivity;
import it.paco.receipecost.applicationdata.MenuData;
import it.paco.receipecost.fragment.FragmentMenuList;
import it.paco.receipecost.util.Utility;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Questa classe gestisce i menù nelle varie liste presenti dell'applicazione
 * 
 * 
 */

public class MenuListAdapter extends
		RecyclerView.Adapter<MenuListAdapter.ListItemViewHolder> {

	private MainActivity mContext;
	private List<MenuData> menuDataList;
	private View myViewMenu;

	/**
	 * The context must be a MainActivity or the cast throws. The activity provides the currencies,
	 * the database manager, the content resolver and the logger.
	 */
	public MenuListAdapter(Context context) {
		this.mContext = (MainActivity) context;
		this.menuDataList = new ArrayList<MenuData>();
	}

	/*
	 * Gets the total number of items available to display in the list.
	 *
	 */
	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are shown.
		return (menuDataList != null && menuDataList.size() > 0) ? menuDataList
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
	public MenuListAdapter.ListItemViewHolder onCreateViewHolder(
			ViewGroup viewGroup, int viewType) {

		myViewMenu = LayoutInflater.from(viewGroup.getContext())
				.inflate(R.layout.menu_header, viewGroup, false);
		return new ListItemViewHolder(myViewMenu);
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
	public void onBindViewHolder(MenuListAdapter.ListItemViewHolder feedListRowHolder, int pos) {
		((TextView) feedListRowHolder.itemView.findViewById(R.id.menucurrencysymbol)).setText(mContext.getCurrenciesList().get(0).getText());
		MenuData menuData = menuDataList.get(pos);
		feedListRowHolder.menuIdEt.setText(menuData.getMenuId().toString());
		feedListRowHolder.menuNameEt.setText(menuData.getMenuName());
		// The name is shown read-only: it cannot take focus or clicks and shows no cursor.
		feedListRowHolder.menuNameEt.setFocusable(false);
		feedListRowHolder.menuNameEt.setClickable(false);
		feedListRowHolder.menuNameEt.setCursorVisible(false);
		// The cost is recomputed from the database on every bind. A null result leaves the cost
		// text empty.
		Float menuCost = FragmentMenuList.menuCost(menuData.getMenuId(), mContext.getDbManager());
		feedListRowHolder.menuCostEt.setText(menuCost != null ? Utility.roundPrecision(BigDecimal.valueOf(menuCost), 2).toString() : "");

		// Caricamento immagine
		try {
			if (menuData.getMenuPhotoPath() != null && !menuData.getMenuPhotoPath().endsWith(".jpg")) {
				Cursor c = mContext.getContentResolver()
						.query(Uri.parse("content://media" +
                                        menuData.getMenuPhotoPath()),
								null, null, null, null);
				if (c != null) {
					try {
						// Only the first row of the cursor is read.
						c.moveToNext();
						String path = c.getString(c
								.getColumnIndex("_data"));
						// The image is resized to 56x56. The launcher icon shows while it loads and if
						// loading fails.
						Picasso.with(mContext).load(Uri.fromFile(new File(path)))
								.placeholder(R.mipmap.ic_launcher)
								.error(R.mipmap.ic_launcher).resize(56, 56)
								.into(feedListRowHolder.menuImageIv);
					} finally {
						c.close();
					}
				}
			} else if (menuData.getMenuPhotoPath() != null) {
				String path = menuData.getMenuPhotoPath();
				Picasso.with(mContext).load(new File(path))
						.placeholder(R.mipmap.ic_launcher)
						.error(R.mipmap.ic_launcher).resize(56, 56)
						.into(feedListRowHolder.menuImageIv);
			} else {
				// A reused row does not keep the photo of the menu it showed before.
				Picasso.with(mContext).cancelRequest(feedListRowHolder.menuImageIv);
				feedListRowHolder.menuImageIv.setImageResource(R.mipmap.ic_launcher);
			}
		} catch (Exception e) {
			// An image failure is only logged. Id, name and cost are already set, so the row still
			// shows.
			mContext.getLogger().error(e);
		}
	}

	/*
	 * Replaces the list of menus shown by the adapter
	 */
	public void setMenuDataList(List<MenuData> menuDataList) {
		// This does not notify the RecyclerView, so the caller must refresh it. A null list is
		// shown as empty.
		this.menuDataList = menuDataList;
	}

	/*
	 * Removes the row at the given position and deletes its menu
	 */
	public void remove(int position) throws Exception {
		// The menu leaves the list only after deleteMenu. If deleteMenu throws, the exception
		// propagates and the list and the view are left as they were.
		MenuData dataDeleted = menuDataList.get(position);
		mContext.deleteMenu(dataDeleted);
		menuDataList.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * This ViewHolder class makes the process of selecting individual widgets
	 * from list row more efficient.
	 */

	public static class ListItemViewHolder extends RecyclerView.ViewHolder {
		TextView menuIdEt;
		TextView menuNameEt;
		TextView menuCostEt;
		ImageView menuImageIv;

		public ListItemViewHolder(View view) {
			super(view);

			// Find all views ids

			menuIdEt = (TextView) view.findViewById(R.id.menuid);
			menuNameEt = (TextView) view.findViewById(R.id.menuName);
			menuCostEt = (TextView) view.findViewById(R.id.menucost);
			menuImageIv = (ImageView) view.findViewById(R.id.menuimage);

		}
	}

}
