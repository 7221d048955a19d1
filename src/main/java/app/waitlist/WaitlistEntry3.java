/*
 * Serializable data holder for one waitlist entry: a customer's name, phone and comments, party
 * size, priority, status code, wait times, position and table counts. Setters store values without
 * checks, so negative sizes or null strings are kept as given. Several fields, such as notes,
 * address, items, history and createdDate, can only be set inside this class.
 */
package app.waitlist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class WaitlistEntry3 implements Serializable {

    /**
     * Every string starts as "", so getters return empty text rather than null unless a setter
     * stores null.
     */
    private String customerName = "", phone = "", notes = "", address = "", comments = "", location = "", tag = "", sourceChannel="";

    /**
     * Raw lists; for the entry to serialize, every element added must also be Serializable.
     */
    private ArrayList items = new ArrayList();

    private ArrayList history = new ArrayList();

    private Date createdDate = null;

    private boolean active = true;

    /**
     * Boxed Boolean starting at false, so it is never null unless set to null inside the class.
     */
    private Boolean confirmed = false;

    private String reference = "", label = "";

    /**
     * All counts and times start at 0 until set; no unit or range is enforced here.
     */
    private int priority, statusCode, partySize, maxWait, position, timeSlot, tableCount, totalCount, reservedCount, waitMinutes, estimatedWait;

    public void setTableCount(int count){
        tableCount = count;
    }

    public void setCustomerName(String name) {
        customerName = name;
    }

    public void setPhone(String ph) {
        phone = ph;
    }

    public void setPriority(int pri) {
        priority = pri;
    }

    public void setComments(String cmt) {
        comments = cmt;
    }

    public void setLocation(String loc) {
        location = loc;
    }

    public int getReservedCount(){
        return reservedCount;
    }
    public String getLabel(){
        return  label;
    }
    public int getTotalCount(){
        return  totalCount;
    }
    public int getWaitMinutes(){
        return  waitMinutes;
    }
    public int getEstimatedWait(){
        return estimatedWait;
    }
    public int getStatusCode(){
        return statusCode;
    }

    public int getPartySize() {
        return partySize;
    }

    public int getMaxWait() {
        return maxWait;
    }

    public int getPosition() {
        return position;
    }

    public int getTimeSlot() {
        return timeSlot;
    }

    public int getTableCount(){
        return tableCount;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getPhone() {
        return phone;
    }

    public int getPriority() {
        return priority;
    }

    public String getComments() {
        return comments;
    }

    public String getLocation() {
        return location;
    }

    public void setReservedCount(int count){
        reservedCount = count;
    }

    public void setLabel(String lbl )
    {
        label = lbl;
    }

    public void setTotalCount(int count){
        totalCount = count;
    }

    public void setWaitMinutes(int minutes){
        waitMinutes = minutes;
    }

    public void setEstimatedWait(int wait){
        estimatedWait = wait;
    }

    public void setStatusCode(int code){
        statusCode = code;
    }

    public void setPartySize(int size){
        partySize = size;
    }

    public void setMaxWait(int maxWait) {
        this.maxWait = maxWait;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTimeSlot(int time) {
        this.timeSlot = time;
    }
}
