// Stand-in for the maker's shared library (not served): the base Application class.
package base;

import android.app.Application;

public class BaseApplication extends Application {
}
