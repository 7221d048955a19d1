/*
 * Holds one customer's name, phone number, country code, email and SMS opt-in flag as a mutable
 * Serializable bean, with a plain getter and setter for each field.
 */
package app.waitlist;

import java.io.Serializable;

public class CustomerContact implements Serializable {

    private String name;
    private String phoneNumber;
    private String email;
    private String countryCode;
    /**
     * Defaults to false, so a contact counts as not opted in to SMS until setSmsOptIn(true) is
     * called.
     */
    private boolean smsOptIn;

    public boolean isSmsOptIn() {
        return smsOptIn;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setSmsOptIn(boolean smsOptIn) {
        this.smsOptIn = smsOptIn;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

}
