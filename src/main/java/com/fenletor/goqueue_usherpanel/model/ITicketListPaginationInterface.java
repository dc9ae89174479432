/*
 * Contract for a paged ticket list view: the implementer is handed a header text view, a group
 * header layout and four navigation buttons, answers whether the top, previous, next and bottom
 * pages are available, and moves to them. Page info can be refreshed with no data, a
 * TicketGroupDAO or a ReviewTicketGroupDAO, separately from redrawing the page GUI.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public interface ITicketListPaginationInterface {
	public void setPageHeaderTextView(TextView pageHeaderTextView);
	public void setGroupHeaderLayout(LinearLayout groupHeaderLayout);
	public void setTopPageButton(Button topPageButton);
	public void setPreviousPageButton(Button previousPageButton);
	public void setNextPageButton(Button nextPageButton);
	public void setBottomPageButton(Button bottomPageButton);
	
	public boolean isTopPageAvailable();
	public boolean isPreviousPageAvailable();
	public boolean isNextPageAvailable();
	public boolean isBottomPageAvailable();
	
	public void goTopPage();
	public void goPreviousPage();
	public void goNextPage();
	public void goBottomPage();
	
	public double getTimeXPos();
	
	public void updatePageInfo();
	public void updatePageInfo(TicketGroupDAO tickDAO);
	public void updatePageInfo(ReviewTicketGroupDAO revDAO);
	public void updatePageGUI();
	
	public void onCallBackToAdjustHeight();
}
