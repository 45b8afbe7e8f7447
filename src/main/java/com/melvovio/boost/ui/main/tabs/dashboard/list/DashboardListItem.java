/*
 * Plain data for one dashboard row; the adapter passes headerName to setText as a string resource
 * id.
 */
package com.melvovio.boost.ui.main.tabs.dashboard.list;

public class DashboardListItem {
    public long id;
    public boolean isVisibleSlot;
    public String slot;
    public String name;
    public String date;
    public boolean isDeputy;
    public String acts;
    public int headerId;
    public int headerName;
}
