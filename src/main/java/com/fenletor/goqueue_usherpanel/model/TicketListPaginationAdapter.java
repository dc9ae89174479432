/*
 * Shows a ticket group's tickets one page at a time in a list and keeps the paging buttons and
 * page header in step with the current page. updatePageInfo counts the group's tickets, works out
 * the page count and pulls currentPage back into range. updatePageGUI then copies that page's
 * slice into currentPageTicketList, refreshes the header text and enables or disables the buttons.
 * Each navigation method changes currentPage, repeats updatePageGUI and then calls
 * notifyDataSetChanged. getView binds one ticket to a recycled row, colours it by group or called
 * state, starts icon loads and adds a touch listener that runs the ticket action through
 * TicketListHelper when the finger lifts.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the paging state and controls of ITicketListPaginationInterface on top of
 * TicketListAdapter, which is built with the same activity and group.
 */
public class TicketListPaginationAdapter extends TicketListAdapter implements ITicketListPaginationInterface {
	private TicketGroupDAO ticketGroupDAO;
	private ConfigManager configManager;
	int totalItems = 0;
	int currentPage = 0;
	/**
	 * Read once from the global config when the adapter is created, so a later config change does
	 * not resize pages or the timeTextView array below.
	 */
	int pageSize = WebserviceState.getInstance().getGlobalAppsConfigResponse().getListNumPerPage();
	/**
	 * Holds one create-time view per row position of a page, filled by getView and scanned by
	 * getTimeXPos, so its length must match pageSize.
	 */
	TextView[] timeTextView = new TextView[pageSize];
	int numPages = 0;
	private List<TicketDAO> ticketListForListView;
	Button nextButton = null;
	Button prevButton = null;
	Button topButton = null;
	Button bottomButton = null;
	LinearLayout groupHeaderLayout = null;
	TextView pageHeaderTextView = null;
	TicketListHelper ticketListHelper;

	private LayoutInflater inflater = null;

