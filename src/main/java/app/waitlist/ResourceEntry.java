/*
 * Models one resource entry built from a server JSON update, carrying its name, size, dates,
 * status and notes, plus display values used when drawing it. The JSON constructor copies each
 * present key into a field and turns date strings into Date objects through NoshUtils.toMillis.
 * For a nested status, it both attaches the status and saves it with ResourceStatusStore. equals
 * compares a chosen set of fields, including selected parts of the holder, the section type and
 * two waitlist references. LABEL_ORDER sorts entries by label ignoring case, and toString gives a
 * short JSON-style summary.
 */
package app.waitlist;

import android.content.Context;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppLogger;
import com.velmerex.list.NoshList.util.NoshUtils;

public class ResourceEntry implements Serializable
{
    /**
     * displayName, notes, resourceId and statusId start as empty strings because equals calls
     * equals on them directly; setting one to null makes equals throw when this entry is the
     * receiver.
     */
    private String displayName = "";
    private Date addedDate;
    private Date modifiedDate;
    /**
     * statusChangeDate is set from JSON but is not among the fields equals compares; neither are
     * durationMs, label, priority, rank, depth, margin, weight, fill, scale or placeStatus.
     */
    private Date statusChangeDate = null;

    private boolean enabled;
    private long lastUpdate = 0L;
    private String notes = "";
    private String resourceId = "";
    private String statusId = "";
    private long durationMs = 0L;
    /**
     * index starts at -2, and flags and revision start at 0; all three take part in equals.
     */
    private int index = -2;

    private int flags = 0;
    private int size, revision = 0;
    private int position, priority, rank, depth;
    private String label;

    /**
     * equals compares only the holder's version and only the type's group id.
     */
    private CardItem holder;
    private Section type;

    private float margin, weight;
    private float fill, scale;
    private int color;

    /**
     * Both references start as null, and equals treats null on one side with non-null on the other
     * as unequal.
     */
    private WaitlistEntry primaryRef = null;
    private WaitlistEntry secondaryRef = null;
    private ResourceStatus placeStatus;

    public ResourceEntry()
    {
    }

