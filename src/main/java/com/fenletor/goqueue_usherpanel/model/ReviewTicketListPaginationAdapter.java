/*
 * Splits a review ticket group's tickets into fixed-size pages and draws one page at a time as
 * rows of an Android list. When the group is set or its ticket list changes, updatePageInfo
 * recounts the tickets and clamps the current page. updatePageGUI then copies that page's slice
 * into currentPageTicketList, refreshes the page header and turns the navigation buttons on or
 * off. getCount, getItem and getView read only that slice. Each navigation method moves
 * currentPage, rebuilds the slice and then notifies the list, so rows are never drawn from a stale
 * slice.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

import java.util.ArrayList;
import java.util.List;

/**
 * Page-at-a-time variant of ReviewTicketListAdapter; navigation state lives in currentPage,
 * numPages and totalItems, and the attached buttons and header views only reflect it.
 */
public class ReviewTicketListPaginationAdapter extends ReviewTicketListAdapter implements ITicketListPaginationInterface {
    static String TAG = "ReviewTicketListPaginationAdapter :: ";
    
    /**
     * Cached child views of one recycled row, stored as the row view's tag so getView looks each
     * child up only once per inflated view.
     */
    private static class TicketAreaViewHolderItem {
        RelativeLayout relativeLayout;
        TextView title;
        TextView titleSeparator;
        TextView subtitle;
        TextView ticketCreateDatetime;
        TextView ticketStatus;
        TextView memberId;
        /**
         * Its length must equal the number of ids in specialRequestIconResourceList: getView fills
         * it from that array up to MAX_NUM_OF_SR_ICONS and clears it up to that array's length.
         */
        ImageView[] srIconList = new ImageView[ConfigManager.MAX_NUM_OF_SR_ICONS];
        GridLayout srGridLayout;
    }
    
    /**
     * Ids of the twelve icon slots in the row layout, in slot order; slot i shows the ticket's
     * i-th special request.
     */
    static int[] specialRequestIconResourceList = new int[]{
        R.id.specialRequestIcon1, R.id.specialRequestIcon2, R.id.specialRequestIcon3, R.id.specialRequestIcon4,
        R.id.specialRequestIcon5, R.id.specialRequestIcon6, R.id.specialRequestIcon7, R.id.specialRequestIcon8,
        R.id.specialRequestIcon9, R.id.specialRequestIcon10, R.id.specialRequestIcon11, R.id.specialRequestIcon12
    };
    
    
    private ReviewTicketGroupDAO ticketGroupDAO = null;
    
    /**
     * Tickets of the current page only; rebuilt in place by updatePageGUI and read by getCount,
     * getItem and getView.
     */
    List<TicketDAO> currentPageTicketList;

    MainActivity context = null;
    private MediaPlayer mediaPlayer;
    private PopupWindow popUp;
    private LayoutInflater inflater = null;
    ReviewTicketListHelper ticketListHelper = null;
    private ConfigManager configManager;
    
    /**
     * totalItems is the size of the group's ticket list at the last updatePageInfo, currentPage is
     * zero-based and numPages is derived from both.
     */
    int totalItems = 0;
    int currentPage = 0;
    /**
     * Read once when the adapter is built, so later changes to the global config do not change the
     * page size of an existing adapter.
     */
    int pageSize = WebserviceState.getInstance().getGlobalAppsConfigResponse().getReviewNumPerPage();
    int numPages = 0;
    
    /**
     * Stay null until the matching setter runs; header views are optional and are only written
     * when updatePageGUI finds them set.
     */
    Button nextButton = null;
    Button prevButton = null;
    Button topButton = null;
    Button bottomButton = null;
    LinearLayout groupHeaderLayout = null;
    TextView pageHeaderTextView = null;
    
    /**
     * Keeps the activity for resources and menu-bar state, and builds the helper that runs ticket
     * actions on tap.
     */
    public ReviewTicketListPaginationAdapter(MainActivity context, final ReviewTicketGroupDAO ticketGroupDAO) {
        super(context, ticketGroupDAO);
        this.context = context;
        this.ticketGroupDAO = ticketGroupDAO;

        // needed for layout inflation
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (configManager == null) {
            configManager = ConfigManager.getInstance(context);
        }
        // The helper receives the group passed here; updatePageInfo(ReviewTicketGroupDAO) later
        // replaces only this adapter's own field.
        ticketListHelper = new ReviewTicketListHelper(context, configManager, inflater, ticketGroupDAO);
    }

