/*
 * Shared single instance that colors the all-groups button and one button per ticket group
 * according to which item is selected. getInstance creates it once and rebinds the activity on
 * every call; setAllButton must be called before refreshGroupBar, which looks up the group buttons
 * in that activity and paints them from the customization response held by WebserviceState.
 * groupItemSelected is 0 for the all button and i + 1 for the group at index i.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.graphics.Color;
import android.widget.Button;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

public class GroupButtonsStateFacade {
	private MainActivity context = null;
	
	private static GroupButtonsStateFacade instance;
	
	private Button[] groupButtonList = null;
	private int groupItemSelected = 0;
	public static final int ALL_BUTTON_ACTION=0;
	/**
	 * Group buttons are found by view id 100 plus the group index, so the first three groups use
	 * ids 100, 101 and 102.
	 */
	public static final int GROUP_BUTTON_ID = 100;

	private Button allButton;
	
	public static synchronized GroupButtonsStateFacade getInstance(MainActivity context) {
    	if (instance == null) {
    		instance = new GroupButtonsStateFacade();
    	}
    	
    	instance.context = context;
    	
    	return instance;
    }

	public void refreshGroupBar(){
		TicketFacade.getInstance();
		int groupSize = TicketFacade.getTicketGroupList().size();
		groupButtonList = new Button[groupSize];
		
		for(int i = 0 ; i < groupSize; i++)
			groupButtonList[i] = (Button)context.findViewById(GROUP_BUTTON_ID+i);
		
		// Initialize the All Button( top corner)
		if(groupItemSelected == ALL_BUTTON_ACTION){
			allButton.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonSelectedBG()));
			allButton.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonSelectedFont()));
		} else {
			allButton.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultBG()));
			allButton.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonsDefaultFont()));
		}
		
		// Initialize group Buttons 
		for(int i = 0 ; i < groupButtonList.length;i++)
			if( (i + 1) == groupItemSelected ){
				groupButtonList[i].setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonSelectedBG()));
				groupButtonList[i].setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getButtonSelectedFont()));
			} else {
				groupButtonList[i].setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupBG().get(i)));
				groupButtonList[i].setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(i)));
			}
	}

	
	// ************************ Getters & Setters *********************
	public void setGroupItemSelected(int groupItemSelected) {
		this.groupItemSelected = groupItemSelected;
	}
	
	public void setAllButton(Button allButton) {
		this.allButton = allButton;
	}
	
	public int getGroupItemSelected() {
		return groupItemSelected;
	}
	
	// ******************* Button setter *********************
	public void setGroupButtonList(Button[] groupButtonList) {
		// The array set here is replaced on the next refreshGroupBar, which rebuilds it from view
		// ids.
		this.groupButtonList = groupButtonList;
	}
}
