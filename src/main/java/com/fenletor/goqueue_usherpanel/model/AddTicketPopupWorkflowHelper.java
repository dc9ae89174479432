/*
 * Wires the add-ticket popup's keypad. Digit buttons build a party size of at most two digits and
 * reset clears it. Submit or close either dismisses an empty popup or disables the keypad and
 * sends a queue request through the current printing strategy. The special-request choice is reset
 * on construction and its list is shown in the popup, and a static callback dismisses the popup
 * when the remote call succeeds.
 */
package com.fenletor.goqueue_usherpanel.model;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fenletor.goqueue_usherpanel.MainActivity;
import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.helper.CommonUtils;
import com.fenletor.goqueue_usherpanel.printingstrategy.PrintingStrategyGlobalState;
import com.fenletor.goqueue_usherpanel.webservice.WebserviceState;

public class AddTicketPopupWorkflowHelper {
    PopupWindow popUp = null;
    private MainActivity context;
    private ConfigManager configManager;

    /**
     * Order matters: a digit button's index here is the digit it types, so b0..b9 must stay at
     * positions 0..9, with breset at 10 and bsubmit at 11.
     */
    static int[] buttonList = {
            R.id.b0,
            R.id.b1,
            R.id.b2,
            R.id.b3,
            R.id.b4,
            R.id.b5,
            R.id.b6,
            R.id.b7,
            R.id.b8,
            R.id.b9,
            R.id.breset,
            R.id.bsubmit
    } ;

    public AddTicketPopupWorkflowHelper(MainActivity context, PopupWindow popUp_) {
        this.context = context;
        this.configManager = ConfigManager.getInstance(context);

        this.popUp = popUp_;
        // Resets the shared special-request choice before init() builds the list adapter.
        SpecialRequestFacade.getInstance(configManager).resetSpecialRequestChoiceUnselected();
        init();
    }

    /**
     * Linear search that returns the index of resourceId in buttonList, or -1 when absent, as for
     * the close button.
     */
    public int getButtonPosition(int resourceId){
        for (int i=0; i< buttonList.length; i++){
            if(buttonList[i] == resourceId){
                return i;
            }
        }
        return -1;
    }

    View.OnClickListener getOnClickAddTicketDigitButton(final Button b){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText popupPartyNumberTextBox = (EditText)popUp.getContentView().findViewById(R.id.numberOfPeopleField);
                if(b.getId() == R.id.breset){
                    popupPartyNumberTextBox.setText("");
                }
                else if (b.getId() == R.id.bsubmit || b.getId() == R.id.closeButton){
                    // An empty field means there is nothing to submit, so the popup closes and the
                    // menu returns to the call selection without sending a request.
                    if(popupPartyNumberTextBox.getText().toString()==null || popupPartyNumberTextBox.getText().toString().length() <=0) {
                        if(popUp!=null) {
                            popUp.dismiss();
                        }
                        context.resetMenuItemToCallButtonSelected();
                        return;
                    } else{
                        // Disables every keypad button, submit included, while the request is in
                        // flight; it is posted to the UI thread because it changes views.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                disableWholePopupWindow();
                            }
                        });
                        WebserviceState.getInstance().setCancelNext_0_to_1_case(true);

