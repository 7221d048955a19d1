/*
 * Holds app-wide constants: three base URLs built once through NoshUtils, the app name, and two
 * colour enums that pair an integer id with a background and a text colour string. Nothing here
 * changes at runtime, so callers read the values directly.
 */
package com.velmerex.list.NoshList.util;

//The below constants consists of the static urls used across the app.
public interface AppConstants {

    /**
     * Interface fields are public static final and computed once when the interface is
     * initialized. Later changes seen by NoshUtils do not affect them.
     */
    String customerBaseUrl = NoshUtils.getLanguageFileName("https://www.service.example","customer");
    String appBaseUrl = NoshUtils.getLanguageFileName("https://www.service.example","app");
    String apiBaseUrl = NoshUtils.widgetHtmlKey("https://www.service.example");
    /**
     * Filled from defaultAppName() when the interface is initialised, so it never changes after
     * that.
     */
    CharSequence appName = defaultAppName();

    static CharSequence defaultAppName() {
            return "QueueDesk";
    }

    /**
     * Ids run from 0 to 5, and Grey uses -1, so an id matches the ordinal for every constant
     * except Grey, whose ordinal is 6.
     */
    enum ResourceStatusColor {

        Green(0, "#c8f1bf", "#37cb00"),
        Red(1, "#ffc8c2", "#ff360c"),
        Purple(2, "#edcaf9", "#b113e4"),
        Blue(3, "#c1dfff", "#007dff"),
        Orange(4, "#ffe7c0", "#ff9c00"),
        Yellow(5, "#fef7c1", "#f8da00"),
        Grey(-1, "#d8d6d6", "#626262");

        ResourceStatusColor(int id, String statusColor, String textColor) {
            this.id = id;
            this.bgColor = statusColor;
            this.textColor = textColor;
        }

        private int id;
        private String bgColor;
        private String textColor;


        public String getBgColor() {
            return bgColor;
        }

        public String getTextColor() {
            return textColor;
        }

        public int getId() {
            return id;
        }
    }


    /**
     * Ids run from 0 to 8 and match the ordinals. Grey and Grey1 have the same colours under
     * different ids, and this enum exposes only the id and the text colour.
     */
    enum PartyStatusColor {

        Grey(0, "#d8d6d6", "#626262"),
        Grey1(1, "#d8d6d6", "#626262"),
        Green(2, "#c8f1bf", "#37cb00"),
        Red(3, "#ffc8c2", "#ff360c"),
        Purple(4, "#edcaf9", "#b113e4"),
        Blue(5, "#c1dfff", "#007dff"),
        Orange(6, "#ffe7c0", "#ff9c00"),
        Yellow(7, "#fef7c1", "#f8da00"),
        NoColor(8, "#ffffff", "#ffffff");

        PartyStatusColor(int id, String statusColor, String textColor) {
            this.id = id;
            this.bgColor = statusColor;
            this.textColor = textColor;
        }

        private int id;
        private String bgColor;
        private String textColor;

        public String getTextColor() {
            return textColor;
        }

        public int getId() {
            return id;
        }
    }
}
