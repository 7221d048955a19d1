/*
 * Holds four option lists, each paired with a display title, as a plain container. Setters store a
 * copy of the list they are given, while getters return the stored list itself. So edits made
 * through a getter change this object, but later edits to the caller's original list do not.
 */
package app.waitlist;

import java.util.ArrayList;

public class FilterOptions
{
    /**
     * Each list is null until its setter runs, and the lists are raw, so they hold elements of any
     * type.
     */
    private ArrayList labels, values, sizes, statuses;
    private String labelsTitle, valuesTitle, sizesTitle, statusesTitle;

    public ArrayList getLabels()
    {
        return labels;
    }

    public String getLabelsTitle()
    {
        return labelsTitle;
    }

    public ArrayList getValues()
    {
        return values;
    }

    public String getValuesTitle()
    {
        return valuesTitle;
    }

    public ArrayList getSizes()
    {
        return sizes;
    }

    public String getSizesTitle()
    {
        return sizesTitle;
    }

    public ArrayList getStatuses()
    {
        return statuses;
    }

    public String getStatusesTitle()
    {
        return statusesTitle;
    }


    public void setLabels(ArrayList list)
    {
        // Copies the elements into a new list; passing null makes the ArrayList constructor throw.
        labels = new ArrayList(list);
    }

    public void setLabelsTitle(String title)
    {
        this.labelsTitle = title;
    }

    public void setValues(ArrayList list)
    {
        values = new ArrayList(list);
    }

    public void setValuesTitle(String title)
    {
        this.valuesTitle = title;
    }

    public void setSizes(ArrayList list)
    {
        sizes = new ArrayList(list);
    }

    public void setSizesTitle(String title)
    {
        this.sizesTitle = title;
    }

    public void setStatuses(ArrayList list)
    {
        statuses = new ArrayList(list);
    }

    public void setStatusesTitle(String title)
    {
        this.statusesTitle = title;
    }

}
