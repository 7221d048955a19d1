package base;

import android.app.Application;

/**
 * Base of the app's Application class (util.CommonListApp).
 */
public class AppUtils extends Application {
}
