/*
 * Feeds a horizontal strip of icons for one ticket. The rows come from the ticket's own
 * special-request list, not the facade catalog, and each row inflates or reuses the icon layout
 * and shows the entry's cached drawable. A null list on the ticket yields zero rows.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;

public class SpecialRequestIconHorizontalScrollAdapter extends BaseAdapter {
	private MainActivity context;
	private LayoutInflater inflater = null;
	private ConfigManager configManager;
	private TicketDAO ticketDAO;
	public SpecialRequestIconHorizontalScrollAdapter(MainActivity context, TicketDAO ticketDAO) 
	{
		this.context = context;
		this.ticketDAO = ticketDAO;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (configManager == null)
			configManager = ConfigManager.getInstance(context);
	}

	@Override
	public int getCount() 
	{
		if (ticketDAO.getSpecialRequestList() != null)
			return ticketDAO.getSpecialRequestList().size();
		return 0;
	}

	@Override
	public Object getItem(int position) 
	{
		if (ticketDAO.getSpecialRequestList() != null)
			return ticketDAO.getSpecialRequestList().get(position);
		return null;
	}


	@Override
	public long getItemId(int position) 
	{
		// The position doubles as the row ID, so IDs shift if the ticket's list changes order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// No null check is needed here, because getCount returns 0 for a null list and the list
		// view then never asks for a row.
		SpecialRequestDAO dao = ticketDAO.getSpecialRequestList().get(position);
		View vi = convertView;
		// A recycled convertView is reused as is; only the image is set, which overwrites the
		// previous row's icon.
		if(convertView == null) {
			vi = inflater.inflate(R.layout.special_interest_icon, null);
		}
		RelativeLayout cover = (RelativeLayout) vi.findViewById(R.id.special_interest_icon_cover);
		ImageView pic = (ImageView) vi.findViewById(R.id.special_interest_icon);
		pic.setImageDrawable(dao.getDrawable());
		return vi;
	}

}
