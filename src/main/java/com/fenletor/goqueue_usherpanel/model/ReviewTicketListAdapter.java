/*
 * Shows one ReviewTicketGroupDAO's tickets as list rows and turns taps on a row into ticket
 * actions. getView reuses rows through a view holder and hides, then reloads, the special request
 * icons with async tasks from WebServiceWorkflowHelper. It colors each row from WebserviceState's
 * customization depending on whether the ticket was called, and fills the texts. Each bind
 * installs a fresh touch listener that ignores downward drags and passes the ticket to
 * ReviewTicketListHelper.executeTicketAction according to the mode in TopMenubarStateFacade. Count
 * and items are read live from the group's list on every call.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

public class ReviewTicketListAdapter extends BaseAdapter {
    /**
     * Built in the constructor from the same context, ConfigManager, inflater and group. Every tap
     * path goes through it.
     */
    ReviewTicketListHelper ticketListHelper=null;
    private LayoutInflater inflater = null;
    private PopupWindow popUp;

    MainActivity context;
    private MediaPlayer mediaPlayer;
    private ReviewTicketGroupDAO ticketGroupDAO;
    private ConfigManager configManager;

    static String TAG = "ReviewTicketListAdapter :: ";

    /**
     * View ids of a row's ten special request icons. Its length also caps how many icons every
     * loop below touches.
     */
    static int[] specialRequestIconResourceList = {R.id.specialRequestIcon1,
                                                    R.id.specialRequestIcon2,
                                                    R.id.specialRequestIcon3,
                                                    R.id.specialRequestIcon4,
                                                    R.id.specialRequestIcon5,
                                                    R.id.specialRequestIcon6,
                                                    R.id.specialRequestIcon7,
                                                    R.id.specialRequestIcon8,
                                                    R.id.specialRequestIcon9,
                                                    R.id.specialRequestIcon10
                                                };

    /**
     * The group's ticket list must be non-null before the list view asks for a count or a row.
     */
    public ReviewTicketListAdapter(MainActivity context, ReviewTicketGroupDAO ticketGroupDAO) {

        super();
        this.context = context;
        this.ticketGroupDAO = ticketGroupDAO;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // configManager has no initializer, so the singleton is always fetched here. This has to
        // happen before the helper is built, because the helper receives it.
        if(configManager==null) configManager=ConfigManager.getInstance(context);
        ticketListHelper = new ReviewTicketListHelper(context,configManager,inflater,ticketGroupDAO);
    }

    @Override
    public int getCount() {
        return ticketGroupDAO.getTicketList().size();
    }

    @Override
    public Object getItem(int position) {
        return ticketGroupDAO.getTicketList().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so the same id names a different ticket once the list changes.
        return position;
    }

    /**
     * Returns a new listener on each call, and its timing, position and one-shot fields live in
     * that instance. Because getView installs a fresh one per bind, each bound ticket starts with
     * the flag cleared. Returning true consumes every event, so the view's own click handling
     * never runs for this row area.
     */
    public View.OnTouchListener getOnTouchTicketAreaListener(TicketDAO ticketDAO, TicketAreaViewHolderItem ticketAreaViewHolderItem, ViewGroup parent) {
        return new View.OnTouchListener() {
            long down_time = System.currentTimeMillis();
            long up_time = System.currentTimeMillis();
            long down_y_pos = 0;
            long up_y_pos = 0;
            boolean isActionAlreadyHandled = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "OnTouch");

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // action_down
                        down_time = System.currentTimeMillis();
                        // Raw screen Y is used because the row itself moves while the list
                        // scrolls, which would skew a view-relative position.
                        down_y_pos = (long) event.getRawY();
                        Log.d(TAG, "down_time : " + down_time);
                        Log.d(TAG, "down_y_pos : " + down_y_pos);

                        break;

                    case MotionEvent.ACTION_MOVE:    // action_move
                        // Overwritten again on ACTION_UP, so only the release point decides.
                        up_y_pos = (long) event.getRawY();
                        break;

                    case MotionEvent.ACTION_UP: // action_up
                        up_time = System.currentTimeMillis();
                        up_y_pos = (long) event.getRawY();
                        // The press duration is only logged. It does not affect whether the action
                        // runs.
                        Log.d(TAG, "TIME DIFFERENCE : " + down_time + " - " + up_time + " = " + (up_time - down_time));
                        Log.d(TAG, "Y_POS DIFFERENCE : " + down_y_pos + " - " + up_y_pos + " = " + (up_y_pos - down_y_pos));

                        // Example: down at 200 and up at 215 gives 15, which is read as a scroll
                        // and ignored. Up at 180 gives -20, so upward drags still count as taps.
                        if (up_y_pos - down_y_pos < 10) { //no scrolling while going down
                            // Edit mode acts on every tap and does not relayout.
                            if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected()==TopMenubarStateFacade.MENU_ITEM_EDIT_ACTION){
                                ticketListHelper.executeTicketAction(ticketDAO,v);
                            }else if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected()==TopMenubarStateFacade.MENU_ITEM_CALL_ACTION){
                                // Call mode acts on every tap and then asks the parent to lay out
                                // again.
                                ticketListHelper.executeTicketAction(ticketDAO,v);
                                parent.requestLayout();
                            }else{
                                // other modes handle only the first touch
                                if(!isActionAlreadyHandled) {
                                    Log.d(TAG, "OnTouch isActionAlreadyHandled == false");
                                    // Set before the action, so later taps on this listener are
                                    // dropped until getView installs a new one.
                                    isActionAlreadyHandled=true;
                                    ticketListHelper.executeTicketAction(ticketDAO,v);
                                    parent.requestLayout();

                                }else{
                                    Log.d(TAG, "OnTouch isActionAlreadyHandled == true");
                                }
                            }
                        }

                        break;
                }

                return true;
            }
        };
    }

    /**
     * Uses the same mode dispatch as the touch listener, but with no drag filter and no relayout.
     * Its one-shot flag starts false and belongs to the returned listener alone.
     */
    public View.OnClickListener getOnClickTicketAreaListener(final TicketDAO ticketDAO){

        return new View.OnClickListener() {

            boolean isActionAlreadyHandled;
            @Override
            public void onClick(View v){
                Log.d(TAG, "onClick ");
                if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected()==TopMenubarStateFacade.MENU_ITEM_EDIT_ACTION){
                    ticketListHelper.executeTicketAction(ticketDAO,v);
                }else if(TopMenubarStateFacade.getInstance(context).getMenuItemSelected()==TopMenubarStateFacade.MENU_ITEM_CALL_ACTION){
                    ticketListHelper.executeTicketAction(ticketDAO,v);
                }else{
                    if(!isActionAlreadyHandled) {
                        Log.d(TAG, "onClick isActionAlreadyHandled == false");
                        isActionAlreadyHandled=true;
                        ticketListHelper.executeTicketAction(ticketDAO,v);
                    }else{
                        Log.d(TAG, "onClick isActionAlreadyHandled == true");
                    }
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View ticketAreaView = convertView;
        final TicketAreaViewHolderItem ticketAreaViewHolderItem;
        final TicketDAO ticketDAO = ticketGroupDAO.getTicketList().get(position);

        // A null convertView means there is no row to recycle, so one is inflated, its views are
        // looked up once and the holder is stored as its tag.
        if (convertView == null) {
            ticketAreaView = inflater.inflate(R.layout.ticket_button_list_item, null);
            ticketAreaViewHolderItem = new TicketAreaViewHolderItem();
            ticketAreaViewHolderItem.relativeLayout = (RelativeLayout) ticketAreaView.findViewById(R.id.ticket_button_area);
            ticketAreaViewHolderItem.title = (TextView) ticketAreaView.findViewById(R.id.title);
            ticketAreaViewHolderItem.titleSeparator = (TextView) ticketAreaView.findViewById(R.id.title_separator);
            ticketAreaViewHolderItem.subtitle = (TextView) ticketAreaView.findViewById(R.id.subtitle);
            ticketAreaViewHolderItem.ticketCreateDatetime = (TextView) ticketAreaView.findViewById(R.id.ticket_create_datetime);
            ticketAreaViewHolderItem.memberId = (TextView) ticketAreaView.findViewById(R.id.ticket_member_id);

            // Both lengths bound the loop, so only ten slots get a view and a listener. Each
            // listener is attached once per row view, not per bind.
            for(int i=0;i<ticketAreaViewHolderItem.srIconList.length && i<specialRequestIconResourceList.length;i++){
                ticketAreaViewHolderItem.srIconList[i]=(ImageView)ticketAreaView.findViewById(specialRequestIconResourceList[i]);
                ticketAreaViewHolderItem.srIconList[i].setClickable(true);
                ticketAreaViewHolderItem.srIconList[i].setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        Log.d(TAG, "special_request_icon onClick ");
                        // The ticket and the one-shot flag are those of the row's current bind.
                        if(!ticketAreaViewHolderItem.isActionAlreadyHandled) {
                            Log.d(TAG, "onClick isActionAlreadyHandled == false");
                            ticketAreaViewHolderItem.isActionAlreadyHandled=true;
                            ticketListHelper.executeTicketAction(ticketAreaViewHolderItem.ticketDAO, ticketAreaViewHolderItem.relativeLayout);
                        }else{
                            Log.d(TAG, "onClick isActionAlreadyHandled == true");
                        }
                    }
                });
            }


            ticketAreaView.setTag(ticketAreaViewHolderItem);

        } else {
            // A recycled row carries its holder, so no view lookups are repeated.
            ticketAreaViewHolderItem = (TicketAreaViewHolderItem) convertView.getTag();
        }

        RelativeLayout ticketListItemButtonArea = ticketAreaViewHolderItem.relativeLayout;
        // Must run on every bind, so the icon listeners act on this ticket and accept one tap
        // again.
        ticketAreaViewHolderItem.ticketDAO = ticketDAO;
        ticketAreaViewHolderItem.isActionAlreadyHandled = false;

        // Rows are recycled, so icons left from the previous ticket must be hidden first, up to
        // the ten icons a row has.
        for (int i = 0; i < SpecialRequestFacade.getInstance(configManager).getSpecialRequestList().size() && i<specialRequestIconResourceList.length; i++) {
            ImageView srIcon = ticketAreaViewHolderItem.srIconList[i];
            srIcon.setImageDrawable(null);
            srIcon.setVisibility(View.GONE);
        }
        // Indices from the ticket's request count up to ten are hidden, and with no list the count
        // is 0, so all ten go. Example: three requests hide icons 3 to 9 and keep 0 to 2 for
        // loading below.
        int firstUnusedIcon = ticketDAO.getSpecialRequestList()!=null ? ticketDAO.getSpecialRequestList().size() : 0;
        for (int i = firstUnusedIcon; i < specialRequestIconResourceList.length; i++) {
            ImageView srIcon = ticketAreaViewHolderItem.srIconList[i];
            srIcon.setImageDrawable(null);
            srIcon.setVisibility(View.GONE);
        }

        if (ticketDAO.getSpecialRequestList()!=null) {
            for (int i = 0; i < ticketDAO.getSpecialRequestList().size() && i<specialRequestIconResourceList.length; i++) {
                ImageView srIcon = ticketAreaViewHolderItem.srIconList[i];
                // Each of the ticket's first ten requests gets its own async task, started on
                // every bind, with its icon view passed to execute.
                WebServiceWorkflowHelper.getInstance(context).getUpdateSpecialRequestIconAsyncTask(ticketDAO.getSpecialRequestList().get(i)).execute(srIcon);
            }
        }

        TextView title = ticketAreaViewHolderItem.title;
        TextView titleSeparator = ticketAreaViewHolderItem.titleSeparator;
        TextView subtitle =ticketAreaViewHolderItem.subtitle;
        TextView ticketCreateDatetime = ticketAreaViewHolderItem.ticketCreateDatetime;
        TextView memberId = ticketAreaViewHolderItem.memberId;

        ticketListHelper.enableTicketArea(ticketListItemButtonArea);

        if(!ticketDAO.getTicketCalled()) { //Not called yet
            // The ticket prefix, parsed as a number, indexes the per-group background and font
            // lists; for example, prefix "2" picks the third entry of each. It must be numeric and
            // within those lists. Color.parseColor needs a form such as #RRGGBB or #AARRGGBB and
            // throws IllegalArgumentException otherwise.
            int groupIndex = Integer.parseInt(ticketDAO.getTicketPrefix());
            ticketListItemButtonArea.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupBG().get(groupIndex))); //set button BG's color

            title.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
            titleSeparator.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
            subtitle.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
            ticketCreateDatetime.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
            memberId.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(groupIndex)));
        }else{//After being called
            // Called tickets share one background and one font color, whatever their group.
            ticketListItemButtonArea.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledBG()));

            title.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
            titleSeparator.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
            subtitle.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
            ticketCreateDatetime.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
            memberId.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
        }

        // The title is the display prefix for the ticket's group followed by its call number. The
        // people count gets the localized people string appended.
        title.setText(CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticketDAO.getTicketPrefix()) + ticketDAO.getTicketCallNumber());
        subtitle.setText(ticketDAO.getNumberOfPeople()+context.getResources().getString(R.string.people));
        ticketCreateDatetime.setText(" [ " +ticketDAO.getTicketCreateDateTime()+ " ] ");
        // Hidden when null or empty, so a recycled row never keeps showing the previous ticket's
        // member id.
        if(ticketDAO.getMemberId()!=null && !ticketDAO.getMemberId().equals("")) {
            memberId.setVisibility(View.VISIBLE);
            memberId.setText(ticketDAO.getMemberId());
        }else{
            memberId.setVisibility(View.GONE);
        }

        // Replaces the previous listener on every bind, so the new listener's one-shot flag is
        // false for this ticket.
        ticketListItemButtonArea.setOnTouchListener(getOnTouchTicketAreaListener(ticketDAO,ticketAreaViewHolderItem,parent));

        return ticketAreaView;
    }

    /**
     * Holds a row's views, and the ticket of its current bind. srIconList has twelve slots, but
     * only the first ten are filled.
     */
    private static class TicketAreaViewHolderItem {
        RelativeLayout relativeLayout;
        TextView title;
        TextView titleSeparator;
        TextView subtitle;
        TextView ticketCreateDatetime;
        GridLayout srGridLayout;
        TextView memberId;
        ImageView srIconList[]=new ImageView[ConfigManager.MAX_NUM_OF_SR_ICONS];
        TicketDAO ticketDAO;
        /**
         * Cleared in getView on each bind and set by the first icon tap. It is independent of the
         * touch listener's own flag.
         */
        boolean isActionAlreadyHandled;
    }
}
