/*
 * Loads and saves floor-plan shapes kept in the ELEMENTS table, and the sections tied to a layout,
 * using the database handed out by NoshListDatabaseHelper when the store is built. The load
 * methods multiply stored coordinates and sizes by widthRatio and heightRatio, and the save and
 * update methods divide by them. Callers must therefore pass matching ratios for a shape to
 * round-trip. Loaded shapes are joined with their RESOURCEROOM row, get their layout and group
 * resolved through ResourceStore, and are returned sorted by FloorShape.shapeTypeComparator.
 */
package app.waitlist;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LayoutElementStore {
	private SQLiteDatabase database;
	private Context context;
	private SharedPreferences preferences;
public LayoutElementStore(Context context)
{
	this.context=context;
	this.database=NoshListDatabaseHelper.getDatabase(context);
	this.preferences=NoshListDatabaseHelper.getPreferences(this.context);
}
/**
 * Looks up the room and deletes every element whose RR_FK equals the room's getStatus() value, the
 * number the load methods store as the room key. The room is dereferenced without a check, so
 * roomId must name an existing room.
 */
public void deleteElements(String roomId)
{
	RoomRepository resRepo=new RoomRepository(context);
	

	RoomRatio room=resRepo.getRoomById(roomId);

	database.delete("ELEMENTS", "RR_FK="+room.getStatus(), null);
}
/**
 * A positive layoutId limits the rows to that layout; any other value reads every element of the
 * room. Group summaries are fetched once here and passed to ResourceStore.getGroup for each row,
 * and rows whose layout does not resolve are dropped.
 */
public ArrayList getLayoutElements(float widthRatio,float heightRatio,int roomId,int layoutId)
{
	
	ResourceRepository repository=new ResourceRepository(context);
	ArrayList<ListItemModel> groups= repository.querySummaries("groupabc", layoutId, "name", "asc", "group", 2).getSecondary();
	ArrayList result=new ArrayList();
	// The default table size is scaled by screen density but not by the ratios: at density 2.0 a
	// table with no stored size becomes 200 by 140 pixels.
	float pixelRatio=context.getResources().getDisplayMetrics().density;
	Cursor cursor=null;
	String query;
	// EWIDTH and EHEIGHT name the element's own size, and IFNULL turns a missing one into 0.0, so
	// a missing size reaches the default through the > 0 test.
	if(layoutId>0)
		query="select *,RESOURCEROOM.NAME as ROOMNAME,IFNULL(ELEMENTS.WIDTH,0.0) as EWIDTH,IFNULL(ELEMENTS.HEIGHT,0.0) as EHEIGHT from ELEMENTS,RESOURCEROOM where RR_FK="+roomId+" and RR_FK=RR_PK and RL_FK="+layoutId;
		else
			query="select *,RESOURCEROOM.NAME as ROOMNAME ,IFNULL(ELEMENTS.WIDTH,0.0) as EWIDTH,IFNULL(ELEMENTS.HEIGHT,0.0) as EHEIGHT from ELEMENTS,RESOURCEROOM where RR_FK="+roomId+" and RR_FK=RR_PK";
	cursor=database.rawQuery(query, null);

	ResourceStore resourceStore=new ResourceStore(this.context);
	while(cursor.moveToNext())
	{
		FloorShape shape=new FloorShape();
		Date d=new Date();
		// ADDED_DATE holds epoch milliseconds, the getTime() value written by insertElement and
		// saveElements.
		d.setTime(cursor.getLong(cursor.getColumnIndex("ADDED_DATE")));
		shape.setAddedDate(d);
		
		shape.setName(cursor.getString(cursor.getColumnIndex("ELEMENTID")));

		shape.setShapeId(cursor.getInt(cursor.getColumnIndex("E_PK")));
		shape.setShapeType(cursor.getInt(cursor.getColumnIndex("ELEMENTTYPE")));
		// Stored values are scaled to the screen: a stored ELEMENTX1 of 50 with widthRatio 2.0
		// gives firstX 100.
		shape.setFirstX(cursor.getFloat(cursor.getColumnIndex("ELEMENTX1"))*widthRatio);

		shape.setFirstY(cursor.getFloat(cursor.getColumnIndex("ELEMENTY1"))*heightRatio);

		shape.setSecondX(cursor.getFloat(cursor.getColumnIndex("ELEMENTX2"))*widthRatio);

		shape.setSecondY(cursor.getFloat(cursor.getColumnIndex("ELEMENTY2"))*heightRatio);
		if(shape.getShapeType()==1)
		{
			// Tables without a stored size get a default size in dp
			if(!cursor.isNull(cursor.getColumnIndex("EWIDTH")) && cursor.getFloat(cursor.getColumnIndex("EWIDTH"))>0)
			shape.setWidth(cursor.getFloat(cursor.getColumnIndex("EWIDTH"))*widthRatio);
			else
				shape.setWidth(100*pixelRatio);
			if(!cursor.isNull(cursor.getColumnIndex("EHEIGHT")) && cursor.getFloat(cursor.getColumnIndex("EHEIGHT"))>0)
			shape.setHeight(cursor.getFloat(cursor.getColumnIndex("EHEIGHT"))*heightRatio);
			else
				shape.setHeight(70*pixelRatio);
		}
		RoomRatio room=new RoomRatio();
		// The room's numeric key goes into status, which deleteElements and insertElement read
		// back as RR_FK.
		room.setStatus(roomId);
		room.setRoomId(cursor.getString(cursor.getColumnIndex("RESOURCEROOMID")));
		room.setHeight(cursor.getFloat(cursor.getColumnIndex("HEIGHT")));
		room.setWidth(cursor.getFloat(cursor.getColumnIndex("WIDTH")));
		room.setRoomName(cursor.getString(cursor.getColumnIndex("ROOMNAME")));
		shape.setRoom(room);
		// Only a negative layoutId switches to the row's own RL_FK. A layoutId of 0 stays 0 even
		// though the query then has no layout filter.
		long layoutIdval=layoutId;
		if(layoutId<0)
		 layoutIdval=cursor.getLong(cursor.getColumnIndex("RL_FK"));
		
		
		shape.setLayout(resourceStore.getLayoutByPk(layoutIdval));
		
		shape.setGroup(resourceStore.getGroup(cursor.getInt(cursor.getColumnIndex("RG_FK")),(int)layoutIdval,groups));
		if(shape.getLayout()!=null)
		{
		result.add(shape);
		}
	}
	cursor.close();

	Collections.sort(result,FloorShape.shapeTypeComparator);

	return result;
	
}
/**
 * Maps rows the same way as getLayoutElements for every element in the room, with three
 * differences. The layout always comes from each row's RL_FK, no group is set, and shapes are kept
 * even when their layout does not resolve.
 */
public List getRoomElements(float widthRatio,float heightRatio,int roomId)
{
	ResourceRepository repository=new ResourceRepository(context);
	repository.querySummaries("groupabc", 0, "name", "asc", "group", 2).getSecondary();
	List result=new ArrayList();
	float pixelRatio=context.getResources().getDisplayMetrics().density;
	Cursor cursor=null;
	String query="select *,RESOURCEROOM.NAME as ROOMNAME ,IFNULL(ELEMENTS.WIDTH,0.0) as EWIDTH,IFNULL(ELEMENTS.HEIGHT,0.0) as EHEIGHT from ELEMENTS,RESOURCEROOM where RR_FK="+roomId+" and RR_FK=RR_PK";
cursor=database.rawQuery(query, null);

	ResourceStore resourceStore=new ResourceStore(this.context);
	while(cursor.moveToNext())
	{
		FloorShape shape=new FloorShape();
		Date d=new Date();
		d.setTime(cursor.getLong(cursor.getColumnIndex("ADDED_DATE")));
		shape.setAddedDate(d);
		
		shape.setName(cursor.getString(cursor.getColumnIndex("ELEMENTID")));
		shape.setShapeId(cursor.getInt(cursor.getColumnIndex("E_PK")));
		shape.setShapeType(cursor.getInt(cursor.getColumnIndex("ELEMENTTYPE")));
		shape.setFirstX(cursor.getFloat(cursor.getColumnIndex("ELEMENTX1"))*widthRatio);
		shape.setFirstY(cursor.getFloat(cursor.getColumnIndex("ELEMENTY1"))*heightRatio);
		shape.setSecondX(cursor.getFloat(cursor.getColumnIndex("ELEMENTX2"))*widthRatio);
		shape.setSecondY(cursor.getFloat(cursor.getColumnIndex("ELEMENTY2"))*heightRatio);
		if(shape.getShapeType()==1)
		{
			if(!cursor.isNull(cursor.getColumnIndex("EWIDTH")) && cursor.getFloat(cursor.getColumnIndex("EWIDTH"))>0)
			shape.setWidth(cursor.getFloat(cursor.getColumnIndex("EWIDTH"))*widthRatio);
			else
				shape.setWidth(100*pixelRatio);
			if(!cursor.isNull(cursor.getColumnIndex("EHEIGHT")) && cursor.getFloat(cursor.getColumnIndex("EHEIGHT"))>0)
			shape.setHeight(cursor.getFloat(cursor.getColumnIndex("EHEIGHT"))*heightRatio);
			else
				shape.setHeight(70*pixelRatio);
		}
		RoomRatio room=new RoomRatio();
		room.setStatus(roomId);
		room.setRoomId(cursor.getString(cursor.getColumnIndex("RESOURCEROOMID")));
		room.setHeight(cursor.getFloat(cursor.getColumnIndex("HEIGHT")));
		room.setWidth(cursor.getFloat(cursor.getColumnIndex("WIDTH")));
		room.setRoomName(cursor.getString(cursor.getColumnIndex("ROOMNAME")));
		shape.setRoom(room);
		
		
		shape.setLayout(resourceStore.getLayoutByPk(cursor.getLong(cursor.getColumnIndex("RL_FK"))));
		
	
		
		result.add(shape);
		

	}
	cursor.close();
	Collections.sort(result,FloorShape.shapeTypeComparator);

		
		return result;
	
}

/**
 * Builds one Section per row for the layout's groups. The room comes from the element placing the
 * group, and tag, colour name and description come from the matching group summary.
 */
public List getSections(int layoutId)
{
	ResourceRepository rRepo=new ResourceRepository(this.context);
	
	
	ArrayList<ListItemModel> groups=rRepo.querySummaries("groupabc",layoutId,"name","asc","group",2).getSecondary();
	
	
	
	List result= new ArrayList();
	
	// The inner query lists each linked group once. The LEFT JOIN then makes elsort the RR_FK of
	// the group's element on this layout, or 0 when there is none, and a group with several
	// elements yields one row per element. Rows sort by elsort, then by name: names starting with
	// a non-digit compare in lower case, and the rest by integer value, which SQLite puts before
	// text. For example, "10", "2" and "Bar" sort as 2, 10, Bar.
	String query="Select *,IFNULL(el.RR_FK,0) as elsort from (Select DISTINCT RG_PK, rg.NAME as SectionName,"+
  "  rg.ADDED_DATE as SectionAddedDate, rg.MODIFIED_DATE as SectionModifiedDate,"+
  "  rg.NOTES as SectionNotes, rg.GROUPID as SectionIds"+
    "    FROM RESOURCEGROUP rg "+
  " , RESOURCEGROUPLAYOUT rgl WHERE rg.RG_PK = rgl.RG_FK and rgl.RL_FK = "+layoutId+" ) as tq LEFT JOIN ELEMENTS el ON tq.RG_PK = el.RG_FK and el.RL_FK="+layoutId+" order by elsort,  CASE WHEN SectionName GLOB '[^0-9]*' THEN"+
 "  LOWER(SectionName)"+
 " ELSE cast(SectionName AS INTEGER)"+
 " END  ";
	
	Cursor cursor=this.database.rawQuery(query, null);
	while(cursor.moveToNext())
	{
		Section section=new Section();
		// These positional reads follow the inner select's column order (RG_PK, SectionName, …,
		// SectionNotes, SectionIds), so reordering those columns breaks them.
		int id=cursor.getInt(0);
		section.setId(id);
		section.setName(cursor.getString(1));

		section.setNotes(cursor.getString(4));
		
		 section.setGroupId(cursor.getString(5));	
	
			int rrpk=cursor.getInt(cursor.getColumnIndex("elsort"));
			
			RoomRepository resRepo=new RoomRepository(this.context);
			if(rrpk>0)
			{
			RoomRatio room=resRepo.getRoomByPk(rrpk);
			section.setResourceRoom(room);
			}
			else
			{
				section.setResourceRoom(null);
			}
			 Iterator<ListItemModel> groupsIt=groups.iterator();
			 ListItemModel group;
			 // The scan does not stop at a match, so if several summaries carry this id in
			 // getType, the last one wins.
			 while(groupsIt.hasNext())
			 {
				 group=groupsIt.next();
				 if(group.getType()==id)
				 {
					 section.setTag(group.getTitle());
					 section.setColorName(group.getSubtitle());
					 section.setDescription(group.getNote());
				 }
			 }
		
	result.add(section);
	}
	cursor.close();

		
		return result;
}
/**
 * Stores the coordinates and size as given, without dividing by screen ratios, so callers pass
 * stored-scale values. getAddedDate() and getRoom() must be non-null. LAYOUTID and GROUPID are
 * written only when non-empty. RG_FK and RL_FK fall back to 0 without a group or layout, and RL_FK
 * takes the layout's getCreatedAt() value.
 */
public void insertElement(FloorShape shape)
{
	ContentValues values=new ContentValues();
	values.put("ELEMENTTYPE", shape.getShapeType());
	values.put("ELEMENTX1", shape.getFirstX());
	values.put("ELEMENTY1", shape.getFirstY());
	values.put("ELEMENTX2", shape.getSecondX());
	values.put("ELEMENTY2", shape.getSecondY());
	values.put("WIDTH", shape.getWidth());
	values.put("HEIGHT", shape.getHeight());
	values.put("ELEMENTID", "");
	values.put("ADDED_DATE", shape.getAddedDate().getTime());
	if(shape.getLayoutId()!=null && !shape.getLayoutId().isEmpty())
	values.put("LAYOUTID", shape.getLayoutId());
	if(shape.getGroupId()!=null && !shape.getGroupId().isEmpty())
	values.put("GROUPID", shape.getGroupId());
	if(shape.getGroup()!=null)
	values.put("RG_FK", shape.getGroup().getId());
	else
	values.put("RG_FK", 0);
	if(shape.getLayout()!=null)
	values.put("RL_FK", shape.getLayout().getCreatedAt());
	else
	values.put("RL_FK", 0);
	values.put("RR_FK", shape.getRoom().getStatus());
	this.database.insert("ELEMENTS", null, values);
}
/**
 * Rewrites only the points and size of each shape's row, matched by E_PK and divided back to
 * stored scale. Type, group, layout and room stay as they were. A zero ratio gives Infinity, not
 * an exception.
 */
public void updateElements(List shapes,float widthRatio,float heightRatio,int roomId)
{
	
	ContentValues values;
	FloorShape shape;
	Iterator shapeIterator;
	for(shapeIterator=shapes.iterator();shapeIterator.hasNext();)
	{
		shape=(FloorShape)shapeIterator.next();
		values=new ContentValues();


		values.put("ELEMENTX1", shape.getFirstX()/widthRatio);
		values.put("ELEMENTY1", shape.getFirstY()/heightRatio);
		values.put("ELEMENTX2", shape.getSecondX()/widthRatio);
		values.put("ELEMENTY2", shape.getSecondY()/heightRatio);
		values.put("WIDTH", shape.getWidth()/widthRatio);
		values.put("HEIGHT", shape.getHeight()/heightRatio);
		this.database.update("ELEMENTS", values, "E_PK="+shape.getShapeId(), null);
	}
}
/**
 * Each shape with a positive id updates its row, and every other shape is inserted with the
 * current time as ADDED_DATE. Saved shapes missing from shapes are deleted last. Every written row
 * gets RR_FK set to roomId, whatever room the shape carries.
 */
public void saveElements(List shapes,float widthRatio,float heightRatio,List savedElements,int roomId)
{
	Iterator shapeIterator;
	FloorShape shape;
	ContentValues values;
	// Saved elements missing from the new list are deleted afterwards
	List removedShapes=new ArrayList();
	for(shapeIterator=savedElements.iterator();shapeIterator.hasNext();)
	{
		shape=(FloorShape)shapeIterator.next();
		// indexOf makes membership follow FloorShape's equals. Saved shapes without a positive id
		// were never stored, so they need no delete.
		if(shape.getShapeId()>0 && shapes.indexOf(shape)<0)
		{
			removedShapes.add(shape);
		}
	}
	Date d;
	long time;
	for(shapeIterator=shapes.iterator();shapeIterator.hasNext();)
	{
	 shape=(FloorShape)shapeIterator.next();

	values=new ContentValues();
	values.put("ELEMENTTYPE", shape.getShapeType());
	values.put("ELEMENTX1", shape.getFirstX()/widthRatio);
	values.put("ELEMENTY1", shape.getFirstY()/heightRatio);
	values.put("ELEMENTX2", shape.getSecondX()/widthRatio);

	values.put("ELEMENTY2", shape.getSecondY()/heightRatio);
	
	values.put("WIDTH", shape.getWidth()/widthRatio);
	
	values.put("HEIGHT", shape.getHeight()/heightRatio);
	values.put("ELEMENTID", "");
	
	
	values.put("RR_FK", roomId);
	if(shape.getLayoutId()!=null && !shape.getLayoutId().isEmpty())
	values.put("LAYOUTID", shape.getLayoutId());
	if(shape.getGroupId()!=null && !shape.getGroupId().isEmpty())
	values.put("GROUPID", shape.getGroupId());
	d=new Date();
	time=d.getTime();
	

	// RG_FK is written only when a group is set, so an update keeps the row's old group. RL_FK, by
	// contrast, is reset to 0 when there is no layout.
	if(shape.getGroup()!=null)
	values.put("RG_FK", shape.getGroup().getId());

	if(shape.getLayout()!=null)
	values.put("RL_FK", shape.getLayout().getCreatedAt());	
	else
	values.put("RL_FK", 0);
	if(shape.getShapeId()>0)
	{
		
		this.database.update("ELEMENTS", values, "E_PK="+shape.getShapeId(), null);
	}
	else
	{
		values.put("ADDED_DATE", time);		
		this.database.insert("ELEMENTS", null, values);
	}
	
	}
	for(shapeIterator=removedShapes.iterator();shapeIterator.hasNext();)
	{
		shape=(FloorShape)shapeIterator.next();

		this.database.delete("ELEMENTS", "E_PK="+shape.getShapeId(), null);
	}
}

}