    /**
     * Only review groups can drive this adapter, so the base-group overload is refused and callers
     * must use the ReviewTicketGroupDAO overload.
     */
    @Override
    public void updatePageInfo(TicketGroupDAO ticketGroupDAO) {
        throw new UnsupportedOperationException();  
    }
    
    @Override
    public void updatePageInfo(ReviewTicketGroupDAO ticketGroupDAO) {
        // Swaps in the new group and recomputes paging at once, so the slice and the buttons match
        // the new list.
        this.ticketGroupDAO = ticketGroupDAO;
        updatePageInfo();
    }
            
    /**
     * Must run after every change to the group's ticket list, because updatePageGUI indexes the
     * list using totalItems.
     */
    @Override
    public 
    void updatePageInfo() {
        // count the tickets in the group
        if (ticketGroupDAO.getTicketList() == null) {
            // A missing list counts as empty and sends the view back to the first page.
            totalItems = 0;  
            currentPage = 0;
        }
        else {
            totalItems = ticketGroupDAO.getTicketList().size();  
        }
        // Rounds up so a partial last page still counts, e.g. 23 tickets with pageSize 10 give
        // ceil(2.3) = 3 pages, and 0 tickets give 0 pages.
        numPages = (int) Math.ceil( ((float) totalItems) / pageSize);
        // keep the current page within the available pages
        if (! (currentPage <= 0) && ! (currentPage <= (numPages-1))) {
            // Pulls a page that no longer exists back to the last one: on page index 4, if the
            // list shrinks to 15 tickets (2 pages), the page becomes 1; with 0 pages, numPages-1
            // is -1, so the page becomes 0.
            currentPage = (numPages-1) > 0 ? (numPages-1) : 0;
        }  
        updatePageGUI();
    }
    
    
    @Override
    public
    void updatePageGUI() {
        // Rebuilds the page slice, writes the header and refreshes the buttons; it does not notify
        // the list, so callers that move pages call notifyDataSetChanged after it.
        Log.d(TAG, "updatePageGUI -- currentPage : " + currentPage + " ,  numPages ; " + numPages);
        // find the max number of items in the page
        if (currentPageTicketList == null) {
            currentPageTicketList = new ArrayList<TicketDAO>();
        }
        currentPageTicketList.clear();
        // End index is the smaller of the page end and the list size, e.g. page 2 with pageSize 10
        // and 23 tickets copies indices 20 to 22, three tickets.
        int lastIdx = ( (currentPage * pageSize + pageSize) < totalItems ) ? (currentPage * pageSize + pageSize) : totalItems;
        Log.d(TAG, "updatePageGUI -- start_idx : " + (currentPage * pageSize) + " ,  content_end_idx ; " + lastIdx);
        for (int i = (currentPage * pageSize); i < lastIdx; i++) {
            currentPageTicketList.add(ticketGroupDAO.getTicketList().get(i));        
        }
        Log.d(TAG, "updatePageGUI -- currentPageTicketList size : " + currentPageTicketList.size());
                
        Log.d(TAG, "pageHeaderTextView.setText : " + (currentPage + 1) + " / " + numPages);
        WebserviceState.getInstance().getGlobalAppsConfigResponse().getLayout();
        // A boolean resource chooses the layout: one plain page counter, or a group header with
        // queue label, waiting count and page index.
        if (context.getResources().getBoolean(R.bool.phLayout)) {
            if (pageHeaderTextView != null) {
                // With no pages the counter still reads "1 / 1" instead of "1 / 0".
                pageHeaderTextView.setText( (currentPage + 1) + " / " + (numPages > 0 ? numPages : 1));
            }
        } else {
            if (groupHeaderLayout != null) {
                TicketGroupDAO  displayTicketGroupDAO = null;
                
                // need to find ticket group DAO if "ALL" is defined as main ticket group
                if (ticketGroupDAO.getTicketPrefixHeaderLabel().matches("ALL")) {
                    // For the "ALL" group, a blank-headed group labelled "ALL" is built and fed
                    // each group held by TicketFacade through sortAllTicketList, so the header is
                    // drawn from that combined group.
                    displayTicketGroupDAO = new TicketGroupDAO();
                    displayTicketGroupDAO.setTicketGroupHeaderLabel("");
                    displayTicketGroupDAO.setTicketQueueLabel("ALL");
                    
                    List<TicketGroupDAO> allTicketGroupList = TicketFacade.getInstance().getTicketGroupList();
                    for (int i = 0; i < allTicketGroupList.size(); i++) {
                        displayTicketGroupDAO.sortAllTicketList(allTicketGroupList.get(i));
                    }
                } else {
                    // For any other group the header uses the TicketFacade group whose prefix
                    // equals this group's prefix header label.
                    displayTicketGroupDAO = TicketFacade.getInstance().getTicketGroupByPrefix(ticketGroupDAO.getTicketPrefixHeaderLabel());
                }
                ((TextView)groupHeaderLayout.findViewById(R.id.num_of_people_text)).setText("" + displayTicketGroupDAO.getNumOfWaitingPeople());
                ((TextView)groupHeaderLayout.findViewById(R.id.title_text)).setText(displayTicketGroupDAO.getTicketQueueLabel());
                ((TextView)groupHeaderLayout.findViewById(R.id.subtitle_text)).setText("");
                ((TextView)groupHeaderLayout.findViewById(R.id.page_index_text)).setText( (currentPage + 1) + " / " + (numPages > 0 ? numPages : 1));
            }
        }
        
        // update previous page UI
        if (prevButton != null && isPreviousPageAvailable()) {
            // Each button is enabled only when it has been set and its target page exists, e.g.
            // with 3 pages on page 0 previous and top are off while next and bottom are on.
            CommonUtils.getInstance().enableViewWidget(prevButton);
        } else {
            CommonUtils.getInstance().disableViewWidget(prevButton);
        }
        // update next page UI
        if (nextButton != null && isNextPageAvailable()) {
            CommonUtils.getInstance().enableViewWidget(nextButton);
        } else {
            CommonUtils.getInstance().disableViewWidget(nextButton);
        }
        
        // update top page UI
        if (topButton != null && isTopPageAvailable()) {
            CommonUtils.getInstance().enableViewWidget(topButton);
        } else {
            CommonUtils.getInstance().disableViewWidget(topButton);
        }
        // update bottom page UI
        if (bottomButton != null && isBottomPageAvailable()) {
            CommonUtils.getInstance().enableViewWidget(bottomButton);
        } else {
            CommonUtils.getInstance().disableViewWidget(bottomButton);
        }
    }
    
