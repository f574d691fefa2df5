/*
 * Base for paged list screens. A subclass fetches a page in syncItems and passes the result to
 * setItems, which appends it to the held items and stores the pagination. setItems then updates
 * the activity's list, adding a load-more command while more pages exist. fillListView starts the
 * first fetch when nothing is held, the load-more command asks for the next page, and data item
 * clicks go to onItemClicked.
 */
package com.elvator.music.post;

import com.elvator.common.MenuCommand;
import com.elvator.common.MenuItem;
import com.elvator.music.MusicCommonListActivity;
import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class CommonPageListFragment extends MusicCommonListActivity.MusicListFragment {

	protected List<BeanListItem> items = null;
	protected Pagination currentPagination = null;

	public CommonPageListFragment(CommonListActivity activity) {
		super(activity);
	}

	public CommonPageListFragment(CommonListActivity activity, CommonListFragment.RefreshRequestHandler handler) {
		super(activity, handler);
	}

	@Override
	public void fillListView(List<MenuItem> listItems) {
		// A null list means no page has arrived, so page 1 is requested and nothing is shown until
		// setItems runs.
		if (items == null) {
			syncItems(1);
		} else {
			listItems.addAll(items);

			if (currentPagination != null) {
				if (currentPagination.isHasNext()) {
					listItems.add(new MenuCommand(R.string.loadmore, mActivity.getString(R.string.loadmore)));
				}
			}
		}
	}

	protected abstract void syncItems(int page);

	@Override
	public void onCmdItemClicked(MenuCommand item) {
		Fusion.syncTTS("[p500]");
		if (item.cmdStrId == R.string.loadmore) {
			// 加载更多
			syncItems(currentPagination.getPage() + 1);
		}
	}

	@Override
	public void onDataItemClicked(MenuItem item) {
		Fusion.syncTTS("[p500]");
		if (item instanceof BeanListItem) {
			onItemClicked((BeanListItem) item);
		}
	}

	protected abstract void onItemClicked(BeanListItem item);

	protected void removeAndRefresh(BeanListItem item) {
		if (items != null) {
			items.remove(item);
			mActivity.getListItems().remove(item);
			refreshModel();
		}
	}

	protected void setItems(List<? extends BeanListItem> items, Pagination page) {
		setItems(items, page, true);
	}

	@SuppressWarnings("unchecked")
	protected void setItems(List<? extends BeanListItem> items, Pagination page, boolean refresh) {
		if (this.items == null) {
			this.items = new ArrayList<BeanListItem>();
		}
		this.items.addAll(items);
		currentPagination = page;
		if (refresh) {
			List<MenuItem> listItems = mActivity.getListItems();

			if (listItems != null && listItems.size() > 0) {
				// Removes the last shown entry so the load-more command added with the previous
				// page does not stay above the new items.
				listItems.remove(listItems.size() - 1);
			}

			listItems.addAll(items);

			if (currentPagination != null && currentPagination.isHasNext()) {
				listItems.add(new MenuCommand(R.string.loadmore, mActivity.getString(R.string.loadmore)));
			}
			mActivity.getListAdapter().notifyDataSetChanged();
		}
	}

}
