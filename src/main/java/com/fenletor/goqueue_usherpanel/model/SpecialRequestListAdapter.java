/*
 * Drives the checkbox list used to choose special requests. Rows come from the facade's catalog
 * list, captured at construction, and each checkbox reads and writes the facade's shared choice
 * array at its row position. A check that pushes the selected count above
 * SPECIAL_REQUEST_MAX_SELECTION shows a toast and unchecks the box again. The facade list must be
 * set before this adapter is built, because a later setSpecialRequestList swaps the facade's
 * reference but not this adapter's copy.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;

import java.util.List;

public class SpecialRequestListAdapter extends BaseAdapter {
	static String TAG = "SpecialRequestListAdapter :: "; 
	MainActivity context;
	private LayoutInflater inflater = null;
	private List<SpecialRequestDAO> specialRequestList;
	private ConfigManager configManager;
	private TicketDAO ticketDAO;
	public SpecialRequestListAdapter(MainActivity context, TicketDAO ticketDAO) 
	{
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ticketDAO = ticketDAO;
		if (configManager == null)
			configManager = ConfigManager.getInstance(context);
		specialRequestList = SpecialRequestFacade.getInstance(configManager).getSpecialRequestList();
	}

	@Override
	public int getCount() 
	{
		if (specialRequestList != null) {
			return specialRequestList.size();
		}
		else
			return 0;
	}

	@Override
	public Object getItem(int position) 
	{
		if (specialRequestList != null) {
			return specialRequestList.get(position);
		}
		return null;
	}


	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	OnCheckedChangeListener getOnClickCheckboxCheckedChangeListener(final CheckBox checkbox) {
		return new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The row position comes from the checkbox tag, set in getView before this
				// listener is attached, so a recycled checkbox writes the slot of the row it
				// currently shows.
				SpecialRequestFacade.getInstance(configManager).getCurrentSpecialRequestChoice()[(Integer)checkbox.getTag()] = isChecked;
				
				if (isChecked == true){
					int curSelCnt = SpecialRequestFacade.getInstance(configManager).getNumberOfCurrentSpecialRequestChoiceAsSelected();
					// The new choice is already counted at this point. With a limit of 12, the
					// thirteenth checked box gives 13 > 12 and is rejected, while the twelfth is
					// kept.
					if (curSelCnt > SpecialRequestFacade.SPECIAL_REQUEST_MAX_SELECTION) {
						//------------- prompt max reached ------------
						CommonUtils.getInstance(context).printToast(context, context.getResources().getString(R.string.special_request_select_reached_max));
						//------------- de-selected -------------------
						checkbox.setChecked(false);
						// The setChecked(false) above re-enters this listener with isChecked
						// false, which already clears the slot; this write leaves it false either
						// way.
						SpecialRequestFacade.getInstance(configManager).getCurrentSpecialRequestChoice()[(Integer)checkbox.getTag()] = false;
					} 
				}
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final SpecialRequestDAO dao = specialRequestList.get(position);
		View vi = convertView;
		if(convertView == null) {
			vi = inflater.inflate(R.layout.special_interest_list_item, null);
		}
		
		RelativeLayout cover = (RelativeLayout) vi.findViewById(R.id.special_interest_area);
		
		final CheckBox checkbox = (CheckBox) vi.findViewById(R.id.special_interest_title);
		// The shared selection array, set from the ticket when the popup opened, holds the user's
		// choices; each row is drawn from it, read before setChecked writes into it.
		boolean chosen = SpecialRequestFacade.getInstance(configManager).getCurrentSpecialRequestChoice()[position];
		// The tag must be set before setChecked below, because setChecked fires the new listener,
		// which reads the tag. That listener writes chosen back into the same slot, so drawing a
		// row never changes the stored choice.
		checkbox.setTag(Integer.valueOf(position));
		checkbox.setOnCheckedChangeListener(getOnClickCheckboxCheckedChangeListener(checkbox));
		checkbox.setText(dao.getSpecialRequestTitle());
		checkbox.setChecked(chosen);

		ImageView pic = (ImageView) vi.findViewById(R.id.special_interest_icon);
		pic.setImageDrawable(dao.getDrawable());
		return vi;
	}

}
