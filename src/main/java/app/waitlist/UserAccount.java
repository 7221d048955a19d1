/*
 * Holds an account profile read from a server JSON response: the Context/JSONObject constructor
 * copies each known key into a field, and the getters expose it. Accounts sort by name without
 * regard to case through compareTo, and toString builds a brace-wrapped listing of most profile
 * fields. A JSONException or other Exception raised while reading fields is caught and logged
 * through AppLogger rather than passed to the caller.
 */
package app.waitlist;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

import analytics.AppLogger;

public class UserAccount implements Comparable {

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }


    public String getAddress() {
        return address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isPro() {
        return pro;
    }

    public boolean isPlatinum() {
        return platinum;
    }

    public boolean isPremium() {
        return premium;
    }

    /**
     * Matches userType against "limited_user" ignoring case, so "LIMITED_USER" also counts. When
     * the response had no user_type, the field stays "" and this returns false.
     */
    public boolean isLimitedUser() {
        if (userType.equalsIgnoreCase("limited_user"))
            return true;
        else
            return false;
    }

    /**
     * Text fields start as "", and the flags and id start as false and 0. A key missing from the
     * response therefore leaves a usable default instead of null.
     */
    private String city = "";
    private String email = "";
    private long id;
    private boolean premium;
    private boolean pro;
    private boolean platinum;
    private String name = "";
    private String phoneNumber = "";
    private String postalCode = "";
    private String region = "";
    private String address = "";
    private String spare = "";
    private String userType = "";

    public UserAccount()
    {
    }



    /**
     * Casts its argument, so comparing with anything other than a UserAccount throws
     * ClassCastException. A null argument throws NullPointerException at getName.
     */
    @Override
    public int compareTo(Object obj) {

        return compareByName((UserAccount) obj);
    }

    /**
     * Compares names ignoring case, so "alice" sorts before "Bob" (negative result), even though
     * plain compareTo puts every lowercase letter after the uppercase ones.
     */
    public int compareByName(final UserAccount obj) {

        return name.compareToIgnoreCase(obj.getName());

    }

    /**
     * Lists the profile fields but leaves out userType and spare.
     */
    @Override
    public String toString()
    {
        StringBuilder strBuild = new StringBuilder();
        strBuild.append("{");
        strBuild.append(" city = "+city+";");
        strBuild.append(" email = "+email+";");
        strBuild.append(" id = "+id+";");
        strBuild.append(" isPremium = "+premium+";");
        strBuild.append(" isPro = "+pro+";");
        strBuild.append(" isPlatinum = "+platinum+";");
        strBuild.append(" name = "+name+";");
        strBuild.append(" phoneNumber = "+phoneNumber+";");
        strBuild.append(" postalCode = "+postalCode+";");
        strBuild.append(" region = "+region+";");
        strBuild.append(" address = "+address+"}");

        return strBuild.toString();
    }

    /**
     * Each key is copied only when it is present and not JSON null; otherwise the field keeps its
     * default. Reads run in a fixed order inside one try. If, say, is_pro holds a value getBoolean
     * cannot convert, the fields read before it stay set and every later one keeps its default.
     */
    public UserAccount(Context context, JSONObject jsonResponse) {

        this();

        try {
            if (jsonResponse.has("city") && !jsonResponse.isNull("city"))
                city = jsonResponse.getString("city");

            if (jsonResponse.has("email") && !jsonResponse.isNull("email"))
                email = jsonResponse.getString("email");

            if (jsonResponse.has("id") && !jsonResponse.isNull("id"))
                id = jsonResponse.getLong("id");

            if (jsonResponse.has("is_premium") && !jsonResponse.isNull("is_premium"))
                premium = jsonResponse.getBoolean("is_premium");

            if (jsonResponse.has("is_pro") && !jsonResponse.isNull("is_pro"))
                pro = jsonResponse.getBoolean("is_pro");

            if (jsonResponse.has("is_platinum") && !jsonResponse.isNull("is_platinum"))
                platinum = jsonResponse.getBoolean("is_platinum");

            if (jsonResponse.has("name") && !jsonResponse.isNull("name"))
                name = jsonResponse.getString("name");

            if (jsonResponse.has("phone_number") && !jsonResponse.isNull("phone_number"))
                phoneNumber = jsonResponse.getString("phone_number");

            if (jsonResponse.has("postal_code") && !jsonResponse.isNull("postal_code"))
                postalCode = jsonResponse.getString("postal_code");

            if (jsonResponse.has("region") && !jsonResponse.isNull("region"))
                region = jsonResponse.getString("region");

            if (jsonResponse.has("address") && !jsonResponse.isNull("address"))
                address = jsonResponse.getString("address");

            if (jsonResponse.has("user_type") && !jsonResponse.isNull("user_type"))
                userType = jsonResponse.getString("user_type");

        } catch (JSONException e) {
            // The full stack trace is printed and also captured as text, then sent to AppLogger
            // together with the Context.
            e.printStackTrace();
            StringWriter output = new StringWriter();
            e.printStackTrace(new PrintWriter(output));

            AppLogger.logError(context, "JSONException", "Details:- [ " + output + " ]");
            e.getMessage();
        } catch (Exception e) {
            // Any other failure, such as a null jsonResponse failing at the first has call, is
            // logged the same way under the "Exception" label.
            e.printStackTrace();
            StringWriter output = new StringWriter();
            e.printStackTrace(new PrintWriter(output));

            AppLogger.logError(context, "Exception", "Details:- [ " + output + " ]");
        }

    }


}
