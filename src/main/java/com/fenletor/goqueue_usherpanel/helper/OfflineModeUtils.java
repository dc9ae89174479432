/*
 * Renders the current ticket lists as one HTML table page and writes it into the local offline
 * directory, where a WebView can load it through getWebViewURL. saveTicketPanelContentToFile is
 * the entry point: it creates the directory, then, if some group has at least one ticket, builds a
 * row-by-column string grid with getAllTicketsAsHtmlArray, turns the grid into markup with
 * getAllTicketsAsHtmlString and writes it with writeStringToFile. The single shared instance keeps
 * the Context from the latest getInstance call and uses it for the config lookup and the layout
 * resource. A volatile flag makes a save that starts while another is running return at once.
 */
package com.fenletor.goqueue_usherpanel.helper;

import android.content.Context;
import android.util.Log;

import com.fenletor.goqueue_usherpanel.R;
import com.fenletor.goqueue_usherpanel.model.ConfigManager;
import com.fenletor.goqueue_usherpanel.model.TableResponseDAO;
import com.fenletor.goqueue_usherpanel.model.TicketDAO;
import com.fenletor.goqueue_usherpanel.model.TicketFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.List;

public class OfflineModeUtils {
    /**
     * Each group takes six adjacent cells, five data cells and one blank spacer, so group g starts
     * at column g * 6; group 2, for example, fills columns 12 to 17.
     */
    private static final int NUM_OF_COLUMN_PER_GROUP = 6;
    static String TAG = "OfflineModeUtils :: ";
    /**
     * The leading separator lets getOfflineModeFileLocalPath append this directly to the directory
     * path.
     */
    public static final String OFFLINE_MODE_FILE = File.separator + "queueinfo.html";
    private static OfflineModeUtils instance = null;
    private Context context;
    private volatile boolean isSaving = false;

    /**
     * The instance is created on the first call, and every call replaces its context with the one
     * passed in.
     */
    public static synchronized OfflineModeUtils getInstance(Context context) {
        if (instance == null)
            instance = new OfflineModeUtils();

        instance.context = context;

        return instance;
    }

    public String getWebViewURL() {
        Log.d(TAG, "file://" + getOfflineModeFileLocalPath());
        return "file://" + getOfflineModeFileLocalPath();
    }

    public void saveTicketPanelContentToFile(List<TableResponseDAO> ticketList) {

        // A save skipped here is not retried, so its ticket lists are never written.
        if (isSaving) {
            Log.d(TAG, "LAST Saving still in-progress : cannot start save now...");
            return;
        }

        try {
            isSaving = true;

            File offlineDir = new File(ConfigManager.LOCAL_OFFLINE_DIR);

            // mkdir creates only the last path level, so the parent directories must already
            // exist.
            if (!offlineDir.exists())
                offlineDir.mkdir();

            // With no tickets in any group nothing is written, and the previous file stays as it
            // was.
            if (getMaxRowCountFromTicketList(ticketList) > 0) {

                // create html table content
                String htmlContent = getAllTicketsAsHtmlString(ticketList);

                writeStringToFile(htmlContent);
            }

        } catch (Exception e) {
            // Any failure while building or writing is only logged; the finally block clears the
            // flag so the next save can run.
            Log.d(TAG, e.toString());
        } finally {
            isSaving = false;
        }
    }

    public String getOfflineModeFileLocalPath() {
        return ConfigManager.LOCAL_OFFLINE_DIR + OFFLINE_MODE_FILE;
    }

    /**
     * The grid starts with null cells, and appending a null String to a StringBuffer writes
     * "null", so every cell is blanked first and cells without a ticket render empty.
     */
    public void initStringArray(String[][] allTicketsHtmlArray) {
        for (int row = 0; row < allTicketsHtmlArray.length; row++) {
            for (int col = 0; col < allTicketsHtmlArray[row].length; col++) {
                allTicketsHtmlArray[row][col] = "";
            }
        }
    }

    /**
     * Writes one group's tickets into rows 0 to size-1 of that group's six columns; with
     * group_column 1 and three tickets, rows 0 to 2 of columns 6 to 11 are filled. The grid needs
     * at least as many rows as the list, which holds because its height is the longest list.
     */
    public void putTicketGroupToStringColumn(int group_column, List<TicketDAO> ticketList, String[][] allTicketsAsHtmlArray) {
        if (ticketList != null) {
            for (int i = 0; i < ticketList.size(); i++) {
                int base_idx = group_column * NUM_OF_COLUMN_PER_GROUP;        // 5 data columns and 1 empty column per group

                Log.d(TAG, "row : " + i + " , group_column : " + group_column + " , base_idx : " + base_idx + " , call num : " + ticketList.get(i).getTicketCallNumber());

                // The first cell joins the header label of the ticket's own prefix group with its
                // call number.
                allTicketsAsHtmlArray[i][base_idx] = TicketFacade.getInstance().getTicketGroupByPrefixId(ticketList.get(i).getTicketPrefix()).getTicketPrefixHeaderLabel() + ticketList.get(i).getTicketCallNumber();
                allTicketsAsHtmlArray[i][base_idx + 1] = ticketList.get(i).getNumberOfPeople();
                allTicketsAsHtmlArray[i][base_idx + 2] = ticketList.get(i).getTicketCalled() == true ? "Yes" : "";
                allTicketsAsHtmlArray[i][base_idx + 3] = ticketList.get(i).getTicketCreateDateTime();
                allTicketsAsHtmlArray[i][base_idx + 4] = ticketList.get(i).getSpecialRequestString();
                allTicketsAsHtmlArray[i][base_idx + 5] = "";

            }
        }
    }

