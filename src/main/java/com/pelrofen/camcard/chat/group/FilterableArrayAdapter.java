package com.pelrofen.camcard.chat.group;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter backed by a list of arbitrary objects. Each item is shown
 * through its toString() in a TextView; the filter matches the whole text
 * or any single word of it, ignoring case.
 */
public class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {

    /**
     * The objects currently shown by this adapter.
     */
    private  List<T> items;

    /**
     * Lock used by the filter to make a synchronized copy of the original
     * list of data.
     */
    private final Object lock = new Object();


    /**
     * Id of the TextView inside the inflated layout; 0 means the inflated
     * view itself is the TextView.
     */
    private int textViewId = 0;

    /**
     * The layout resource inflated to display the content of this adapter.
     */
    private int resource;

    /**
     * A snapshot of the full list, taken on the first filter run. Later filters always start from
     * it, so later changes to the list passed in are not seen by filtering.
     */
    private ArrayList<T> originalItems;
    private LayoutInflater inflater;
    private ItemFilter filter;

    /**
     * Constructor
     *
     * @param context The current context.
     * @param resource The resource ID for a layout file containing a TextView to use when
     * instantiating views.
     * @param objects The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(Context context, int resource, List<T> objects) {
        inflater = (LayoutInflater)context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        // The list is kept by reference and shown as is until a filter result replaces it.
        this.items = objects;
        this.textViewId = 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
        return items.size();
    }

    /**
     * {@inheritDoc}
     */
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * {@inheritDoc}
     */
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever filtering changes the list.
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getDropDownView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView text;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            // textViewId is never changed from 0 here, so the inflated root itself must be a
            // TextView or the cast fails.
            if (textViewId == 0) {
                // If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                // Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(textViewId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        T item = getItem(position);
        // CharSequence items are set directly and keep any styling. Other items use toString, so a
        // null item throws.
        if (item instanceof CharSequence) {
            text.setText((CharSequence)item);
        } else {
            text.setText(item.toString());
        }

        return view;
    }

    /**
     * {@inheritDoc}
     */
    public Filter getFilter() {
        // Created lazily, and one filter is shared for the adapter's lifetime.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();
            ArrayList<T> filterList;

            // Runs on the filter's worker thread. The first run copies the current items, under
            // the lock, as the master list.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<T>(items);
                }
            }

            // A null or empty constraint returns a copy of all original items.
            if (constraint == null || constraint.length() == 0)
            {
                // if no filter is given just return everything we have
                synchronized (lock) {
                    filterList = new ArrayList<T>(originalItems);
                }
                results.values = filterList;
                results.count  = filterList.size();
            }
            else
            {
                // Both the constraint and the item text are lowercased with the default locale, so
                // matching ignores case.
                constraint = constraint.toString().toLowerCase();
                // Work on a copy of the original items
                synchronized (lock) {
                    filterList = new ArrayList<T>(originalItems);
                }

                int size      = filterList.size();
                ArrayList<T> newList = new ArrayList<T>();
                T constraintString;

                // Loop through every item
                for (int i = 0; i < size; i++)
                {
                        constraintString = filterList.get(i);

                    // Add it to the list if it contains what we need to
                    if (constraintString.toString().toLowerCase().contains(constraint))
                    {
                        newList.add(constraintString);
                    }
                    else
                    {
                        // Or check different words in the string
                        String[] wordList = constraintString.toString().toLowerCase().split(" ");
                        String word;
                        for (int j = 0; j < wordList.length; j++)
                        {
                            word = wordList[j];
                            if (word.contains(constraint))
                            {
                                newList.add(constraintString);
                                break;
                            }
                        }
                    }
                }
                results.values = newList;
                results.count  = newList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // The shown list is replaced by the filter result. An empty result invalidates the
            // data set instead of reporting a change.
            items = (List<T>) results.values;

            if (results.count > 0)
            {
                notifyDataSetChanged();
            }
            else
            {
                notifyDataSetInvalidated();
            }
        }
    }
}
