package com.welnenia.zqzj.widget.recycleview;

import android.content.Context;
import android.view.View;

/**
 * Pull-up footer of RefreshableListView, the counterpart of ListHeaderView. It starts at height 0
 * and follows the pull up through setBottomHeight; its content is anchored to its top edge. Once
 * it is as tall as its content, a release starts the update; close() shrinks it back and returns
 * the list to its resting state.
 */
public class ListBottomView extends ListHeaderView {

	public ListBottomView(Context context, RefreshableListView listView) {
		super(context, listView);
	}

	@Override
	protected int contentTop(int height, View child) {
		return 0;
	}

	@Override
	protected void applyHeight(int height) {
		int before = mHeight;
		super.applyHeight(height);
		if (mHeight != before && mHeight > 0 && mListView.getAdapter() != null) {
			// Keeps the growing footer, the list's last row, in sight above the list's bottom.
			mListView.setSelectionFromTop(mListView.getAdapter().getCount() - 1,
					mListView.getHeight() - mListView.getPaddingBottom() - mHeight);
		}
	}

	/**
	 * Follows the pull up, as setHeaderHeight follows the pull down.
	 */
	public void setBottomHeight(int height) {
		setHeaderHeight(height);
	}
}