    @Override
    public
    void goNextPage() {
        // The guard keeps currentPage at or below numPages-1; the slice is rebuilt before
        // notifyDataSetChanged so the list redraws from the new page.
        if (isNextPageAvailable()) {
            currentPage++;
            updatePageGUI();
            notifyDataSetChanged();
        }
    }
    
    @Override
    public
    void goPreviousPage() {
        // The guard keeps currentPage from going below 0.
        if (isPreviousPageAvailable()) {
            currentPage--;
            updatePageGUI();
            notifyDataSetChanged();
        }
    }
    
    @Override
    public
    boolean isPreviousPageAvailable() {
        return (currentPage > 0);  
    }

    @Override
    public
    boolean isNextPageAvailable() {
        // With 0 pages this is false even on page 0, since 0 + 1 < 0 does not hold.
        return (currentPage + 1 < numPages);  
    }
    
    @Override
    public
    boolean isTopPageAvailable() {
        // Top and bottom need at least two pages, so both stay off when there is a single page.
        return (numPages > 1) && (currentPage > 0);
    }
    
    @Override
    public
    boolean isBottomPageAvailable() {
        return (numPages > 1) && (currentPage < (numPages - 1));
    }
    
    @Override
    public
    void setNextPageButton(Button button) {
        // Takes a non-null button, gives it the shared press-feedback touch listener and makes a
        // click move one page forward.
        nextButton = button;
        nextButton.setOnTouchListener(CommonUtils.getInstance().getBasicOnTouchListener());
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goNextPage();
            }
        });
    }

    @Override
    public
    void setPreviousPageButton(Button button) {
        // Same wiring as the next button, but a click moves one page back.
        prevButton = button;
        prevButton.setOnTouchListener(CommonUtils.getInstance().getBasicOnTouchListener());
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goPreviousPage();
            }
        });
    }

    @Override
    public
    void setTopPageButton(Button button) {
        // A click jumps to the first page.
        topButton = button;
        topButton.setOnTouchListener(CommonUtils.getInstance().getBasicOnTouchListener());
        topButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goTopPage();
            }
        });
    }

    @Override
    public
    void setBottomPageButton(Button button) {
        // A click jumps to the last page.
        bottomButton = button;
        bottomButton.setOnTouchListener(CommonUtils.getInstance().getBasicOnTouchListener());
        bottomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBottomPage();
            }
        });
    }

    @Override
    public
    void goTopPage() {
        // Jumps without an availability check and always refreshes, even when already on the first
        // page.
        currentPage = 0;
        updatePageGUI();
        notifyDataSetChanged();
    }
    
    @Override
    public
    void goBottomPage() {
        // With 0 pages this stays on page 0 instead of going to -1.
        currentPage = (numPages > 0 ? numPages-1 : 0);
        updatePageGUI();
        notifyDataSetChanged();
    }

    @Override
    public
    void setGroupHeaderLayout(LinearLayout groupHeaderLayout) {
        // Stored only; the header text changes on the next updatePageGUI call.
        this.groupHeaderLayout = groupHeaderLayout;
    }

    @Override
    public
    void setPageHeaderTextView(TextView pageHeaderTextView) {
        this.pageHeaderTextView = pageHeaderTextView;
    }
    
    @Override
    public void onCallBackToAdjustHeight() {
        // Invalidating makes the list rebuild every row, so getView reapplies the row height held
        // by TicketFacade.
        notifyDataSetInvalidated();
    }
    
    @Override
    public int getCount() {
        // Zero before the first updatePageGUI, so the list asks for no rows until a slice exists.
        if (currentPageTicketList != null) return currentPageTicketList.size();
        else return 0;
    }
    
    @Override
    public Object getItem(int position) {
        // Position counts from the start of the current page, not from the whole group.
        return currentPageTicketList.get(position);
    }
    
    /**
     * Each returned listener holds its own press state, and getView creates one per bind, so the
     * one-shot flag applies only to that row binding.
     */
    public View.OnTouchListener getOnTouchTicketAreaListener(final TicketDAO ticketDAO, final TicketAreaViewHolderItem finalViewHolder, final ViewGroup parent) {
        return new View.OnTouchListener() {
            boolean isActionAlreadyHandled = false;
            // Press time and vertical position are recorded for logging and for the travel check
            // on release.
            long down_time = System.currentTimeMillis();
            long up_time = System.currentTimeMillis();
            long down_y_pos = 0;
            long up_y_pos = 0;
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "OnTouch");
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    down_time = System.currentTimeMillis();
                    down_y_pos = (long) event.getRawY();
                    Log.d(TAG, "down_time : " + down_time);
                    Log.d(TAG, "down_y_pos : " + down_y_pos);
                    break;

                case MotionEvent.ACTION_UP:
                    up_time = System.currentTimeMillis();
                    up_y_pos = (long) event.getRawY();
                    Log.d(TAG, "TIME DIFFERENCE : " + down_time + " - " + up_time + " = " + (up_time - down_time));
                    Log.d(TAG, "Y_POS DIFFERENCE : " + down_y_pos + " - " + up_y_pos + " = " + (up_y_pos - down_y_pos));
                    // The ticket action runs on ACTION_UP only when up_y_pos minus down_y_pos, the
                    // finger's travel on the screen, is below 10.
                    if ((up_y_pos - down_y_pos) < 10) {
                        // Edit mode runs the action on every tap; call mode also asks the parent
                        // to lay out again; any other mode runs it once per listener.
                        if (TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_EDIT_ACTION) {
                            ticketListHelper.executeTicketAction(ticketDAO, v);
                        } else if (TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_CALL_ACTION) {
                            ticketListHelper.executeTicketAction(ticketDAO, v);
                            parent.requestLayout();
                        } else {
                            if (isActionAlreadyHandled == false) {
                                Log.d(TAG, "OnTouch isActionAlreadyHandled == false");
                                isActionAlreadyHandled = true;
                                ticketListHelper.executeTicketAction(ticketDAO, v);
                                parent.requestLayout();
                            } else {
                                Log.d(TAG, "OnTouch isActionAlreadyHandled == true");
                            }
                        }
                    }
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    up_y_pos = (long) event.getRawY();
                    break;
                }
                // Returning true consumes every event, so a click listener on the same view would
                // not fire.
                return true;
            }
        };
    }
    
    @Override
    public View.OnClickListener getOnClickTicketAreaListener(final TicketDAO ticketDAO) {
        // Uses the same mode rules as the touch listener, but with no travel check and no relayout
        // request.
        return new View.OnClickListener() {
            boolean isActionAlreadyHandled = false;
            
            @Override
            public void onClick(View v){
                Log.d(TAG, "onClick ");
                if (TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_EDIT_ACTION) {
                    ticketListHelper.executeTicketAction(ticketDAO, v);
                } else if (TopMenubarStateFacade.getInstance(context).getMenuItemSelected() == TopMenubarStateFacade.MENU_ITEM_CALL_ACTION) {
                    ticketListHelper.executeTicketAction(ticketDAO, v);
                } else {
                    if (isActionAlreadyHandled == false) {
                        Log.d(TAG, "onClick isActionAlreadyHandled == false");
                        isActionAlreadyHandled = true;
                        ticketListHelper.executeTicketAction(ticketDAO, v);
                    } else {
                        Log.d(TAG, "onClick isActionAlreadyHandled == true");
                    }
                }
            }
        };
    }
    
    @Override
    public double getTimeXPos() {
        return 0.0;
    }
    
    /**
     * Recycles rows through the view holder, then resets and refills every child, because a
     * recycled row still shows the previous ticket's data.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TicketDAO ticketDAO = currentPageTicketList.get(position);
        TicketAreaViewHolderItem viewHolder;

        if (convertView == null) {
            // Inflating with a null parent leaves the layout params to be set below or by the
            // list.
            convertView = inflater.inflate(R.layout.review_ticket_button_list_item, null);
            viewHolder = new TicketAreaViewHolderItem();
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.ticket_button_area);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.titleSeparator = (TextView) convertView.findViewById(R.id.title_separator);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
            viewHolder.ticketCreateDatetime = (TextView) convertView.findViewById(R.id.ticket_create_datetime);
            viewHolder.ticketStatus = (TextView) convertView.findViewById(R.id.ticket_status);
            viewHolder.memberId = (TextView) convertView.findViewById(R.id.ticket_member_id);
            
            for (int i = 0; i < ConfigManager.MAX_NUM_OF_SR_ICONS; i++) {
                viewHolder.srIconList[i] = (ImageView) convertView.findViewById(specialRequestIconResourceList[i]);
                // Icons are made non-clickable and non-focusable so the touch goes to the row
                // layout and not to the icon.
                viewHolder.srIconList[i].setClickable(false);
                viewHolder.srIconList[i].setFocusable(false);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TicketAreaViewHolderItem) convertView.getTag();
        }

        RelativeLayout relativeLayout = viewHolder.relativeLayout;

        // When a positive item height is known, each row gets full width and a fixed height in
        // pixels taken from TicketFacade.
        if (TicketFacade.getInstance().getListViewItemHeight() > 0.0) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) TicketFacade.getInstance()
                    .getReviewListViewItemHeight());
            relativeLayout.setLayoutParams(params); // height passed in pixel unit
        }
        
        relativeLayout.setOnTouchListener(CommonUtils.getInstance().getBasicOnTouchListener());
        
        ImageView[] srIconList = viewHolder.srIconList;
        // All icon slots are emptied and hidden first, so a recycled row never shows icons of
        // another ticket.
        for (int i = 0; i < srIconList.length; i++) {
            ImageView imageView = srIconList[i];
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        }
        
        int numOfSRIcon = (ticketDAO.getSpecialRequestList() != null) ? ticketDAO.getSpecialRequestList().size() : 0; 
        int sriconIndex = numOfSRIcon;
        while (sriconIndex < specialRequestIconResourceList.length) {
            ImageView imageView = srIconList[sriconIndex];
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
            sriconIndex++;
        }
        if (ticketDAO.getSpecialRequestList() != null) {
            // One async task per special request fills the matching slot; requests past the
            // twelfth slot are not loaded.
            for (int i = 0; i < ticketDAO.getSpecialRequestList().size() && i < specialRequestIconResourceList.length; i++) {
                ImageView imageView = srIconList[i];
                WebServiceWorkflowHelper.getInstance(context).getUpdateSpecialRequestIconAsyncTask(ticketDAO.getSpecialRequestList().get(i)).execute(imageView);
            }
        }

        TextView title = viewHolder.title;
        TextView titleSeparator = viewHolder.titleSeparator;
        TextView subtitle = viewHolder.subtitle;
        TextView ticketCreateDatetime = viewHolder.ticketCreateDatetime;
        TextView ticketStatus = viewHolder.ticketStatus;
        TextView memberId = viewHolder.memberId;
        
        ticketListHelper.enableTicketArea(relativeLayout);

        // Uncalled tickets take queue colors indexed by the numeric ticket prefix, e.g. prefix "2"
        // picks entry 2 of the background and font lists; a prefix that is not a number, or is
        // outside those lists, throws.
        if (!ticketDAO.getTicketCalled()) {
            int colorindex = Integer.parseInt(ticketDAO.getTicketPrefix());
            relativeLayout.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupBG().get(colorindex)));
            title.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(colorindex)));
            titleSeparator.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(colorindex)));
            subtitle.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(colorindex)));
            ticketCreateDatetime.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(colorindex)));
            ticketStatus.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(colorindex)));
            memberId.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getQueueGroupFont().get(colorindex)));
        } else {
            // Called tickets all use the single called-item background and font colors.
            relativeLayout.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledBG()));
            title.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
            titleSeparator.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
            subtitle.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
            ticketCreateDatetime.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
            ticketStatus.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
            memberId.setTextColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getMenuItemCalledFont()));
        }
        
        String ticketTitle = CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticketDAO.getTicketPrefix())
                            + ticketDAO.getTicketCallNumber();
        // Title is the display prefix mapped from the ticket's group followed by its call number.
        title.setText(CommonUtils.getInstance().getDisplayPanelGroupPrefixFromTicketGroup(ticketDAO.getTicketPrefix())
                + ticketDAO.getTicketCallNumber());
        // Shows the party size followed by the localized people word.
        subtitle.setText(ticketDAO.getNumberOfPeople() + this.context.getResources().getString(R.string.people));
        ticketCreateDatetime.setText("" + ticketDAO.getTicketCreateDateTime());

        // The member id line is hidden for a missing or empty id, so it takes no space.
        if (ticketDAO.getMemberId() == null || ticketDAO.getMemberId().equals("")) {
            memberId.setVisibility(View.GONE);
        } else {
            memberId.setVisibility(View.VISIBLE);
            memberId.setText(ticketDAO.getMemberId());
        }
        
        // Puts the status description and the seated time on two lines.
        ticketStatus.setText(ticketDAO.getReviewTicketStatusDescription() + "\n" + ticketDAO.getSeatedDateTime());
        ticketCreateDatetime.setText("" + ticketDAO.getTicketCreateDateTime());
        
        // The ticket-action listener is created fresh on each bind, so its one-shot flag and
        // timestamps start new for the ticket now shown.
        relativeLayout.setOnTouchListener(getOnTouchTicketAreaListener(ticketDAO, viewHolder, parent));
        
        return convertView;
    }

    private float getTitleTextSize(String ticketTitle) {
        if (ticketTitle.length() < 4) {
            return 33.0f;
        } else if (ticketTitle.length() < 5) {
            return 30.0f;
        } else {
            return 22.0f; 
        }
    }
    
    @Override
    public long getItemId(int position) {
        // Ids are positions within the current page, so the first row of every page gets id 0.
        return position;
    }
    

}
