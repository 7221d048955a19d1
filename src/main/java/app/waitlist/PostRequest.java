/*
 * Describes one outgoing request: its url and prepared url, parameter list, method code, status
 * code, and flags that control how and when it is handled. Constructors fill the core fields, and
 * callers then update them through setters and the package-private markSending. It is
 * Serializable, but the Context is left out of the serialized form.
 */
package app.waitlist;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

public class PostRequest implements Serializable {

    /**
     * Each status carries a fixed code from 0 to 4. The status field is a plain int rather than
     * this enum, so getCode gives the value to store there; for example,
     * PostRequestStatusSent.getCode() is 3.
     */
    public static enum PostRequestStatus {
     PostRequestStatusPreparing(0),
        PostRequestStatusReadyToSend(1),
        PostRequestStatusSending(2),
        PostRequestStatusSent(3),
        PostRequestStatusFailed(4);

        int code;

        PostRequestStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

   /**
    * Raw list that is serialized along with the request, so it and its elements must be
    * Serializable for serialization to succeed.
    */
   private List parameters;
   private boolean restaurantData;
   private String url;
   private String preparedUrl;
   private String objectId;
   /**
    * Transient, so it is skipped during serialization and getContext returns null on a
    * deserialized copy.
    */
   private transient Context context;
   private boolean secure;
   private int status;
   private int retryCount;
   private boolean sending;
    private int method;
    /**
     * Starts as true, so isDelayed returns false unless setSendNow(false) is called.
     */
    private boolean sendNow = true;
    private boolean unique;
    private boolean queued;
    private boolean processed;
    private boolean markedForRemoval;


    /**
     * preparedUrl starts out equal to url; the six-argument constructor is the one to use when the
     * two differ. All three constructors set method to 1 and sending to false.
     */
    public PostRequest(Context context, List parameters, boolean secure, int status, String url) {
        this(context);
        this.parameters = parameters;
        this.secure = secure;
        this.status = status;
        this.url = url;
        this.sending = false;
        this.method = 1;
        this.preparedUrl=url;
    }

    public PostRequest(Context context, List parameters, boolean secure, int status, String url,String preparedUrl) {
        this(context);
        this.parameters = parameters;
        this.secure = secure;
        this.status = status;
        this.url = url;
        this.sending = false;
        this.method = 1;
        this.preparedUrl=preparedUrl;
    }

    public PostRequest(Context context) {
        this.context = context;
        this.sending = false;
        this.method = 1;
    }

    public Context getContext() {
        return context;
    }

    public String getObjectId() {
        return objectId;
    }

    public List getParameters() {
        return parameters;
    }

    int getRetryCount() {
        return retryCount;
    }

    public int getMethod() {
        return method;
    }

    public String getPreparedUrl() {
        return preparedUrl;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSending() {
        return sending;
    }

    public boolean isRestaurantData() {
        return restaurantData;
    }

    public boolean isSecure() {
        return secure;
    }

    /**
     * One-way: it sets sending to true, and no method in this class sets it back to false.
     */
    void markSending() {
        this.sending = true;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setParameters(List parameters) {
        this.parameters = parameters;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setRestaurantData(boolean restaurantData) {
        this.restaurantData = restaurantData;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public void setPreparedUrl(String preparedUrl) {
        this.preparedUrl = preparedUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A request that is not to be sent now goes out with a delay.
     */
    public boolean isDelayed() {
        return !sendNow;
    }

    public void setSendNow(boolean sendNow) {
        this.sendNow = sendNow;
    }

    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    public void setQueued(boolean queued) {
        this.queued = queued;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Also one-way: nothing in this class clears markedForRemoval once it is set.
     */
    public void markForRemoval() {
        this.markedForRemoval = true;
    }

}