    /**
     * Returns the length of the longest ticket list; a null outer list, null entries and null
     * inner lists all count as zero.
     */
    public int getMaxRowCountFromTicketList(List<TableResponseDAO> ticketList) {
        int maxRow = 0;
        if (ticketList != null) {

            for (int i = 0; i < ticketList.size(); i++) {

                if (ticketList.get(i) != null && ticketList.get(i).getTicketList() != null) {

                    if (ticketList.get(i).getTicketList().size() > maxRow)
                        maxRow = ticketList.get(i).getTicketList().size();
                }
            }

        }

        return maxRow;
    }

    public String[][] getAllTicketsAsHtmlArray(List<TableResponseDAO> ticketList) {
        // When the phLayout boolean resource is true, two fewer groups are laid out: five
        // configured groups give three groups, or 18 columns.
        int numberOfTableGroup = ConfigManager.getInstance(context).getTicketGroupList().size();
        if (context.getResources().getBoolean(R.bool.phLayout))
            numberOfTableGroup -= 2;

        // Rows equal the longest ticket list and columns equal six per laid-out group.
        int[] dim = {getMaxRowCountFromTicketList(ticketList), numberOfTableGroup * NUM_OF_COLUMN_PER_GROUP};

        String allTicketsAsHtmlArray[][];

        allTicketsAsHtmlArray = (String[][]) Array.newInstance(String.class, dim);

        Log.d(TAG, "col size : " + (ConfigManager.getInstance(context).getTicketGroupList().size() + 1) * NUM_OF_COLUMN_PER_GROUP);
        Log.d(TAG, "row size : " + getMaxRowCountFromTicketList(ticketList));

        initStringArray(allTicketsAsHtmlArray);

        // Group i reads ticketList.get(i), so the list must hold at least numberOfTableGroup
        // entries, in group order.
        for (int i = 0; i < numberOfTableGroup; i++) {
            putTicketGroupToStringColumn(i, ticketList.get(i).getTicketList(), allTicketsAsHtmlArray);
        }

        return allTicketsAsHtmlArray;
    }

    public String getAllTicketsAsHtmlString(List<TableResponseDAO> ticketList) {
        String allTicketsHtmlArray[][] = getAllTicketsAsHtmlArray(ticketList);
        // This equals the grid's row count, since both come from the same longest list.
        int MAX_ROWS = getMaxRowCountFromTicketList(ticketList);

        StringBuffer sb = new StringBuffer();

        sb.append("<html>");
        sb.append("<head>");
        sb.append("<meta charset='UTF-8' name = 'viewport' content = 'user-scalable = no'>");
        sb.append("<style>");
        sb.append("body{text-align: center; vertical-align:middle;} .t{border-collapse:collapse;} .t tr td{text-align:center;width:50px;border: 1px solid black;}");
        sb.append("</style>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append("<table class='t'>");

        // The legend cell spans 18 columns, the width of three groups.
        sb.append("<tr><td colspan='18'>0-有BB車,1-要BB椅,2-要BB餐具,3-有輪椅,4-可以分枱,5-要卡位,6-要窗口位,7-儲存蛋糕,8-要較安靜位置,9-坐較入位置,10-坐較出的位置</td></tr>");
        // Taking the width from row 0 needs at least one row, which saveTicketPanelContentToFile
        // ensures by calling only when the longest list is non-empty.
        sb.append("<tr>");

        // One header block of six cells per group in the array, as the data rows. The label is
        // looked up with the index as the prefix id ("0", "1", ...).
        for (int i = 0; i < allTicketsHtmlArray[0].length / NUM_OF_COLUMN_PER_GROUP; i++) {

            sb.append("<td>");
            sb.append(TicketFacade.getInstance().getTicketGroupByPrefixId("" + i).getTicketPrefixHeaderLabel());
            sb.append("</td>");
            sb.append("<td>");
            sb.append("Pax");
            sb.append("</td>");

            sb.append("<td>");
            sb.append("Called");
            sb.append("</td>");

            sb.append("<td>");
            sb.append("Time");
            sb.append("</td>");

            sb.append("<td>");
            sb.append("SR");
            sb.append("</td>");

            // The blank sixth header cell lines up with each group's spacer column.
            sb.append("<td>");
            sb.append(" ");
            sb.append("</td>");

        }

        sb.append("</tr>");

        for (int i = 0; i < MAX_ROWS; i++) {
            sb.append("<tr>");

            for (int j = 0; j < allTicketsHtmlArray[i].length; j++) {
                sb.append("<td>");
                sb.append(allTicketsHtmlArray[i][j]);
                sb.append("</td>");
            }

            sb.append("</tr>");
        }

        sb.append("</table>");
        sb.append("</body>");
        sb.append("</html>");

        Log.d("HTML", sb.toString());

        return sb.toString();
    }

    /**
     * A null string is logged and skipped; anything else replaces the file's content.
     */
    public void writeStringToFile(String htmlString) {
        if (htmlString == null) {
            Log.d(TAG, "empty string cannot write to file...");
            return;
        }
        FileOutputStream fos = null;
        try {
            Log.d(TAG, "save file...1");

            File file = new File(ConfigManager.LOCAL_OFFLINE_DIR, OFFLINE_MODE_FILE);
            Log.d(TAG, "save file...2");
            // FileOutputStream truncates an existing file, so only the latest page remains.
            fos = new FileOutputStream(file);

            Log.d(TAG, "save file...3");
            // getBytes() uses the platform default charset, UTF-8 on Android, which matches the
            // charset the page declares.
            fos.write(htmlString.getBytes());
            Log.d(TAG, "save file...4");
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        } finally {
            // Closing in finally releases the stream even when the write threw.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
