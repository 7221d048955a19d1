/*
 * A LinkedHashMap that also keeps its keys in a list, so a key's position can be looked up or a
 * key fetched by index.
 */
package app.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderedMap extends LinkedHashMap {
   ArrayList keyOrder = new ArrayList();

   public int indexOfKey(Object key) {
      return this.keyOrder.indexOf(key);
   }

   public Object getKeyAt(int index) {
      return this.keyOrder.get(index);
   }

   @Override
   public void clear() {
      super.clear();
      this.keyOrder.clear();
   }

   @Override
   public Object put(Object key, Object value) {
      // Only a new key is appended, so re-putting keeps its place: put a, b, a gives order [a, b]
      // and indexOfKey(a) is 0.
      if(!super.containsKey(key)) {
         this.keyOrder.add(key);
      }

      return super.put(key, value);
   }

   @Override
   public void putAll(Map m) {
      for(Object e : m.entrySet()) {
         Map.Entry entry = (Map.Entry)e;
         this.put(entry.getKey(), entry.getValue());
      }
   }

   @Override
   public Object remove(Object key) {
      if(super.containsKey(key)) {
         this.keyOrder.remove(key);
      }

      return super.remove(key);
   }
}
