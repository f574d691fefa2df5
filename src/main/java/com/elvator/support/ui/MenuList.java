/*
 * Shows a fixed list of command items under a prompt; clicking one goes back from the activity and
 * then passes that item to the selection handler.
 */
package com.elvator.support.ui;

import com.elvator.common.MenuCommand;
import com.elvator.common.MenuItem;
import com.elvator.support.Fusion;

import java.util.List;

public class MenuList extends CommonListFragment {
	private final SelectionHandler handler;
	private final List<CommandListItem> staticItems;
	private final String promptText;

	public MenuList(CommonListActivity activity, String text,
			List<CommandListItem> items, SelectionHandler handler) {
		super(activity);
		this.handler = handler;
		this.staticItems = items;
		this.promptText = text;
	}

	@Override
	public void fillListView(List<MenuItem> itemList) {
		// When Fusion.isEmpty reports no static items, itemList is left as given; otherwise the
		// items are added after its existing entries.
		if (!Fusion.isEmpty(staticItems)) {
			itemList.addAll(staticItems);
		}
	}

	@Override
	public String getPromptText() {
		return this.promptText;
	}

	public interface SelectionHandler {
		void onSelect(CommandListItem selection);
	}

	@Override
	public void onCmdItemClicked(MenuCommand cmd) {
		// Clicks on commands that are not CommandListItem instances, or with no handler set, are
		// ignored.
		if (cmd instanceof CommandListItem && handler != null) {
			mActivity.back();
			handler.onSelect((CommandListItem) cmd);
		}
	}
}