    /**
     * Reads the update object key by key, and only when a key is present and not JSON null, so
     * missing keys leave the field defaults in place. Any exception is caught and logged. A
     * failure partway therefore leaves the fields read so far set and the rest at their defaults,
     * and the object is still returned to the caller.
     */
    public ResourceEntry(final Context context, final JSONObject updateObject)
    {
        this();

        try
        {
            // Each isNull guard also covers an absent key, since JSONObject.isNull returns true
            // for missing keys.
            if (!updateObject.isNull("size"))
            {
                setSize(updateObject.getInt("size"));
            }

            if (!updateObject.isNull("name"))
            {
                setDisplayName(updateObject.getString("name"));
            }

            if (!updateObject.isNull("resource_id"))
            {
                final String entryId = updateObject.getString("resource_id");
                setResourceId(entryId);
            }

            if (!updateObject.isNull("resource_status_id"))
            {
                setStatusId(updateObject.getString("resource_status_id"));
            }

            if (!updateObject.isNull("notes"))
            {
                setNotes(updateObject.getString("notes"));
            }

            if (!updateObject.isNull("enabled"))
            {
                // A value that is not a boolean or the text true or false throws JSONException,
                // which ends parsing here and skips every later key.
                setEnabled(updateObject.getBoolean("enabled"));
            }

            if (!updateObject.isNull("added_date"))
            {
                final String dateString = updateObject.getString("added_date");
                // A date string that is empty, or the word null in any case (for example "NULL"),
                // is skipped and addedDate stays null; otherwise NoshUtils.toMillis converts it
                // and the result is wrapped as a Date.
                if (dateString != null && dateString.length() > 0 && !dateString.equalsIgnoreCase("null"))
                {
                    setAddedDate(new Date(Long.valueOf(NoshUtils.toMillis(dateString))));
                }
            }

            if (!updateObject.isNull("modified_date"))
            {
                final String dateString = updateObject.getString("modified_date");
                // The same rules as for added_date apply: an empty or null-text string leaves
                // modifiedDate unset.
                if (dateString != null && dateString.length() > 0 && !dateString.equalsIgnoreCase("null"))
                {
                    setModifiedDate(new Date(Long.valueOf(NoshUtils.toMillis(dateString))));
                }
            }

            if (!updateObject.isNull("status_change_time"))
            {
                final String dateString = updateObject.getString("status_change_time");
                // status_change_time follows the same rules and fills statusChangeDate.
                if (dateString != null && dateString.length() > 0 && !dateString.equalsIgnoreCase("null"))
                {
                    setStatusChangeDate(new Date(Long.valueOf(NoshUtils.toMillis(dateString))));
                }
            }
            if (!updateObject.isNull("place_resource_status"))
            {
                // optJSONObject returns null when the value is not an object, so ResourceStatus
                // then receives null.
                final JSONObject statusInformation = updateObject.optJSONObject("place_resource_status");
                final ResourceStatus status = new ResourceStatus(context, statusInformation);
                this.setPlaceStatus(status);
                // Building an entry from JSON also stores the status through ResourceStatusStore,
                // a side effect beyond this object; the save happens after the status is attached.
                new ResourceStatusStore(context).saveStatus(status);
            }
        }
        catch (JSONException e)
        {
            // The stack trace is printed and also captured as text, so the AppLogger entry carries
            // the full trace.
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.log(context, "JSONException", "Details:- [ " + errors + " ]");
        }
        catch (Exception e)
        {
            // Catches anything else thrown while parsing, for example a runtime exception from
            // NoshUtils.toMillis or the status store, and logs it the same way under a different
            // tag.
            e.printStackTrace();
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            AppLogger.log(context, "Exception", "Details:- [ " + errors + " ]");
        }
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setAddedDate(Date dateTime)
    {
        this.addedDate = dateTime;
    }

    public void setStatusChangeDate(Date dateTime)
    {
        this.statusChangeDate = dateTime;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public void setType(Section type)
    {
        this.type = type;
    }

    public void setMargin(float margin)
    {
        this.margin = margin;
    }

    public void setWeight(float weight)
    {
        this.weight = weight;
    }

    public void setModifiedDate(Date dateTime)
    {
        this.modifiedDate = dateTime;
    }

    public void setNotes(String notes)
    {
        this.notes = notes;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setResourceId(String resourceId)
    {
        this.resourceId = resourceId;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setPlaceStatus(ResourceStatus placeStatus)
    {
        this.placeStatus = placeStatus;
    }

    public void setStatusId(String statusId)
    {
        this.statusId = statusId;
    }

    public void setDurationMs(long durationMs)
    {
        this.durationMs = durationMs;
    }

    public void setRank(int rank)
    {
        this.rank = rank;
    }

    public void setPrimaryRef(WaitlistEntry primaryRef)
    {
        this.primaryRef = primaryRef;
    }

    public void setHolder(CardItem holder)
    {
        this.holder = holder;
    }

    public void setSize(int size)
    {
        this.size = size;
    }

    public void setLastUpdate(long lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }

    public void setFill(float fill)
    {
        this.fill = fill;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    public Date getAddedDate()
    {
        return addedDate;
    }

    public void setSecondaryRef(WaitlistEntry secondaryRef)
    {
        this.secondaryRef = secondaryRef;
    }

    /**
     * Package-private, unlike the other getters, so only code in this package reads the status
     * change time.
     */
    Date getStatusChangeDate()
    {
        return statusChangeDate;
    }

    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public String getLabel()
    {
        return label;
    }

    public Section getType()
    {
        return type;
    }

    public float getMargin()
    {
        return margin;
    }

    public float getWeight()
    {
        return weight;
    }

    public Date getModifiedDate()
    {
        return modifiedDate;
    }

    public String getNotes()
    {
        return notes;
    }

    public int getPriority()
    {
        return priority;
    }

    public int getIndex()
    {
        return index;
    }

    public String getResourceId()
    {
        return resourceId;
    }

    public int getPosition()
    {
        return position;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public ResourceStatus getPlaceStatus()
    {
        return placeStatus;
    }

    public String getStatusId()
    {
        return statusId;
    }

    public long getDurationMs()
    {
        return durationMs;
    }

    public int getRank()
    {
        return rank;
    }

    public WaitlistEntry getPrimaryRef()
    {
        return primaryRef;
    }

    public CardItem getHolder()
    {
        return holder;
    }

    public int getSize()
    {
        return size;
    }

    public long getLastUpdate()
    {
        return lastUpdate;
    }

    public float getFill()
    {
        return fill;
    }

    public int getColor()
    {
        return color;
    }

    public int getDepth()
    {
        return depth;
    }

    public WaitlistEntry getSecondaryRef()
    {
        return secondaryRef;
    }

    public float getScale()
    {
        return scale;
    }

    /**
     * Orders entries by label, ignoring case by upper-casing both sides. "apple" and "Banana"
     * become "APPLE" and "BANANA", so apple sorts first; a plain compareTo would put "Banana"
     * first because upper-case letters have lower codes. Every entry must have a non-null label,
     * or the comparison throws.
     */
    static Comparator LABEL_ORDER = new Comparator()
    {
        public int compare(final Object first, final Object second)
        {
            return compareLabels((ResourceEntry) first, (ResourceEntry) second);
        }

        public int compareLabels(final ResourceEntry first, final ResourceEntry second)
        {
            return first.getLabel().toUpperCase().compareTo(second.getLabel().toUpperCase());
        }
    };

    /**
     * Returns false at the first field that differs; an object that is not a ResourceEntry,
     * including null, gives false without any field being read.
     */
    public boolean equals(final Object object)
    {
        if (object instanceof ResourceEntry)
        {
            ResourceEntry item = (ResourceEntry) object;

            if (!this.displayName.equals(item.displayName))
            {
                return false;
            }

            // Dates match when both are null or both are equal Dates; one null and one set counts
            // as a difference.
            if (this.addedDate == null ? item.addedDate != null : !this.addedDate.equals(item.addedDate))
            {
                return false;
            }

            if (this.size != item.size)
            {
                return false;
            }

            if (this.modifiedDate == null ? item.modifiedDate != null : !this.modifiedDate.equals(item.modifiedDate))
            {
                return false;
            }

            if (this.position != item.position)
            {
                return false;
            }

            if (this.color != item.color)
            {
                return false;
            }

            if (this.index != item.index)
            {
                return false;
            }

            if (this.flags != item.flags)
            {
                return false;
            }

            // Holders match when both are null, or when both are set and have the same version; no
            // other holder state is looked at.
            if (getHolder() == null && item.getHolder() != null)
            {
                return false;
            }

            if (getHolder() != null && item.getHolder() == null)
            {
                return false;
            }

            if (getHolder() != null && item.getHolder() != null)
            {
                if (getHolder().getVersion() != item.getHolder().getVersion())
                {
                    return false;
                }
            }

            if (this.revision != item.revision)
            {
                return false;
            }

            if (this.enabled != item.enabled)
            {
                return false;
            }

            if (this.lastUpdate != item.lastUpdate)
            {
                return false;
            }

            if (!this.notes.equals(item.notes))
            {
                return false;
            }

            if (!this.resourceId.equals(item.resourceId))
            {
                return false;
            }

            if (!this.statusId.equals(item.statusId))
            {
                return false;
            }

            // Section types match when both are null or when both report equal group ids.
            if (this.type != null && item.type != null)
            {
                if (!this.type.getGroupId().equals(item.type.getGroupId()))
                {
                    return false;
                }
            }
            else if (this.type != null && item.type == null)
            {
                return false;
            }
            else if (this.type == null && item.type != null)
            {
                return false;
            }

            // For two set primary references, the entry id, name, notes and estimated wait must
            // match; the first three are compared with equals, so they must not be null on this
            // side.
            if (this.primaryRef != null && item.primaryRef != null)
            {
                if (!this.primaryRef.getEntryId().equals(item.primaryRef.getEntryId()))
                {
                    return false;
                }

                if (!this.primaryRef.getName().equals(item.primaryRef.getName()))
                {
                    return false;
                }

                if (!this.primaryRef.getNotes().equals(item.primaryRef.getNotes()))
                {
                    return false;
                }

                // Arrival times are compared only when both sides have one, so an entry with an
                // arrival time can equal one without.
                if (getPrimaryRef().getEstimatedArrivalTime() != null
                        && item.getPrimaryRef().getEstimatedArrivalTime() != null)
                {
                    if (!this.primaryRef.getEstimatedArrivalTime().equals(item.primaryRef.getEstimatedArrivalTime()))
                    {
                        return false;
                    }
                }

                if (this.primaryRef.getEstimatedWait() != item.primaryRef.getEstimatedWait())
                {
                    return false;
                }
            }
            else if (this.primaryRef != null && item.primaryRef == null)
            {
                return false;
            }
            else if (this.primaryRef == null && item.primaryRef != null)
            {
                return false;
            }

            // The secondary reference is checked by the same rules as the primary one.
            if (this.secondaryRef != null && item.secondaryRef != null)
            {
                if (!this.secondaryRef.getEntryId().equals(item.secondaryRef.getEntryId()))
                {
                    return false;
                }

                if (!this.secondaryRef.getName().equals(item.secondaryRef.getName()))
                {
                    return false;
                }

                if (!this.secondaryRef.getNotes().equals(item.secondaryRef.getNotes()))
                {
                    return false;
                }

                if (this.secondaryRef.getEstimatedArrivalTime() != null
                        && item.secondaryRef.getEstimatedArrivalTime() != null)
                {
                    if (!this.secondaryRef.getEstimatedArrivalTime().equals(item.secondaryRef.getEstimatedArrivalTime()))
                    {
                        return false;
                    }
                }

                if (this.secondaryRef.getEstimatedWait() != item.secondaryRef.getEstimatedWait())
                {
                    return false;
                }
            }
            else if (this.secondaryRef != null && item.secondaryRef == null)
            {
                return false;
            }
            else if (this.secondaryRef == null && item.secondaryRef != null)
            {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Builds a JSON-style summary of id, status id, name, notes, size and enabled; size is written
     * as a quoted string, while enabled stays a bare true or false. The status id is read from
     * placeStatus, so a status must have been set, as the JSON constructor does when
     * place_resource_status is present.
     */
    @Override
    public String toString()
    {
        StringBuilder b = new StringBuilder();
        b.append("{");
        b.append("\"id\":\"");
        b.append(this.resourceId);
        b.append("\",");
        b.append("\"status_id\":\"");
        b.append(this.placeStatus.getResourceStatusId());
        b.append("\",");
        b.append("\"name\":\"");
        b.append(this.displayName);
        b.append("\",");
        b.append("\"notes\":\"");
        b.append(this.notes);
        b.append("\",");

        b.append("\"size\":\"");
        b.append(size);
        b.append("\",");

        b.append("\"enabled\":");
        b.append(enabled);

        b.append("}");
        return b.toString();
    }
}
