/*
 * Builds waitlist seating reports as lists of PageInfo rows, one per server, table or resource
 * group, with a "Total" summary row placed at index 0. buildReport picks its query by
 * resourceType. Servers are read one at a time and each is measured by computeServerStats, while
 * tables and groups come from a single aggregating SQL query whose rows are read by column
 * position. PageInfo fields serve as report columns: nextToken holds the name, prevToken the
 * notes, totalItems the groups, itemsOnPage the people, selectedIndex the seniors, pageSize the
 * kids, startIndex the average party size and endIndex the average minutes.
 */
package app.waitlist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velmerex.list.NoshList.util.NoshUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ResourceStatsReader {

	/**
	 * Kept only for looking up the translated label of the catch-all group in buildReport.
	 */
	private Context context;
	private SQLiteDatabase database;

	public ResourceStatsReader(Context context) {
		this.context = context;
		// The database handle is fetched once here and reused by every query this instance runs.
		database = NoshListDatabaseHelper.getDatabase(context);
	}
	
	/**
	 * Orders by totalItems (party count), larger first. Ties return 0, and because
	 * Collections.sort is stable, tied rows keep the order the query produced. The raw compare
	 * casts both arguments, so a list element that is not a PageInfo throws ClassCastException.
	 */
	public Comparator groupCountDesc = new Comparator() {
        public int compareItems(PageInfo obj1, PageInfo obj2) {
        	if(obj1.getTotalItems() == obj2.getTotalItems()) {
        		return 0;
        	} else if(obj1.getTotalItems() > obj2.getTotalItems()) {
        		return -1;
        	} else {
        		return 1;
        	}
        }
        public int compare(Object o1, Object o2) {
             return compareItems((PageInfo) o1, (PageInfo) o2);
        }
    };
	
	/**
	 * Mirror of groupCountDesc: smaller totalItems first.
	 */
	public Comparator groupCountAsc = new Comparator() {
        public int compareItems(PageInfo obj1, PageInfo obj2) {
        	if(obj1.getTotalItems() == obj2.getTotalItems()) {
        		return 0;
        	} else if(obj1.getTotalItems() > obj2.getTotalItems()) {
        		return 1;
        	} else {
        		return -1;
        	}
        }
        public int compare(Object o1, Object o2) {
             return compareItems((PageInfo) o1, (PageInfo) o2);
        }
    };
    
    /**
     * Orders by itemsOnPage (people count), larger first.
     */
    public Comparator peopleCountDesc = new Comparator() {
        public int compareItems(PageInfo obj1, PageInfo obj2) {
        	if(obj1.getItemsOnPage() == obj2.getItemsOnPage()) {
        		return 0;
        	} else if(obj1.getItemsOnPage() > obj2.getItemsOnPage()) {
        		return -1;
        	} else {
        		return 1;
        	}
        }
        public int compare(Object o1, Object o2) {
             return compareItems((PageInfo) o1, (PageInfo) o2);
        }
    };
    /**
     * Smaller itemsOnPage first.
     */
    public Comparator peopleCountAsc = new Comparator() {
        public int compareItems(PageInfo obj1, PageInfo obj2) {
        	if(obj1.getItemsOnPage() == obj2.getItemsOnPage()) {
        		return 0;
        	} else if(obj1.getItemsOnPage() > obj2.getItemsOnPage()) {
        		return 1;
        	} else {
        		return -1;
        	}
        }
        public int compare(Object o1, Object o2) {
             return compareItems((PageInfo) o1, (PageInfo) o2);
        }
    };
    
    /**
     * startIndex carries the average party size in report rows, so this puts larger averages
     * first.
     */
    public Comparator avgSizeDesc = new Comparator() {
        public int compareItems(PageInfo obj1, PageInfo obj2) {
        	if(obj1.getStartIndex() == obj2.getStartIndex()) {
        		return 0;
        	} else if(obj1.getStartIndex() > obj2.getStartIndex()) {
        		return -1;
        	} else {
        		return 1;
        	}
        }
        public int compare(Object o1, Object o2) {
             return compareItems((PageInfo) o1, (PageInfo) o2);
        }
    };
    /**
     * Smaller average party size (startIndex) first.
     */
    public Comparator avgSizeAsc = new Comparator() {
        public int compareItems(PageInfo obj1, PageInfo obj2) {
        	if(obj1.getStartIndex() == obj2.getStartIndex()) {
        		return 0;
        	} else if(obj1.getStartIndex() > obj2.getStartIndex()) {
        		return 1;
        	} else {
        		return -1;
        	}
        }
        public int compare(Object o1, Object o2) {
             return compareItems((PageInfo) o1, (PageInfo) o2);
        }
    };
    
    /**
     * endIndex carries the average time in minutes; longer times come first.
     */
    public Comparator avgTimeDesc = new Comparator() {
        public int compareItems(PageInfo obj1, PageInfo obj2) {
        	if(obj1.getEndIndex() == obj2.getEndIndex()) {
        		return 0;
        	} else if(obj1.getEndIndex() > obj2.getEndIndex()) {
        		return -1;
        	} else {
        		return 1;
        	}
        }
        public int compare(Object o1, Object o2) {
             return compareItems((PageInfo) o1, (PageInfo) o2);
        }
    };
    /**
     * Shorter average time (endIndex) first.
     */
    public Comparator avgTimeAsc = new Comparator() {
        public int compareItems(PageInfo obj1, PageInfo obj2) {
        	if(obj1.getEndIndex() == obj2.getEndIndex()) {
        		return 0;
        	} else if(obj1.getEndIndex() > obj2.getEndIndex()) {
        		return 1;
        	} else {
        		return -1;
        	}
        }
        public int compare(Object o1, Object o2) {
             return compareItems((PageInfo) o1, (PageInfo) o2);
        }
    };
    
    /**
     * startTime and lastSyncTime are epoch milliseconds bounding SEATEDDATE; a zero startTime
     * switches the table and group queries to parties seated right now. whereClause is raw SQL
     * appended after derived table t1, so it can filter or order those rows. saveLayoutId is bound
     * to every ? in the group queries. sortby and sortType are dereferenced in the servers branch,
     * so they must be non-null there.
     */
    public ArrayList buildReport(String resourceType, String whereClause, long startTime, long lastSyncTime,String saveLayoutId, String sortby, String sortType){
    	ArrayList<PageInfo> resourceStats = new ArrayList<PageInfo>();
    	String sql = "";
    	String[] sqlArgs = null;
    	
    	if(resourceType.equalsIgnoreCase("servers")){
    		// Server-wise report: stats per server, with a total row placed first
    		int totalGroups = 0, totalPeoples = 0, totalWaitTime = 0, totalSeated = 0, totalWaitMinutes = 0, totalItems = 0;
    		
    		// Only the name sort is done in SQL; other sort keys are applied in Java after the
    		// stats are built. The CASE sorts names not starting with a digit as lowercase text
    		// and the rest as integers. SQLite places integers before text, so ascending gives
    		// "2", "10", then "bar". Any sortType other than DESC sorts ascending.
    		String orderBy = "";
        	
        	if(sortby.isEmpty() || sortby.equalsIgnoreCase("name")) {
        		orderBy += " order by CASE WHEN NAME GLOB '[^0-9]*' THEN LOWER(NAME) ELSE cast(NAME AS INTEGER) END " + (sortType.trim().equalsIgnoreCase("DESC") ? "DESC" : "ASC") ;
        	} 
        	
        	// Deleted servers are skipped; every remaining server gets a stats lookup even if it
        	// had no activity.
        	String serverSql = "select S_PK,NAME from RESOURCESERVER WHERE DELETED=0" + " " + orderBy;
        	
    		Cursor cursor = database.rawQuery(serverSql,null);
    		
    		while(cursor.moveToNext()) {
    			// Each server runs three more queries in computeServerStats. The running totals
    			// add up the per-server slots, so totalWaitTime actually sums kids (pageSize) and
    			// totalSeated sums seniors.
    			PageInfo pageInfo = computeServerStats(cursor.getInt(0) , cursor.getString(1), startTime, lastSyncTime);	
    			totalGroups+= pageInfo.getTotalItems();
    			totalPeoples+= pageInfo.getItemsOnPage();
    			totalWaitTime+= pageInfo.getPageSize();
    			
    			totalSeated += pageInfo.getSelectedIndex();
    			// endIndex is the server's average minutes per party; summing these lets the total
    			// row average them across active servers below.
    			totalWaitMinutes += pageInfo.getEndIndex();
    			
    			// Counts servers with at least one party, which is the divisor for the averaged
    			// time.
    			if(pageInfo.getTotalItems() > 0)
    				totalItems++;
        		
        		// With a date range every server is listed; otherwise only servers with activity
    			if(startTime > 0 && lastSyncTime > 0)
    				resourceStats.add(pageInfo);
    			else if(pageInfo.getTotalItems() > 0 || pageInfo.getItemsOnPage() > 0 || pageInfo.getStartIndex() > 0 || pageInfo.getEndIndex() > 0)
	    			resourceStats.add(pageInfo);
    		}
    	
    		cursor.close();
        
    		// Sorting happens before the total row is inserted, so the total stays first in any
    		// order. An unrecognised sortby keeps the SQL order.
    		if(sortby.equalsIgnoreCase("totalgroups")) {
            	if(sortType.equalsIgnoreCase("ASC"))
            		Collections.sort(resourceStats, this.groupCountAsc);
            	else
            		Collections.sort(resourceStats, this.groupCountDesc);
            } else if(sortby.equalsIgnoreCase("totalpeoples")) {
            	if(sortType.equalsIgnoreCase("ASC"))
            		Collections.sort(resourceStats, this.peopleCountAsc);
            	else
            		Collections.sort(resourceStats, this.peopleCountDesc);
            } else if(sortby.equalsIgnoreCase("avgsizes")) {
            	if(sortType.equalsIgnoreCase("ASC"))
            		Collections.sort(resourceStats, this.avgSizeAsc);
            	else
            		Collections.sort(resourceStats, this.avgSizeDesc);
            } else if(sortby.equalsIgnoreCase("avgtime")) {
            	if(sortType.equalsIgnoreCase("ASC"))
            		Collections.sort(resourceStats, this.avgTimeAsc);
            	else
            		Collections.sort(resourceStats, this.avgTimeDesc);
            }
        
    		
    		PageInfo fullSummary = new PageInfo();
    		
    		// The total's average time is an unweighted mean over active servers: servers
    		// averaging 10 and 20 minutes give 15, however many parties each served.
    		if(totalItems > 0)
    			fullSummary.setEndIndex(totalWaitMinutes / totalItems);
    		else
    			fullSummary.setEndIndex(0);
    		// Average party size is recomputed from the summed counts rather than by averaging
    		// each server's average, e.g. 50 people in 12 parties gives 4 by integer division.
    		if(totalGroups > 0)
    			fullSummary.setStartIndex(totalPeoples / totalGroups);
    		else
    			fullSummary.setStartIndex(0);
    			
    		fullSummary.setItemsOnPage(totalPeoples);
    		fullSummary.setSelectedIndex(totalSeated);
    		fullSummary.setPageSize(totalWaitTime);
    		fullSummary.setTotalItems(totalGroups);
    		
    	
    		// Unlike the table and group path, this branch always adds the total row, so the list
    		// it returns is never empty.
    		resourceStats.add(0,fullSummary);
    		fullSummary.setNextToken("Total");
    		
    		
    		
    		return resourceStats;
    	} else if(resourceType.equalsIgnoreCase("tables")) {
			// One row per enabled resource, counting distinct parties seated in the range, plus an
			// 'Unassigned' row for seated parties with no resource link. avgtime divides summed
			// utilisation time only by parties whose RESOURCEUTILIZATIONTIME is positive. Without
			// a start time, the else query lists resources currently taken instead, with
			// totalgroups fixed at 1. Its times are minutes since SEATEDDATE, which is divided by
			// 1000 to match strftime seconds.
			if(startTime > 0){
			    sql = "Select * from "
			    		+ " (SELECT r.R_PK, r.NAME as resname, '', '', count(distinct p.P_PK) as totalgroups, SUM(p.size) as totalpeoples, SUM(p.DEMOOLD) AS Seniors,  SUM(p.DEMOCHILD) AS Kids, "
			    		+ "CASE WHEN SUM(p.size) > 0 and count(distinct p.P_PK) > 0 THEN  (SUM(p.size) / count(distinct p.P_PK)) ELSE 0 END AS avgsizes,  "
			    		+ "CASE WHEN count(distinct p.P_PK) > 0 THEN (SUM(RESOURCEUTILIZATIONTIME) / ( "
			    		+ "Select count(distinct p.P_PK) from PARTYRESOURCEINFO pr left join PARTY p ON pr.P_FK = p.P_PK and p.SEATEDDATE >= " + startTime + " AND p.SEATEDDATE < " + lastSyncTime + " AND p.STATUS = 'seated' AND RESOURCEUTILIZATIONTIME > 0 "
			    		+ "where pr.R_FK =  r.R_PK ) ) ELSE 0 END AS avgtime,SUM(RESOURCEUTILIZATIONTIME) as fulltime "
			    		+ " from RESOURCE r "
			    		+ " left join PARTYRESOURCEINFO pr ON r.R_PK = pr.R_FK and r.ENABLED = 1 "
			    		+ " left join PARTY p on p.P_PK = pr.P_FK and p.STATUS = 'seated' AND p.SEATEDDATE >= " + startTime + "  AND p.SEATEDDATE < " + lastSyncTime + " "
			    		+ "WHERE r.ENABLED = 1 group by r.R_PK "
			    		
			    		+ " UNION "
			    		
			    		+ " Select 0 as rpk, 'Unassigned' as resname, '', '', count(distinct p.P_PK) as totalgroups, SUM(p.size) as totalpeoples, SUM(p.DEMOOLD) AS Seniors,  SUM(p.DEMOCHILD) AS Kids, "
			    		+ "CASE WHEN SUM(p.size) > 0 and count(distinct p.P_PK) > 0 THEN  (SUM(p.size) / count(distinct p.P_PK)) ELSE 0 END AS AVGSize, "
			    		+ "0 as avgtime,0 as fulltime "
			    		+ " from PARTY p WHERE  p.STATUS = 'seated' AND p.PARTYRESOURCEINFOID IS NULL AND  "
			    		+ "p.SEATEDDATE >= " + startTime + " AND p.SEATEDDATE < " + lastSyncTime + " )  as t1 " + whereClause;
			}
			else
				sql = "SELECT * FROM (select R_PK, RESOURCE.NAME as resname,'','','1' as totalgroups,SUM(PARTY.SiZE) as totalpeoples,\n"
		    		+ "SUM(PARTY.DEMOOLD) AS Seniors,SUM(PARTY.DEMOCHILD) AS Kids,SUM(PARTY.SiZE) as avgsizes,"
		    		+ "(strftime('%s',CURRENT_TIMESTAMP) - (SEATEDDATE/1000))/60 as avgtime,\n(strftime('%s',CURRENT_TIMESTAMP) - (SEATEDDATE/1000))/60 as fulltime"
		    		+ "\nfrom resource,PARTYRESOURCEINFO,PARTY,RESOURCESTATUSDETAIL \nWHERE R_PK = R_FK AND P_PK = P_FK AND RSD_PK = RSD_FK "
		    		+ "AND ISRESOURCETAKEN = 1 and STATUSVALUE > 0 and PARTY.SEATEDDATE > 0 GROUP BY R_PK) as t1 " + whereClause;    			
    	} else {
			
			// Three unioned parts: one row per resource group in the layout, one for resources in
			// the layout with group 0 (col2 0), and one for seated parties with no resource (col2
			// -1). col2 later decides each row's label. avgtime divides summed utilisation time by
			// totalClearedGrp, the parties with positive utilisation time.
			if(startTime > 0) {
				sql = " Select * from (" 
			  		+ "   Select  col1,resname,rgnotes, col2, SUM(totalGroups) as totalGroups, SUM(totalPeoples) as totalPeoples, SUM(Seniors) AS Seniors,  SUM(Kids) AS Kids, "
			  		+ " SUM(totalPeoples) / SUM(totalGroups) as avgsizes, CASE WHEN SUM(avgfulltime) > 0 THEN SUM(avgfulltime) / totalClearedGrp ELSE 0 END AS avgtime,"
			  		+ "SUM(avgfulltime) as fulltime "
					+ " from  ( "
					+ " select * from  "
					+ " ( "
					+ "  Select distinct '0' as col1, rg.NAME as resname, rg.NOTES as rgnotes, rgl.RG_FK as col2, count(distinct p.P_PK) as totalGroups, "
					+ " SUM(p.size) as totalPeoples,  SUM(p.DEMOOLD) AS Seniors,  SUM(p.DEMOCHILD) AS Kids, "
					+ " CASE WHEN SUM(p.size) > 0 and count(distinct p.P_PK) > 0 THEN  (SUM(p.size) / count(distinct p.P_PK)) ELSE 0 END AS avgsizes, "
					+ " CASE WHEN count(distinct p.P_PK) > 0 THEN (SUM(RESOURCEUTILIZATIONTIME)  ) ELSE 0 END AS avgfulltime , "
					+ " (Select count(distinct p.P_PK) from RESOURCEGROUPLAYOUT rgl left join RESOURCE r on r.R_PK  = rgl.R_FK and r.ENABLED = 1 "
					+ "left join PARTYRESOURCEINFO pr ON r.R_PK = pr.R_FK left join PARTY p on p.P_PK = pr.P_FK and p.STATUS = 'seated' AND "
					+ "p.SEATEDDATE >= " + startTime + " AND p.SEATEDDATE < " + lastSyncTime + " AND RESOURCEUTILIZATIONTIME > 0 "
			  		+ "Where rgl.RL_FK = ? and rgl.RG_FK = rg.RG_PK) AS totalClearedGrp "
					+ "  from RESOURCEGROUP rg "
					+ "  left join RESOURCEGROUPLAYOUT rgl on rgl.RG_FK = rg.RG_PK "
					+ "  left join RESOURCE r ON r.R_PK = rgl.R_FK and r.ENABLED = 1 "
					+ " left join PARTYRESOURCEINFO pr ON r.R_PK = pr.R_FK "
					+ " left join PARTY p on p.P_PK = pr.P_FK and p.STATUS = 'seated' AND  "
					+ "p.SEATEDDATE >= " + startTime + " AND p.SEATEDDATE < " + lastSyncTime + " "
					+ " Where rgl.RL_FK = ? group by rgl.RG_FK , pr.R_FK "
					+ "  ) as t3 "
					+ " ) as t4 "
					
					+ " group by resname "
					
					+ "  UNION "
					
					+ " Select col1,resname,rgnotes, col2, SUM(totalGroups) as totalGroups, SUM(totalPeoples) as totalPeoples, SUM(Seniors) AS Seniors,  SUM(Kids) AS Kids, "
					+ " SUM(totalPeoples) / SUM(totalGroups) as avgsizes, "
					+ " SUM(avgfulltime) / totalClearedGrp AS avgtime, SUM(avgfulltime) as fulltime from  "
					+ "( "
					+ " select * from  "
					+ " ( "
					+ " Select distinct '0' as col1, 'Zaaaaaaa' as resname, '' as rgnotes, 0 as col2, count(distinct p.P_PK) as totalGroups, SUM(p.size) as totalPeoples, "
					+ " SUM(p.DEMOOLD) AS Seniors, SUM(p.DEMOCHILD) AS Kids, "
					+ " CASE WHEN SUM(p.size) > 0 and count(distinct p.P_PK) > 0 THEN  (SUM(p.size) / count(distinct p.P_PK)) ELSE 0 END AS avgsizes, "
					+ " CASE WHEN count(distinct p.P_PK) > 0 THEN  (SUM(RESOURCEUTILIZATIONTIME)) ELSE 0 END AS avgfulltime, "
					+ " (Select count(distinct p.P_PK) from RESOURCEGROUPLAYOUT rgl, "
					+ " PARTYRESOURCEINFO pr, PARTY p, RESOURCE r WHERE rgl.RL_FK = ? AND rgl.RG_FK = '0' "
					+ "AND rgl.R_FK = pr.R_FK AND pr.P_FK = p.P_PK AND p.STATUS = 'seated' AND rgl.R_FK = r.R_PK  "
					+ "AND  p.SEATEDDATE >= " + startTime + " AND p.SEATEDDATE < " + lastSyncTime + "  and RESOURCEUTILIZATIONTIME > 0) as totalClearedGrp "
					+ " FROM RESOURCEGROUPLAYOUT rgl,  "
					+ "PARTYRESOURCEINFO pr, PARTY p, RESOURCE r  WHERE rgl.RL_FK = ? "
					+ "AND rgl.RG_FK = '0' AND  rgl.R_FK = pr.R_FK AND pr.P_FK = p.P_PK AND p.STATUS = 'seated' "
					+ "AND rgl.R_FK = r.R_PK  AND  p.SEATEDDATE >= " + startTime + " AND p.SEATEDDATE <  " + lastSyncTime + " "
					+ " ) as t5 "
					+ " ) as t6 "
					
					+ " group by resname "
		
					+ " UNION "
		
					+ " Select  col1,resname,rgnotes, col2, SUM(totalGroups) as totalGroups, SUM(totalPeoples) as totalPeoples, SUM(Seniors) AS Seniors,  SUM(Kids) AS Kids, "
					+ " SUM(totalPeoples) / SUM(totalGroups) as avgsizes,  SUM(avgtime) AS avgtime, 0 as fulltime  from  "
					+ "( "
					+ " select * from  "
					+ " ( "
					+ " Select distinct '0' as col1, 'Unassigned' as resname, '' as rgnotes, -1 AS col2, count(distinct p.P_PK) as totalgroups, SUM(p.size) as totalpeoples, "
					+ " SUM(p.DEMOOLD) AS Seniors,  SUM(p.DEMOCHILD) AS Kids, "
					+ " CASE WHEN SUM(p.size) > 0 and count(distinct p.P_PK) > 0 THEN  (SUM(p.size) / count(distinct p.P_PK)) ELSE 0 END AS AVGSize, "
					+ "0 as avgtime "
					+ " from PARTY p WHERE  p.STATUS = 'seated' AND p.PARTYRESOURCEINFOID IS NULL AND  "
					+ "p.SEATEDDATE >= " + startTime + " AND p.SEATEDDATE < " + lastSyncTime + " "
					+ " ) as t7 "
					+ " ) as t8 "
					+ " group by resname "
					+ " ) "
					
					+ " as t1  "+ whereClause;
				// Four placeholders, all the layout id: two in the per-group part and two in the
				// group-0 part.
				sqlArgs = new String[] { saveLayoutId, saveLayoutId, saveLayoutId, saveLayoutId };
			} else {
			
				// Current groups: the first letter of each name is upper-cased ('patio' becomes
				// 'Patio'). avgtime is the minutes since seating divided by the group's party
				// count.
				sql = "select * from"
			    		+ " (Select 0 as rpk,  UPPER(SUBSTR(rg.name, 1, 1)) || SUBSTR(rg.name, 2) as resname,rg.NOTES as rgnotes,rgl.RG_FK as col2,count(distinct p.P_PK) as totalGroups,SUM(p.size) as totalPeoples, \n"
			    		+ " SUM(p.DEMOOLD) AS Seniors,  SUM(p.DEMOCHILD) AS Kids, SUM(p.SIZE) / count(distinct p.P_PK) as avgsize,\n"
			    		+ "(strftime('%s',CURRENT_TIMESTAMP) - (SEATEDDATE/1000))/(60*count(distinct p.P_PK)) as avgtime, (strftime('%s',CURRENT_TIMESTAMP) - (SEATEDDATE/1000))/60 as fulltime "
			    		+ "\nfrom RESOURCEGROUP as rg, RESOURCEGROUPLAYOUT as rgl, RESOURCE as r, PARTYRESOURCEINFO as pr , RESOURCESTATUSDETAIL as rsd, PARTY as p"
			    		+ "\nWHERE rgl.RG_FK = rg.RG_PK AND RL_FK= ? AND R_PK=rgl.R_FK AND r.ENABLED = 1 AND ISRESOURCETAKEN = 1 AND r.R_PK = pr.R_FK AND RSD_PK = RSD_FK AND STATUSVALUE > 0 \nAND pr.P_FK = P_PK AND SEATEDDATE > 0 "
			    		+ " group by col2\n" 
			    		+ "UNION\n"
			    		+ "Select 0 as rpk, 'Zaaaaaaa' as resname,'',rgl.RG_FK as col2,count(distinct p.P_PK) as totalGroups,SUM(p.size) as totalPeoples, \n"
			    		+ " SUM(p.DEMOOLD) AS Seniors,  SUM(p.DEMOCHILD) AS Kids, SUM(p.SIZE) / count(distinct p.P_PK) as avgsize,\n"
			    		+ "(strftime('%s',CURRENT_TIMESTAMP) - (SEATEDDATE/1000))/(60*count(distinct p.P_PK)) as avgtime, (strftime('%s',CURRENT_TIMESTAMP) - (SEATEDDATE/1000))/60 as fulltime "
			    		+ "\nfrom RESOURCEGROUPLAYOUT as rgl, RESOURCE as r, PARTYRESOURCEINFO as pr , RESOURCESTATUSDETAIL as rsd, PARTY as p"
			    		+ "\nWHERE rgl.RG_FK = 0 AND RL_FK=? AND R_PK=rgl.R_FK AND r.ENABLED = 1 AND ISRESOURCETAKEN = 1 AND r.R_PK = pr.R_FK AND RSD_PK = RSD_FK AND STATUSVALUE > 0 \nAND pr.P_FK = P_PK AND SEATEDDATE > 0"
							
							+"\n) as a\nGROUP BY resname " + whereClause;
				// Two placeholders, one per union part.
				sqlArgs = new String[] { saveLayoutId, saveLayoutId };
			}
    	}
    	
    	// sqlArgs stays null for the table queries, which bind no parameters.
    	Cursor cursor  = database.rawQuery(sql, sqlArgs);
    	
		// Fetched once before the loop; it replaces the name of group rows whose col2 is 0.
		String other = NoshUtils.getTranslation("industry_other",context);
		
		// When the query returns no rows, no total row is added and an empty list is returned.
		if(cursor.getCount() > 0) {
			PageInfo fullSummary = new PageInfo();
			int totalGroups = 0, totalPeoples = 0, totalWaitTime = 0, totalSeated = 0, totalWaitMinutes = 0, totalItems = 0;
			
			while(cursor.moveToNext()){
		  		PageInfo item = new PageInfo();
		  	
		  		String resname = cursor.getString(1);
		  		
		  		// Table rows keep the name the SQL gave them. For group rows, column 3 (col2)
		  		// decides the label: 0 is the catch-all group, shown as the translated text, and
		  		// -1 means parties with no resource.
		  		if(resourceType.equalsIgnoreCase("tables") || resourceType.equalsIgnoreCase("servers")) {
		  			// Do nothing
		  		} else {
		  			if(cursor.getInt(3) == 0)
			  			resname = other;
			  		else if(cursor.getInt(3) == -1)
			  			resname = "Unassigned";
		  		}
		  		
		  				  		
		  		// Columns are read by position, so every union part must keep this order: 1 name,
		  		// 2 notes, 4 groups, 5 people, 6 seniors, 7 kids, 8 average size, 9 average time,
		  		// 10 full time.
		  		item.setNextToken(resname);
		  		item.setPrevToken(cursor.getString(2));
		  		item.setTotalItems(cursor.getInt(4));
		  		item.setItemsOnPage(cursor.getInt(5));
		  		item.setPageSize(cursor.getInt(7));
		  		item.setSelectedIndex(cursor.getInt(6));
		  		item.setStartIndex(cursor.getInt(8));
		  		item.setEndIndex(cursor.getInt(9));
		  		
		  		// Empty "Unassigned" rows are left out of the list
		  		if(!resname.equalsIgnoreCase("Unassigned") || cursor.getInt(4) > 0 || cursor.getInt(5) > 0) {
		  			resourceStats.add(item);
		  		}
		  		
		  		// Totals include every row, even an Unassigned row left out above; such a row has
		  		// zero groups and people.
		  		totalGroups+= cursor.getInt(4);
		  		totalPeoples+= cursor.getInt(5);
		  		totalWaitTime+= cursor.getInt(7);
		  		
		  		totalSeated += cursor.getInt(6);
		  		totalWaitMinutes += cursor.getInt(10);
		  		
		  		// Recovers how many timed parties a row averaged over: a fulltime of 90 with an
		  		// avgtime of 30 gives 3. The total's time then becomes summed fulltime over summed
		  		// counts, a mean weighted by parties. Rows with an avgtime of 0 add nothing.
		  		totalItems += cursor.getInt(9) > 0 ? cursor.getInt(10) / cursor.getInt(9) : 0;
		  	}
			
			fullSummary.setNextToken("Total");
	  		fullSummary.setPrevToken("");
	  		fullSummary.setTotalItems(totalGroups);
	  		fullSummary.setItemsOnPage(totalPeoples);
	  		fullSummary.setPageSize(totalWaitTime);
	  		fullSummary.setSelectedIndex(totalSeated);
	  		
	  		if(totalGroups > 0)
	  			fullSummary.setStartIndex(totalPeoples / totalGroups);
	  		else
	  			fullSummary.setStartIndex(0);
	  		
	  		if(totalItems > 0)
	  			fullSummary.setEndIndex(totalWaitMinutes / totalItems);
	  		else
	  			fullSummary.setEndIndex(0);
	  		
	  		
	  		// Inserted at index 0 after all rows are in, so the total leads the list.
	  		resourceStats.add(0, fullSummary);
		}
		
		cursor.close();
		
		return resourceStats;
    }
    
    /**
     * Measures one server from SERVERLOGS: distinct parties, people, kids, seniors, average party
     * size, average seated minutes, and the latest log start time, stored in pageNumber. The
     * bounds arrive in milliseconds and are divided by 1000 because START_TIME is compared in
     * seconds, so 90,000 ms becomes 90.
     */
    public PageInfo computeServerStats(int serverId, String name, long startTime, long lastSyncTime) {
    		PageInfo item = new PageInfo();
    		int totalGroups = 0, totalPeoples = 0, totalWaitTime = 0, totalSeated = 0, totalWaitMinutes = 0, totalItems = 0;
    		
    		// P_PKs already counted, so a party matched through both P_FK and PARTY_ID is counted
    		// once.
    		ArrayList<Integer> processedParties = new ArrayList<Integer>();
    		
    		long lastSyncComp = lastSyncTime / 1000L;
        	long startComp = startTime / 1000L;
        	
        	String sql = "SELECT P_PK, PARTY.SIZE as partySize, PARTY.DEMOOLD as seniors, PARTY.DEMOCHILD as kids "
        			+ " FROM SERVERLOGS, PARTY WHERE  S_FK = '" + serverId + "' AND "
        			+ "(SERVERLOGS.P_FK = PARTY.P_PK or SERVERLOGS.PARTY_ID = PARTYID) "
        			+ "AND (P_FK > 0 or PARTY_ID <> '' ) AND  START_TIME <= " + lastSyncComp + " AND START_TIME >= " + startComp + "  ";

        	// Seated time per log row in seconds, only for ended logs linked by P_FK. sql1 is not
        	// replaced below, so its START_TIME bounds always apply.
        	String sql1 = "SELECT  (END_TIME - START_TIME) as timediff "
        			+ "FROM SERVERLOGS, PARTY WHERE  S_FK = '" + serverId + "' AND SERVERLOGS.P_FK = PARTY.P_PK AND "
        			+ "END_TIME > 0 AND P_FK > 0 AND  START_TIME <= " + lastSyncComp + " AND START_TIME >= " + startComp + "  ";
        	
        	// All History (both times zero) uses a different condition
        	if(startTime == 0 && lastSyncTime == 0) {
        		// With no range, only logs that have started and have no end time yet are counted.
        		sql = "SELECT P_PK, PARTY.SIZE as partySize, PARTY.DEMOOLD as seniors, PARTY.DEMOCHILD as kids "
            			+ " FROM SERVERLOGS, PARTY WHERE  S_FK = '" + serverId + "' AND "
            			+ "(SERVERLOGS.P_FK = PARTY.P_PK or SERVERLOGS.PARTY_ID = PARTYID) "
            			+ " AND (P_FK > 0 or PARTY_ID <> '' ) AND  START_TIME > 0 AND END_TIME <= 0 ";
        	}
    		
        	Cursor cursor  = database.rawQuery(sql, null);
        	
        	int tempId = 0;
        	while(cursor.moveToNext()) {
        		// Because the party data is being returned twice as we have table mapping with both party.p_fk and party.partyid
        		tempId = cursor.getInt(cursor.getColumnIndex("P_PK"));
        		if(!processedParties.contains(tempId)) {
        			processedParties.add(tempId);
            		
            		int size = cursor.getInt(cursor.getColumnIndex("partySize"));
            		int kids = cursor.getInt(cursor.getColumnIndex("kids"));
            		int seniors = cursor.getInt(cursor.getColumnIndex("seniors"));
            		
            		totalGroups++;
            		totalPeoples += size;
            		// Kids and seniors go into pageSize and selectedIndex, the same slots the SQL
            		// report uses.
            		totalWaitTime+= kids;
            		totalSeated += seniors;
        		}
        	}
        	
        	Cursor cursor1  = database.rawQuery(sql1, null);
        	
        	long totalSeatMinutes = 0;
        	while(cursor1.moveToNext()) {
        		long timediff = cursor1.getLong(cursor1.getColumnIndex("timediff"));
        		
        		totalSeatMinutes += timediff;
        	}
        	
        	cursor1.close();
        	
        	// Both averages use integer division and stay 0 when the server had no parties, which
        	// avoids dividing by zero. For example, 3600 seconds over 2 groups gives 1800, then 30
        	// minutes, and 7 people in 2 groups gives an average size of 3.
        	if(totalGroups > 0) {
        		totalWaitMinutes = ((int)totalSeatMinutes / totalGroups) / 60;
        		totalItems = totalPeoples / totalGroups;
        	}
        	
        	
        	item.setNextToken(name);
	  		item.setTotalItems(totalGroups);
	  		item.setStartIndex(totalItems);
	  		item.setEndIndex(totalWaitMinutes);
	  		item.setItemsOnPage(totalPeoples);
	  		item.setPageSize(totalWaitTime);
	  		item.setSelectedIndex(totalSeated);
    	
    		cursor.close();
    		
    		// Get the max start time of server logs
    		sql = "Select MAX(START_TIME) as lasttime from " 
					+ "  SERVERLOGS WHERE S_FK = '" + serverId + "'  AND START_TIME >= '" + startComp + "' AND START_TIME <= '" + lastSyncComp + "' ";
    		cursor =  database.rawQuery(sql, null);
    		
    		// An aggregate without GROUP BY returns one row even when no log matches; MAX is then
    		// NULL.
    		if(cursor.moveToFirst()) {
    			item.setPageNumber(cursor.getInt(cursor.getColumnIndex("lasttime")));
    		} else {
    			item.setPageNumber(0);
    		}
    		
    		cursor.close();
    		
    		
    		
    		return item;
    }

}
