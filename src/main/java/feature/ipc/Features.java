/*
 * Declares the client telemetry feature at version 1, and ALL with it as sole member.
 */
package feature.ipc;

import com.google.android.gms.common.Feature;

public abstract class Features {
   public static final Feature CLIENT_TELEMETRY = new Feature("CLIENT_TELEMETRY", 1L);
   public static final Feature[] ALL;

   static {
      ALL = new Feature[]{CLIENT_TELEMETRY};
   }
}
