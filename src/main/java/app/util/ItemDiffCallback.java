/*
 * Compares an old and a new list for DiffUtil. Every position pair counts as the same item, so
 * DiffUtil decides what changed only through areContentsTheSame.
 */
package app.util;

import java.util.List;

import app.waitlist.ResourceItem;

public class ItemDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
   private List newItems;
   private List oldItems;

   public ItemDiffCallback(List oldItems, List newItems) {
      this.oldItems = oldItems;
      this.newItems = newItems;
   }

   @Override
   public boolean areContentsTheSame(int oldPosition, int newPosition) {
      try {
         // Uses ResourceItem equality; a failed cast or an out-of-range index is caught and
         // reported as changed contents.
         return ((ResourceItem)this.newItems.get(newPosition)).equals(this.oldItems.get(oldPosition));
      } catch (Exception e) {
         return false;
      }
   }

   @Override
   public boolean areItemsTheSame(int oldPosition, int newPosition) {
      return true;
   }

   @Override
   public Object getChangePayload(int oldPosition, int newPosition) {
      return super.getChangePayload(oldPosition, newPosition);
   }

   @Override
   public int getNewListSize() {
      return this.newItems.size();
   }

   @Override
   public int getOldListSize() {
      return this.oldItems.size();
   }
}
