/*
 * Deletes, in a single statement, every notify row of type 1000 whose time is below a fixed
 * cutoff; the database is opened in the constructor.
 */
package com.pelrofen.camcard.maintenance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelrofen.camcard.provider.ImDatabaseHelper;

public class OldNotifyCleaner implements Runnable{
    private SQLiteDatabase database = null;
    
    public OldNotifyCleaner(Context context){
        database = ImDatabaseHelper.getInstance(context).getWritableDatabase();
    }

    @Override
    public void run() {
        database.delete("notify", "type=1000 AND time<1456761600000", null);
    }

}
