/*
 * Bound-service client for the phenotype service. It supplies the service descriptor, start
 * action, minimum APK version and fixed id that BoundServiceClient needs. createServiceInterface
 * wraps the binder: a null binder yields null, and a PhenotypeService in the same process is used
 * directly. Any other binder is wrapped in a PhenotypeServiceProxy.
 */
package phenotype;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import client.BoundServiceClient;
import client.ServiceClientSettings;

public final class PhenotypeClient extends BoundServiceClient {

	public PhenotypeClient( Context context, Looper looper, ServiceClientSettings settings, com.google.android.gms.common.api.c_2.a_2 callbacks, com.google.android.gms.common.api.c_2.b_2 failedListener ) {
		super( context, looper, 51, settings, callbacks, failedListener );
	}

	@Override protected final String getServiceDescriptor() {
		return "com.google.android.gms.phenotype.internal.IPhenotypeService";
	}

	@Override protected final String getStartServiceAction() {
		return "com.google.android.gms.phenotype.service.START";
	}

	@Override public final int getMinApkVersion() {
		return 11925000;
	}

	@Override protected final IInterface createServiceInterface( IBinder binder ) {
		if( binder == null ) {
			return null;
		} else {
			// queryLocalInterface returns an object only when the binder's implementation lives in
			// this process. Otherwise the proxy path is taken.
			IInterface iInterface = binder.queryLocalInterface( "com.google.android.gms.phenotype.internal.IPhenotypeService" );
			return iInterface instanceof PhenotypeService ? (PhenotypeService)iInterface : new PhenotypeServiceProxy( binder );
		}
	}
}