	public TicketListPaginationAdapter(MainActivity context, TicketGroupDAO ticketGroupDAO) {
		super(context, ticketGroupDAO);
		this.context = context;
		this.ticketGroupDAO = ticketGroupDAO;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(configManager == null)
		{
			configManager = ConfigManager.getInstance(context);
		}
		// The helper is given this adapter, the shared config and the inflater, and it later
		// enables ticket rows and runs ticket actions for the touch listener.
		ticketListHelper = new TicketListHelper(context,this,configManager,inflater,ticketGroupDAO);
	}
	@Override
	public void updatePageInfo(TicketGroupDAO ticketGroupDAO) {
		// Swaps in the new group before recounting, so the slice taken by updatePageGUI comes from
		// this group.
		this.ticketGroupDAO = ticketGroupDAO;
		updatePageInfo();
	}
	@Override
	public void updatePageInfo(ReviewTicketGroupDAO currentReviewTicketGroupDAO) {
		// Review groups are not paged by this adapter, so this overload always throws.
		throw new UnsupportedOperationException();
	}
	@Override
	public void updatePageInfo() {
		// A null ticket list counts as empty and sends the view back to the first page.
		if (ticketGroupDAO.getTicketList() == null){
			Log.d(TAG,"updatePageInfo : getTicketList() == null");
			this.totalItems = 0;
			this.currentPage = 0;
		}
		else {
			this.totalItems = ticketGroupDAO.getTicketList().size();
			Log.d(TAG,"updatePageInfo : getTicketList().size() == " + this.totalItems);
		}

		// Float division rounded up: 23 tickets at 10 per page gives 2.3 and so 3 pages, and 0
		// tickets gives 0 pages.
		this.numPages = (int) Math.ceil(((float)totalItems / (float)pageSize));
		// Pulls the page back when the list has shrunk: on page index 4 with 3 pages left it moves
		// to 2, and with 0 pages it moves to 0.
		if (currentPage > 0 && currentPage > numPages - 1) {
			this.currentPage = numPages - 1 > 0 ? numPages - 1 : 0;
		}
		// The slice is rebuilt before the list is notified, so getCount and getView see the new
		// page.
		updatePageGUI();
		this.notifyDataSetChanged();
	}
	@Override
	public void updatePageGUI() {
		Log.d(TAG,"updatePageGUI -- currentPage : " + currentPage + " ,  numPages ; " + numPages);
		if (currentPageTicketList == null) {
			currentPageTicketList = new ArrayList<TicketDAO>();
		}
		currentPageTicketList.clear();
		// The end index is capped at totalItems: with 23 tickets and a page size of 10, page 1
		// covers 10 to 20 and page 2 covers 20 to 23, which is 3 rows.
		int content_end_idx = ((currentPage*pageSize + pageSize) < totalItems ? (currentPage*pageSize + pageSize) : totalItems );
		Log.d(TAG,"updatePageGUI -- start_idx : " + (currentPage * pageSize ) + " ,  content_end_idx ; " + content_end_idx);
		// Uses the totalItems from the last updatePageInfo, and when that is 0 the loop never
		// reads the ticket list.
		for(int i = currentPage * pageSize ; i < content_end_idx; ++i) {
			currentPageTicketList.add(ticketGroupDAO.getTicketList().get(i));
		}
		WebserviceState.getInstance().getGlobalAppsConfigResponse().getLayout();
		// Only the layout whose phLayout flag is false asks the activity to refresh its group
		// buttons.
		if (!context.getResources().getBoolean(R.bool.phLayout)) {
			context.updateGroupButton();
		}

		Log.d(TAG,"updatePageGUI -- currentPageTicketList size : " + currentPageTicketList.size());
		Log.d(TAG,"pageHeaderTextView.setText : " + (currentPage + 1) + " / " + numPages);

		// With phLayout the single page label is updated, and otherwise the group header views
		// are. An empty group still shows "1 / 1".
		if (context.getResources().getBoolean(R.bool.phLayout)) {
			if(pageHeaderTextView != null)
				pageHeaderTextView.setText("" + (currentPage + 1) + " / " + (numPages > 0 ? numPages : 1));
		}
		else {
			if(groupHeaderLayout != null) {
				TextView num_of_people_text = (TextView) groupHeaderLayout.findViewById(R.id.num_of_people_text);
				num_of_people_text.setText("" + ticketGroupDAO.getNumOfWaitingPeople());

				TextView title_text = (TextView) groupHeaderLayout.findViewById(R.id.title_text);
				title_text.setText(ticketGroupDAO.getTicketQueueLabel());

				TextView subtitle_text = (TextView) groupHeaderLayout.findViewById(R.id.subtitle_text);
				subtitle_text.setText("");

				TextView page_index_text = (TextView) groupHeaderLayout.findViewById(R.id.page_index_text);
				page_index_text.setText("" + (currentPage + 1) + " / " + (numPages > 0 ? numPages : 1));
			}
		}

		// In review mode the previous and next buttons are left in whatever state they are in,
		// while top and bottom are still updated.
		if(!this.ticketGroupDAO.isInReviewMode()){
			if (prevButton != null && isPreviousPageAvailable()) {
				CommonUtils.getInstance().enableViewWidget(prevButton);
			} else {
				CommonUtils.getInstance().disableViewWidget(prevButton);
			}
		}

		if(!this.ticketGroupDAO.isInReviewMode()){
			if (nextButton != null && isNextPageAvailable()) {
				CommonUtils.getInstance().enableViewWidget(nextButton);
			} else {
				CommonUtils.getInstance().disableViewWidget(nextButton);
			}
		}

		if (topButton != null && isTopPageAvailable()) {
			CommonUtils.getInstance().enableViewWidget(topButton);
		} else {
			CommonUtils.getInstance().disableViewWidget(topButton);
		}

		if (bottomButton != null && isBottomPageAvailable()) {
			CommonUtils.getInstance().enableViewWidget(bottomButton);
		} else {
			CommonUtils.getInstance().disableViewWidget(bottomButton);
		}
	}

