/*
 * Closeable whose close does nothing. getInstance ignores both arguments and returns one shared
 * instance created at class load.
 */
package util;

import java.io.Closeable;

public final class NoOpCloseable implements Closeable {


  private NoOpCloseable( boolean enabled, ServiceListener aServiceListener ) {}

  private static final NoOpCloseable NO_OP_INSTANCE = new NoOpCloseable(false, null);

  public static NoOpCloseable getInstance( boolean enabled, ServiceOptions options) { return NO_OP_INSTANCE; };


  @Override
  public final void close() {}
}
