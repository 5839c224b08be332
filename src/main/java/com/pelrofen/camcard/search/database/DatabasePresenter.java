/*
 * Connects a SearchResultView to its card data. reload sends a CursorQueryTask to the AppExecutors
 * executor, and that task reads the view's settings and this presenter's fields. buildSortOrder
 * turns a sort choice into an SQL ORDER BY clause.
 */
package com.pelrofen.camcard.search.database;

import android.app.Activity;
import android.content.Context;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.search.view.SearchResultView;
import com.pelrofen.util.executor.AppExecutors;

public class DatabasePresenter {

    SearchResultView view;
    Context context;
    /**
     * Sort title shared between the two tasks: written on the UI thread by the query task's
     * runnable, then read by CursorUpdateTask.
     */
    CharSequence summary;

    public DatabasePresenter(SearchResultView view, Activity context){
        this.view = view;
        this.context = context;
    }

    /**
     * Every call queues a new, independent query, and each result ends up in setSortTitle.
     */
    public void reload() {
        AppExecutors.getInstance().execute(new CursorQueryTask(this));
    }

    /**
     *
     * @param position 0 sorts by name, 1 by time, 2 by company
     * @param order 0 for ascending, otherwise descending
     * @return the sort order clause
     */
    String buildSortOrder(int position, int order) {
        Util.d("DatabasePresenter", "pos " + position + "\t " + order);
        StringBuffer buffer = new StringBuffer();
        String desc = " ASC ";
        if (order != 0) {
            desc = " DESC";
        }
        // A position outside 0 to 2 matches no case and returns an empty string.
        switch (position) {
            // Example: (0, 0) gives "UPPER(sort_name_pinyin)  ASC , sort_time  ASC ", so time
            // breaks ties in the same direction as the name.
            case 0:{ // name pinyin
                String nameDesc = "UPPER(" + "sort_name_pinyin" + ") ";
                buffer.append(nameDesc + desc + ", "+  "sort_time" +" " + desc);
                break;
            }
            case 1:{ // time
                // Unlike the other cases, the name tie-break here is always ascending, whatever
                // the order argument is.
                buffer.append("sort_time " + desc + ", " + "UPPER(" + "sort_name_pinyin" + ") ASC");
                break;
            }
            case 2: { // company
                String companyDesc = "UPPER(" + "sort_comapny_pinyin" + ") ";
                buffer.append(companyDesc + desc + ", "+  "sort_time" + " " + desc);
                break;
            }
        }

        return buffer.toString();
    }

}