	@Override
	public void goNextPage() {
		// Guarded, so a click on the last page changes nothing and does not redraw.
		if(isNextPageAvailable()) {
			currentPage++;
			updatePageGUI();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public void goPreviousPage() {
		if(isPreviousPageAvailable()) {
			currentPage--;
			updatePageGUI();
			this.notifyDataSetChanged();
		}
	}
	@Override
	public boolean isPreviousPageAvailable () {
		return currentPage > 0;
	}

	@Override
	public boolean isNextPageAvailable () {
		// Page indexes start at 0, so with 3 pages, index 2 is the last one and this returns
		// false.
		return currentPage + 1 < numPages;
	}

	@Override
	public void setNextPageButton (Button nextButton) {
		this.nextButton = nextButton;
		// Every paging button gets the shared touch listener from CommonUtils plus a click
		// listener that calls the matching navigation method.
		this.nextButton.setOnTouchListener(CommonUtils.getInstance().getBasicOnTouchListener());
		this.nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goNextPage();
			}
		});
	}


	@Override
	public void setPreviousPageButton (Button prevButton) {
		this.prevButton = prevButton;
		this.prevButton.setOnTouchListener(CommonUtils.getInstance().getBasicOnTouchListener());
		this.prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goPreviousPage();
			}
		});
	}

	@Override
	public boolean isTopPageAvailable () {
		// Top and bottom are offered only when there is more than one page and the current page is
		// not already at that end.
		return numPages > 1 && currentPage > 0;
	}

	@Override
	public boolean isBottomPageAvailable () {
		return numPages > 1 && currentPage < numPages - 1;
	}

	@Override
	public void setTopPageButton (Button topButton) {
		this.topButton = topButton;
		this.topButton.setOnTouchListener(CommonUtils.getInstance().getBasicOnTouchListener());
		this.topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goTopPage();
			}
		});
	}

	@Override
	public void setBottomPageButton (Button bottomButton) {
		this.bottomButton = bottomButton;
		this.bottomButton.setOnTouchListener(CommonUtils.getInstance().getBasicOnTouchListener());
		this.bottomButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goBottomPage();
			}
		});
	}

	@Override
	public void goTopPage() {
		// Not guarded like next and previous: it always redraws, even when already on the first
		// page.
		currentPage = 0;
		updatePageGUI();
		this.notifyDataSetChanged();
	}

	@Override
	public void goBottomPage() {
		// Goes to the last page index, or to 0 when there are no pages, so currentPage never
		// becomes -1.
		currentPage = numPages > 0 ? numPages - 1 : 0;
		updatePageGUI();
		this.notifyDataSetChanged();
	}


	@Override
	public void setGroupHeaderLayout(LinearLayout groupHeaderLayout){
		this.groupHeaderLayout = groupHeaderLayout;
	}

	@Override
	public void setPageHeaderTextView(TextView pageHeaderTextView) {
		this.pageHeaderTextView = pageHeaderTextView;
	}

	@Override
	public void onCallBackToAdjustHeight() {
		// Invalidating makes the list build fresh rows, so getView applies the current row height
		// from TicketFacade again.
		this.notifyDataSetInvalidated();
	}

	/**
	 * The slice of tickets for the visible page. It is null until the first updatePageGUI, and
	 * getCount reports 0 until then.
	 */
	List<TicketDAO> currentPageTicketList;


	static String TAG = "TicketListPaginationAdapter :: ";
	/**
	 * Row view ids of the special request icon slots, in slot order. getView walks this array's
	 * length while the holder's array is sized by ConfigManager.MAX_NUM_OF_SR_ICONS, so both
	 * counts must agree.
	 */
	static int[] specialRequestIconResourceList = {
			R.id.specialRequestIcon1,R.id.specialRequestIcon2,R.id.specialRequestIcon3,R.id.specialRequestIcon4,R.id.specialRequestIcon5,R.id.specialRequestIcon6
			,R.id.specialRequestIcon7,R.id.specialRequestIcon8,R.id.specialRequestIcon9,R.id.specialRequestIcon10,R.id.specialRequestIcon11,R.id.specialRequestIcon12
	};
	// ticket_button_area ------------------START
	public static class TicketAreaViewHolderItem {
		/**
		 * The child views of one row, looked up once and stored as the row's tag so that recycled
		 * rows skip findViewById.
		 */
		RelativeLayout relativeLayout;
		GridLayout srGridLayout;
		ImageView[] srIconList = new ImageView[ConfigManager.MAX_NUM_OF_SR_ICONS];
		TextView title;
		TextView titleSeparator;
		TextView subtitle;
		TextView ticketCreateDatetime;
		TextView memberId;
		TextView additionInfo;
	}

	static float 	BUTTON_ALPHA_WHEN_DISABLED = 0.3f;
	private MediaPlayer mediaPlayer;
	MainActivity context;

	@Override
	public double getTimeXPos(){
		// Returns the largest x of the create-time views bound so far, or 0 when none is recorded.
		double max_x = 0;
		if(timeTextView != null) {
			for (int i = 0; i < timeTextView.length; i++) {
				if (timeTextView[i] != null) {
					Log.d(TAG, "timeTextView ["+i+"] " + timeTextView[i].getX());
				}
				if (timeTextView[i] != null && timeTextView[i].getX() > max_x){
					max_x = timeTextView[i].getX();
				}
			}
		}
		return max_x;
	}

	@Override
	public int getCount() {
		if(currentPageTicketList != null){
			return currentPageTicketList.size();
		}
		else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		// Positions run within the current page slice, not the whole group.
		return currentPageTicketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position within the page, so the same ids repeat on every page.
		return position;
	}


	public View.OnTouchListener getOnTouchTicketAreaListener(final TicketDAO dao, final TicketAreaViewHolderItem holder, final ViewGroup parent) {
		return new View.OnTouchListener() {
			// In modes other than edit and call, the action runs at most once per listener.
			// getView makes a new listener on each bind, so rebinding the row resets this.
			boolean isActionAlreadyHandled = false;
			long down_time = System.currentTimeMillis();
			long up_time = System.currentTimeMillis();
			long down_y_pos = 0;
			long up_y_pos = 0;

			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "OnTouch");
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						down_time = System.currentTimeMillis();
						down_y_pos = (long) event.getRawY();
						Log.d(TAG, "down_time : " + down_time);
						Log.d(TAG, "down_y_pos : " + down_y_pos);
						// In call mode a ticket that has already been called is dimmed while
						// pressed, and it returns to full opacity if the release counts as a tap.
						if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_CALL_ACTION && dao.getTicketCalled()) {
							v.setAlpha(TicketListHelper.CALL_BUTTON_ALPHA_WHEN_DISABLED);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						// Tracks the latest finger height during the drag. The up event overwrites
						// it with the release position anyway.
						up_y_pos = (long) event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						up_time = System.currentTimeMillis();
						up_y_pos = (long) event.getRawY();
						Log.d(TAG, "TIME DIFFERENCE : " + down_time + " - " + up_time + " = " + (up_time - down_time));
						Log.d(TAG, "Y_POS DIFFERENCE : " + down_y_pos + " - " + up_y_pos + " = " + (up_y_pos - down_y_pos));
						// Compares the finger's screen position recorded at down with the one
						// recorded at move or up. The action fires only when the difference is under 10.
						if (up_y_pos - down_y_pos < 10 ){
							// The difference is signed, so an upward drag always qualifies: down
							// at 500 and up at 480 gives -20 and fires, while up at 515 gives 15
							// and does not.
							if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_EDIT_ACTION) {
								ticketListHelper.executeTicketAction(dao,v);
							}
							else if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_CALL_ACTION) {
								if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_CALL_ACTION && dao.getTicketCalled()) {
									v.setAlpha(1f);
								}
								ticketListHelper.executeTicketAction(dao,v);
								// The parent is asked to lay out again after the call and default
								// actions but not after the edit action.
								parent.requestLayout();
							}
							else if( !isActionAlreadyHandled){
								Log.d(TAG, "OnTouch isActionAlreadyHandled == false");
								isActionAlreadyHandled = true;
								ticketListHelper.executeTicketAction(dao,v);
								parent.requestLayout();
							}
							else{
								Log.d(TAG, "OnTouch isActionAlreadyHandled == true");
							}
						}
						break;
					default:
						break;
				}
				// Every event is consumed, so the row keeps the whole gesture and no click
				// listener on it would fire.
				return true;
			}
		};
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {

		final TicketDAO dao = currentPageTicketList.get(position);

		final TicketAreaViewHolderItem holder;
		if (view == null) {
			// Inflated without a parent, so the list's layout params are set below only when a
			// height is known.
			view = inflater.inflate(R.layout.ticket_button_list_item, null);

			holder = new TicketAreaViewHolderItem();

			holder.relativeLayout 		    = (RelativeLayout)view.findViewById(R.id.ticket_button_area);
			holder.title 		            = (TextView)view.findViewById(R.id.title);
			holder.titleSeparator 		    = (TextView)view.findViewById(R.id.title_separator);
			holder.subtitle 		        = (TextView)view.findViewById(R.id.subtitle);
			holder.ticketCreateDatetime 	        = (TextView)view.findViewById(R.id.ticket_create_datetime);
			holder.memberId                 = (TextView)view.findViewById(R.id.ticket_member_id);
			holder.additionInfo                     = (TextView)view.findViewById(R.id.addition_info);
			// The icons are made non-clickable and non-focusable so that touches reach the row's
			// own listener.
			for( int i = 0 ; i < ConfigManager.MAX_NUM_OF_SR_ICONS ; ++i){
				holder.srIconList[i] =(ImageView)view.findViewById(specialRequestIconResourceList[i]);
				holder.srIconList[i].setClickable(false);
				holder.srIconList[i].setFocusable(false);
			}
			view.setTag(holder);

		} else {

			holder = (TicketAreaViewHolderItem) view.getTag();
		}

		RelativeLayout relativeLayout =  holder.relativeLayout;

		if(TicketFacade.getInstance().getListViewItemHeight() > 0) {
			// The row takes the full width. Its height is fixed only once the facade reports a
			// positive height.
			relativeLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TicketFacade.getInstance().getListViewItemHeight()));
		}

		// Update Special Request ////////////////////////////////////////////////////////
		int numberOfSpecialRequest = dao.getSpecialRequestList() == null ? 0 : dao.getSpecialRequestList().size();
		// Clears and hides the slots past the ticket's request count: with 3 requests, slots 3 to
		// 11 are emptied, so a recycled row shows no old icons.
		for( int i = numberOfSpecialRequest ; i < specialRequestIconResourceList.length ; ++ i){
			holder.srIconList[i].setImageDrawable(null);
			holder.srIconList[i].setVisibility(View.GONE);
		}
		if( dao.getSpecialRequestList() != null){
			// Also bounded by the slot count, so at most 12 icons are loaded and extra requests
			// are not shown. Each async task is handed its target ImageView.
			for( int i = 0 ; i < dao.getSpecialRequestList().size() && i < specialRequestIconResourceList.length; ++i){
				ImageView imageView = holder.srIconList[i];
				WebServiceWorkflowHelper.getInstance(context).getUpdateSpecialRequestIconAsyncTask(dao.getSpecialRequestList().get(i)).execute(imageView);
			}
		}

		final TextView title  = holder.title;
		final TextView titleSeparator  = holder.titleSeparator;
		final TextView subtitle  = holder.subtitle;
		final TextView ticketCreateDatetime  = holder.ticketCreateDatetime;
		final TextView memberId  = holder.memberId;
		final TextView additionInfo  = holder.additionInfo;
		// Records this row's time view under its page position for getTimeXPos.
		timeTextView[position] = holder.ticketCreateDatetime;
		// The row is re-enabled before it is coloured, since a recycled view may have been left in
		// another state.
		ticketListHelper.enableTicketArea(relativeLayout);
		if(!dao.getTicketCalled()) {
			// The ticket prefix is parsed as an integer index into the per-group colour lists. A
			// non-numeric prefix throws NumberFormatException, and an index past the lists throws
			// IndexOutOfBoundsException.
			int groupIndex = Integer.parseInt(dao.getTicketPrefix());
			relativeLayout.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupBG().get(groupIndex)));

			title.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
			titleSeparator.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
			subtitle.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
			ticketCreateDatetime.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
			memberId.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
			additionInfo.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
		}
		else {
			// Called tickets use the single called colour pair whatever their group is.
			relativeLayout.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledBG()));

			title.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
			titleSeparator.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
			subtitle.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
			ticketCreateDatetime.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
			memberId.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
			additionInfo.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
		}

		// The title joins the display prefix for the ticket's group with its call number.
		title.setText(CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(dao.getTicketPrefix()) + dao.getTicketCallNumber());
		// When the niuji resource flag is set, the subtitle uses the label of the group whose
		// getNumberOfPeopleFrom equals the ticket's party size. If several match the last one
		// wins, if none match it is empty, and a non-numeric party size throws.
		if(context.getResources().getBoolean(R.bool.niuji)){
			List<TicketGroupDAO> ticketGroupDAOList = TicketFacade.getInstance().getTicketGroupList();
			String groupName = "";
			for(int i = 0; i < ticketGroupDAOList.size(); ++i){
				TicketGroupDAO ticketGroupDAO = ticketGroupDAOList.get(i);
				if (ticketGroupDAO.getNumberOfPeopleFrom() == Integer.parseInt(dao.getNumberOfPeople())) {
					groupName = ticketGroupDAO.getTicketQueueLabel();
				}
			}
			subtitle.setText(groupName + " - " + dao.getTel());
			additionInfo.setText(dao.getCounter());
		}
		else{
			// Otherwise the subtitle is the party size followed by the people string resource.
			subtitle.setText("" + dao.getNumberOfPeople() + context.getResources().getString(R.string.people));
		}
		ticketCreateDatetime.setText(""+dao.getTicketCreateDateTime());
		// A member id is shown only when it is non-null and non-empty, and the view is set to GONE
		// otherwise so a recycled row does not keep an old id.
		if(dao.getMemberId() != null && !dao.getMemberId().equals("")) {
			memberId.setVisibility(View.VISIBLE);
			memberId.setText(dao.getMemberId());
		}
		else {
			memberId.setVisibility(View.GONE);
		}

		// A new listener is attached on each bind and replaces the one from the row's previous
		// ticket.
		relativeLayout.setOnTouchListener(getOnTouchTicketAreaListener(dao, holder, parent));

		return view;
	}

	/**
	 * Picks a title size by length: "A12" (3 characters) gives 33, "A123" gives 30, and 5 or more
	 * characters give 22.
	 */
	private float getTitleTextSize(String titleString) {
		if (titleString.length() < 4) {
			return 33.0f;
		}
		if (titleString.length() < 5) {
			return 30.0f;
		}
		return 22.0f;
	}
	// ticket_button_area ------------------END
}
