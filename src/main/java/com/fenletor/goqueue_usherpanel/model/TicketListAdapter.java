/*
 * Turns each ticket of a TicketGroupDAO into a list row and routes taps on a row to
 * TicketListHelper. getCount and getItem read the group's ticket list live, so changes to that
 * list show on the next rebind. getView reuses rows through a view holder, hides unused
 * special-request icons and loads the rest asynchronously. It then colors the row by ticket prefix
 * or by called state, using colors from WebserviceState, fills the text fields and attaches a
 * fresh touch listener. That listener decides what to do from the item selected in the top menu
 * bar.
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
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

public class TicketListAdapter extends BaseAdapter{
	
	static String TAG = "TicketListAdapter :: ";
	static float BUTTON_ALPHA_WHEN_DISABLED = 0.3f;
	MainActivity context;
	private LayoutInflater inflater = null;
	private TicketGroupDAO ticketGroupDAO;
	
	TicketListHelper ticketListHelper;
	/**
	 * Row view IDs for the ten special-request icons, where position i shows special request i.
	 * The holder's srIconList is filled in this order, so ConfigManager.MAX_NUM_OF_SR_ICONS must
	 * be at least this length.
	 */
	static int[] specialRequestIconResourceList = {R.id.specialRequestIcon1, R.id.specialRequestIcon2, R.id.specialRequestIcon3, R.id.specialRequestIcon4, R.id.specialRequestIcon5, R.id.specialRequestIcon6, R.id.specialRequestIcon7, R.id.specialRequestIcon8, R.id.specialRequestIcon9, R.id.specialRequestIcon10};
	
	private ConfigManager configManager;
	private MediaPlayer mediaPlayer;

	public TicketListAdapter(MainActivity context, TicketGroupDAO ticketGroupDAO){
		this.context = context;
		this.ticketGroupDAO = ticketGroupDAO;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(configManager == null){
			configManager = ConfigManager.getInstance(context);
		}
		// inflater and configManager are set before the helper is built because both are handed to
		// it, together with this adapter and the same group.
		ticketListHelper = new TicketListHelper(context, this, configManager, inflater, ticketGroupDAO);
	}
	
	@Override
	public int getCount() {
		return ticketGroupDAO.getTicketList().size();
	}

	@Override
	public Object getItem(int index) {
		return ticketGroupDAO.getTicketList().get(index);
	}

	@Override
	public long getItemId(int index) {
		// Uses the row position as the ID, so an ID refers to whichever ticket currently sits at
		// that position.
		return index;
	}

	/**
	 * Builds a new listener on each bind. Its times, heights and handled flag live in the
	 * anonymous instance, so each rebind starts them fresh.
	 */
	public View.OnTouchListener getOnTouchTicketAreaListener(final TicketDAO ticketDAO, final TicketAreaViewHolderItem ticketAreaViewHolderItem, final ViewGroup parent){
		return new View.OnTouchListener(){
			
			long down_time = System.currentTimeMillis();
			long up_time = System.currentTimeMillis();
			long down_y_pos = 0;
			long up_y_pos = 0;
			boolean isActionAlreadyHandled = false;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d(TAG, "OnTouch");
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					
					down_time = System.currentTimeMillis();
					// Records the view's height, not the touch coordinate, and the tap test below
					// compares heights.
					down_y_pos = v.getHeight();
					
					Log.d(TAG, "down_time : " + down_time);
					Log.d(TAG, "down_y_pos : " + down_y_pos);
					
					break;
				case MotionEvent.ACTION_UP:
					up_time = System.currentTimeMillis();
					up_y_pos = v.getHeight();
					
					Log.d(TAG, "TIME DIFFERENCE : "  + down_time + " - " + up_time + " = " + (up_time - down_time));
					Log.d(TAG, "Y_POS DIFFERENCE : "  + down_y_pos + " - " + up_y_pos + " = " + (up_y_pos - down_y_pos));
					
					// Treats the gesture as a tap when the height recorded at up (or at the last
					// move) exceeds the one at down by less than 10. The measured times are only
					// logged.
					if((up_y_pos - down_y_pos) < 10){
						
					
						// Edit mode runs the action without further steps. Call mode runs it and
						// then requests a layout pass on the parent.
						if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_EDIT_ACTION)
						{
							ticketListHelper.executeTicketAction(ticketDAO, v);

						}
						else if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_CALL_ACTION)
						{
							ticketListHelper.executeTicketAction(ticketDAO, v);
							parent.requestLayout();
						}
						else{
							
							// In any other menu mode the action runs at most once per listener
							// instance, so repeated taps on the same bound row are ignored until
							// getView binds it again.
							if(isActionAlreadyHandled == false){
								Log.d(TAG, "OnTouch isActionAlreadyHandled == false");
								isActionAlreadyHandled = true;

								ticketListHelper.executeTicketAction(ticketDAO, v);
								
								parent.requestLayout();
							}
							else{
								Log.d(TAG, "OnTouch isActionAlreadyHandled == true");
							}
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					up_y_pos = v.getHeight();
					break;
				}
				// Consuming every event, including ACTION_DOWN, is what makes Android deliver the
				// later ACTION_MOVE and ACTION_UP events to this listener.
				return true;
			}
		};
	}
	
	@Override
	public View getView(final int index, View rowView, final ViewGroup parent) {
		final TicketDAO ticketDAO;
		TicketAreaViewHolderItem ticketAreaViewHolderItem;
		
		
		ticketDAO = ticketGroupDAO.getTicketList().get(index);
		if(rowView == null){
			// Inflates with no parent, so the layout params of the layout's root are not applied.
			// The holder caches every child lookup, so recycled rows skip findViewById.
			rowView = inflater.inflate(R.layout.ticket_button_list_item, null);
			ticketAreaViewHolderItem = new TicketAreaViewHolderItem();
			ticketAreaViewHolderItem.relativeLayout = (RelativeLayout)rowView.findViewById(R.id.ticket_button_area);
			ticketAreaViewHolderItem.title = (TextView)rowView.findViewById(R.id.title);
			ticketAreaViewHolderItem.titleSeparator = (TextView)rowView.findViewById(R.id.title_separator);
			ticketAreaViewHolderItem.subtitle = (TextView)rowView.findViewById(R.id.subtitle);
			ticketAreaViewHolderItem.ticketCreateDatetime = (TextView)rowView.findViewById(R.id.ticket_create_datetime);
			ticketAreaViewHolderItem.memberId = (TextView)rowView.findViewById(R.id.ticket_member_id);
			for(int i=0; i < specialRequestIconResourceList.length; i++){
				ticketAreaViewHolderItem.srIconList[i] = (ImageView)rowView.findViewById(specialRequestIconResourceList[i]);	
				ticketAreaViewHolderItem.srIconList[i].setClickable(false);
			}

			rowView.setTag(ticketAreaViewHolderItem);
		}
		else{
			ticketAreaViewHolderItem = (TicketAreaViewHolderItem)rowView.getTag();
		}
		
		// ticket area
		RelativeLayout ticketAreaRelativeLayout = ticketAreaViewHolderItem.relativeLayout;
		// Icons from the request count upward are hidden and their drawables cleared, so a
		// recycled row shows none of the previous ticket's icons. For example, 3 requests hide
		// icons 3 to 9. With a null request list all ten icons are hidden, and with more than ten
		// requests none are.
		int specialRequestStartIndex = 0;
		if(ticketDAO.getSpecialRequestList() != null)
		{
			specialRequestStartIndex = ticketDAO.getSpecialRequestList().size();
		}
		// hide the icons that have no special request
		for(int i = specialRequestStartIndex; i < specialRequestIconResourceList.length; i++){
			ImageView specialRequestIcon = ticketAreaViewHolderItem.srIconList[i];
			specialRequestIcon.setImageDrawable(null);	
			specialRequestIcon.setVisibility(View.GONE);
		}
		
		
		if(ticketDAO.getSpecialRequestList() != null)
		{
			// Starts one async task per request, capped at ten, and gives each task the icon view
			// it should update.
			for(int i=0; i < ticketDAO.getSpecialRequestList().size() && i < specialRequestIconResourceList.length; i++){
				ImageView specialRequestIcon = ticketAreaViewHolderItem.srIconList[i];
				WebServiceWorkflowHelper.getInstance(context).getUpdateSpecialRequestIconAsyncTask(ticketDAO.getSpecialRequestList().get(i)).execute(specialRequestIcon);
					
			}
		}
		
		
		// set views
		TextView ticketTitle = ticketAreaViewHolderItem.title;
		TextView ticketTitleSeparator = ticketAreaViewHolderItem.titleSeparator;
		TextView ticketSubtitle = ticketAreaViewHolderItem.subtitle;
		TextView ticketCreateDatetime = ticketAreaViewHolderItem.ticketCreateDatetime;
		TextView memberId = ticketAreaViewHolderItem.memberId;

		/***
		 * enable disabled ticket area
		 * so that it does not carry the last disabled opacity for position
		 */
		ticketListHelper.enableTicketArea(ticketAreaRelativeLayout);
		
		if(ticketDAO.getTicketCalled() == false){
			
			// color-code tickets according to prefix
			int changeColorTicketPrefix = Integer.parseInt(ticketDAO.getTicketPrefix());
			
			
			String ticketGroupBG = WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupBG().get(changeColorTicketPrefix);
			String ticketGroupFont = WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(changeColorTicketPrefix);
			// Color.parseColor throws IllegalArgumentException if the configured string is not a
			// color format it accepts, such as "#RRGGBB".
			ticketAreaRelativeLayout.setBackgroundColor(Color.parseColor(ticketGroupBG));
			
			ticketTitle.setTextColor(Color.parseColor(ticketGroupFont));
			ticketTitleSeparator.setTextColor(Color.parseColor(ticketGroupFont));
			ticketSubtitle.setTextColor(Color.parseColor(ticketGroupFont));
			ticketCreateDatetime.setTextColor(Color.parseColor(ticketGroupFont));
			memberId.setTextColor(Color.parseColor(ticketGroupFont));
			
		}
		else{
			
			// Called tickets all share the called-item colors, whatever their prefix.
			ticketAreaRelativeLayout.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledBG()));
			ticketTitle.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
			ticketTitleSeparator.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
			ticketSubtitle.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
			ticketCreateDatetime.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
			memberId.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
		}

		//ticket prefix is the id of the ticket group e.g 0,1,2...
		ticketTitle.setText(CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticketDAO.getTicketPrefix()) + ticketDAO.getTicketCallNumber());
		// The people text is appended directly after the count, with no space added.
		ticketSubtitle.setText(ticketDAO.getNumberOfPeople() + context.getResources().getString(R.string.people));
		ticketCreateDatetime.setText(" [ "+ ticketDAO.getTicketCreateDateTime() + " ] ");
		
		// The member ID view is collapsed for a null or empty ID and made visible otherwise, which
		// a recycled row needs after it held a ticket without one.
		if(ticketDAO.getMemberId() == null || ticketDAO.getMemberId().equals(""))
		{
			memberId.setVisibility(View.GONE);
		}
		else{
			memberId.setVisibility(View.VISIBLE);
			memberId.setText(ticketDAO.getMemberId());
		}
		
		
		// Set on every bind so the listener holds this ticket, replacing the listener from the
		// row's previous use.
		ticketAreaRelativeLayout.setOnTouchListener(getOnTouchTicketAreaListener(ticketDAO, ticketAreaViewHolderItem, parent));
		
		return rowView;
	}
	
	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	public static class TicketAreaViewHolderItem{
		RelativeLayout relativeLayout;
		// title of ticket area
		TextView title;
		TextView titleSeparator;
		TextView subtitle;
		TextView ticketCreateDatetime;
		TextView memberId;
		GridLayout srGridLayout;
		/**
		 * Sized by the ConfigManager constant, while getView fills and reads it using the
		 * ten-entry ID array.
		 */
		ImageView[] srIconList = new ImageView[ConfigManager.MAX_NUM_OF_SR_ICONS];
	}
	
	
	


}
