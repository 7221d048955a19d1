/*
 * Returns typed values by key from a JSON object, or the caller's default when the key is absent
 * or its value cannot be converted.
 */
package app.util;

import android.content.Intent;

import org.json.JSONObject;

public class IntentOrJsonReader {
   private Intent intent = null;
   private JSONObject json;

   public IntentOrJsonReader(JSONObject json) {
      this.json = json;
   }

   public boolean getBoolean(String key, boolean defaultValue) {
      // When json is set it alone is consulted; the intent extras are read only when json is null.
      if(this.json != null) {
         try {
            if(this.json.has(key)) {
               // getBoolean accepts a JSON boolean or the text true/false; anything else throws,
               // is swallowed, and leaves the default in place.
               defaultValue = this.json.getBoolean(key);
            }
         } catch (Exception e) {
            ;
         }
      } else if(this.intent != null && this.intent.getExtras().containsKey(key)) {
         defaultValue = Boolean.parseBoolean(this.intent.getExtras().getString(key));
      }

      return defaultValue;
   }

   public String getString(String key, String defaultValue) {
      if(this.json != null) {
         try {
            if(this.json.has(key)) {
               defaultValue = this.json.getString(key);
            }
         } catch (Exception e) {
            ;
         }
      } else if(this.intent != null && this.intent.getExtras().containsKey(key)) {
         defaultValue = this.intent.getExtras().getString(key);
      }

      return defaultValue;
   }
}
