/*
 * Accepts an edit only when the resulting text parses to an integer within the bounds, inclusive;
 * returning null keeps the edit, returning an empty string drops it.
 */
package app.util;

import android.text.InputFilter;
import android.text.Spanned;

public class RangeInputFilter implements InputFilter {
   private int max;
   private int min;

   public RangeInputFilter(String min, String max) {
      this.min = Integer.parseInt(min);
      this.max = Integer.parseInt(max);
   }

   private boolean isInRange(int first, int second, int value) {
      // Bounds work in either order, e.g. 10 then 1 accepts 1 to 10.
      if(second > first) {
         if(value < first || value > second) {
            return false;
         }

         return true;
      } else if(value < second || value > first) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int destStart, int destEnd) {
      try {
         // Example: with range 1 to 12, typing 5 after 1 forms 15 and is dropped; clearing the
         // field forms an unparsable empty string, also dropped.
         String result = dest.subSequence(0, destStart).toString() + source.subSequence(start, end) + dest.subSequence(destEnd, dest.length());
         if(this.isInRange(this.min, this.max, Integer.parseInt(result))) {
            return null;
         }
      } catch (NumberFormatException e) {
         e.printStackTrace();
      }

      return "";
   }
}
