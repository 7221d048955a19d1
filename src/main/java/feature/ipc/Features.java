package feature.ipc;

import x1.d_2;

public abstract class Features {
   public static final d_2 CLIENT_TELEMETRY = new d_2("CLIENT_TELEMETRY", 1L);
   public static final d_2[] ALL;

   static {
      // ALL must list every constant declared above.
      ALL = new d_2[]{CLIENT_TELEMETRY};
   }
}
