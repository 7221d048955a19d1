package app.util;

import java.util.List;

import app.waitlist.ResourceItem;

/**
 * The lists are kept as given, so changing them after construction changes the sizes and answers
 * reported.
 */
public class ItemDiffCallback extends androidx.recyclerview.widget.f_2.b_2 {
   private List newItems;
   private List oldItems;

   public ItemDiffCallback(List oldItems, List newItems) {
      this.oldItems = oldItems;
      this.newItems = newItems;
   }

   @Override
   public boolean a(int oldPosition, int newPosition) {
      try {
         // Compares with equals, and an out-of-range position or a non-ResourceItem counts as
         // unequal.
         return ((ResourceItem)this.newItems.get(newPosition)).equals(this.oldItems.get(oldPosition));
      } catch (Exception e) {
         return false;
      }
   }

   @Override
   public boolean b(int oldPosition, int newPosition) {
      // Always true for every pair of positions.
      return true;
   }

   @Override
   public Object c(int oldPosition, int newPosition) {
      return super.c(oldPosition, newPosition);
   }

   @Override
   public int d() {
      return this.newItems.size();
   }

   @Override
   public int e() {
      return this.oldItems.size();
   }
}
