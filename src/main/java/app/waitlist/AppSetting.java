package app.waitlist;

/**
 * AppSetting holds the settings for the application.
 */
public class AppSetting
{
    /**
     * Setters store their argument as given. A getter returns null only after a setter was passed
     * null.
     */
    private String code = "";
    private String description = "";
    /**
     * Held as text, not a boolean; the default is "no".
     */
    private String enabled = "no";
    private String iconUrl = "";
    private String label = "";
    private String notes = "";
    /**
     * Defaults apply until a setter runs: priority 1, version "1", enabled "no", and "" for every
     * other field.
     */
    private int priority = 1;
    private String token = "";
    /**
     * Version is a string, so any comparison is textual: "10" sorts before "9".
     */
    private String version = "1";

    /**
     * Returns the icon url.
     */
    public String getIconUrl()
    {
        return iconUrl;
    }

    /**
     * Returns the version of app setting.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Returns the token.
     */
    public String getToken() {
        return token;
    }

    /**
     * Returns the label for app settings.
     */
    public String getLabel()
    {
        return label;
    }

    /**
     * Returns the description for app settings.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns the code of app settings.
     */
    public String getCode() {
        return code;
    }

    /**
     * Returns the notes if any in app settings.
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Returns whether the application setting is enabled.
     */
    public String getEnabled() {
        return enabled;
    }

    /**
     * Returns the priority of AppSetting.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets the icon url for App setting.
     * @param iconUrl
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Sets the version.
     * @param version
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Sets the token.
     * @param token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Sets the label for app setting.
     * @param label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Sets the description for app settings.
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets the code for app settings.
     * @param code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Sets the notes for app settings.
     * @param notes
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Sets whether the app setting is enabled.
     * @param enabled
     */
    public void setEnabled(String enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets the priority for app settings.
     * @param priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }
}
