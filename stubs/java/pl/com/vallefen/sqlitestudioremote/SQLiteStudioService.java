// Stand-in for the SQLiteStudio remote service (a debug-build server through which the desktop
// SQLiteStudio browses the app's databases; the library is not served): it starts no server and
// only logs that the remote browser is not available.
package pl.com.vallefen.sqlitestudioremote;

import android.content.Context;
import android.util.Log;

import pl.com.vallefen.sqlitestudioremote.util.SqlTextUtils;

public class SQLiteStudioService {

    private static final SQLiteStudioService INSTANCE = new SQLiteStudioService();

    public static SQLiteStudioService instance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Log.i(SqlTextUtils.APP_NAME, "remote database browser not available in this build");
    }
}