                        QueueRequestDAO queueRequestDAO = new QueueRequestDAO(context);
                        queueRequestDAO.setRequestFromWhichUI(QueueRequestDAO.FROM_POPUP_ADD_PANEL);
                        queueRequestDAO.setId(configManager.getShopId());
                        queueRequestDAO.setShopCode(configManager.getShopCode());
                        // The party size is sent as the raw text, and the same text selects the
                        // ticket column from ConfigManager.
                        queueRequestDAO.setPpl(popupPartyNumberTextBox.getText().toString());
                        queueRequestDAO.setTel("");
                        queueRequestDAO.setTicket_column(configManager.getTicketColumn(popupPartyNumberTextBox.getText().toString()));
                        if("ph".matches("baab")){
                            if(b.getId() == R.id.bsubmit){
                                queueRequestDAO.setCategory("normal");
                            }else{
                                queueRequestDAO.setCategory("bbq");
                            }
                        }
                        queueRequestDAO.setSpecialRequestString(SpecialRequestFacade.getInstance(configManager).getCurrentSpecialRequestChoiceAsString());
                        // Lets the remote-service path dismiss this popup on success.
                        queueRequestDAO.setPopupCallbackAfterRemoteService(new AddTicketPopupCallbackAfterRemoteService(AddTicketPopupWorkflowHelper.this));
                        PrintingStrategyGlobalState.getCurrentPrintingReceiptStrategyImpl(context).printTicket(queueRequestDAO);
                    }

                } else {
                    // With two digits already shown, the next digit starts a fresh number: "12"
                    // then 3 gives "3", which caps the size at two digits.
                    if(popupPartyNumberTextBox.getText().toString()!=null && popupPartyNumberTextBox.getText().toString().length()>=2){
                        popupPartyNumberTextBox.setText("");
                    }
                    if(popupPartyNumberTextBox.getText().toString()==null || popupPartyNumberTextBox.getText().toString().length()==0) {
                        // no leading zero
                        if (getButtonPosition(b.getId()) == 0) {
                            return;
                        }
                    }
                    // Appends the button's buttonList index as the digit, e.g. b7 at index 7 turns
                    // "1" into "17".
                    popupPartyNumberTextBox.setText(popupPartyNumberTextBox.getText().toString() + getButtonPosition(b.getId() ));
                }
            }
        };
    }

    /**
     * Half transparency marks all twelve listed buttons as disabled; the close button is not in
     * buttonList and stays active.
     */
    public void disableWholePopupWindow(){
        for(int i=0; i<buttonList.length;i++){
            Button b = (Button)popUp.getContentView().findViewById(buttonList[i]);
            b.setAlpha(0.5f);
            b.setEnabled(false);
        }
    }

    public void enableWholePopupWindow(){
        for(int i=0; i<buttonList.length;i++){
            Button b = (Button)popUp.getContentView().findViewById(buttonList[i]);
            b.setEnabled(true);
            b.setAlpha(1f);
        }
    }

    /**
     * The popup content must already contain every listed button id plus closeButton and
     * special_request_list, otherwise findViewById returns null and the calls throw. Each button
     * gets the server-provided background colour, and Color.parseColor throws if that string is
     * not a valid colour.
     */
    public void init(){
        Button closeButton = (Button)popUp.getContentView().findViewById(R.id.closeButton);
        closeButton.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getBackground()));
        closeButton.setOnTouchListener(CommonUtils.getInstance(context).getBasicOnTouchListener());
        closeButton.setOnClickListener(getOnClickAddTicketDigitButton(closeButton));
        for(int i=0; i<buttonList.length;i++){
            Button button = (Button)popUp.getContentView().findViewById(buttonList[i]);
            button.setBackgroundColor(Color.parseColor(WebserviceState.getInstance().getGlobalAppsCustomizationResponse().getBackground()));
            button.setOnClickListener(getOnClickAddTicketDigitButton(button));
            button.setOnTouchListener(CommonUtils.getInstance(context).getBasicOnTouchListener());
        }
        ListView listView = (ListView)popUp.getContentView().findViewById(R.id.special_request_list);
        listView.setAdapter(new SpecialRequestListAdapter(context, null));
    }
    public static class AddTicketPopupCallbackAfterRemoteService implements IPopupCallbackAfterRemoteService{
        AddTicketPopupWorkflowHelper me = null;
        public AddTicketPopupCallbackAfterRemoteService(AddTicketPopupWorkflowHelper me){
            this.me = me;
        }
        @Override
        public void onSuccess() {
            // These checks cover a callback built without a helper, or a helper whose popup is
            // null.
            if(me!=null){
                if(me.popUp!=null){
                    me.popUp.dismiss();
                }
            }
        }

        @Override
        public void onFail() {

        }
    }
}
