/*
 * Holds one company, department and job-title entry of a contact being edited, shows it as three
 * text boxes, and turns it into a contacts-data insert, update or delete. Values come from a
 * constructor or an ObjectInputStream. inflateView shows them and readDataFromView pulls them back
 * from the boxes. toOperation calls readDataFromView first and then builds a
 * ContentProviderOperation. positions holds one four-int box per field; formatValues flattens it
 * into the data10 string and mergeValues recomputes it from originalPositions. writeFields and
 * readFields handle the three strings and positions in the same order, so a written entry can be
 * read back.
 */
package com.pelrofen.camcard.entity;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 单位\部门\职位
 */
public class OrganizationEntity extends ContactEntry {
    public String company;
    public String department;
    public String jobTitle;
    /**
     * Either null or one entry per field in the order company, department, job title, each a
     * four-int box or null. The seven-argument constructor keeps an array only when its length is
     * three.
     */
    int[][] positions;
    /**
     * Source boxes that mergeValues maps into positions. They are set only through
     * setOriginalPositions.
     */
    int[][] originalPositions;
    /**
     * Reported by isSpecial and written as is_primary by toOperation. It is changed through
     * setPendingFlag.
     */
    public boolean isPrimary;

    /**
     * The base constructor reads its own part of the stream first, then readFields reads this
     * class's fields. Any failure is rethrown as one generic read error. The stream is closed in
     * every case, so nothing more can be read from it afterwards.
     */
    public OrganizationEntity(ObjectInputStream in) throws Exception{
        super(in, 0);
        isPrimary = false;
        try {
            readFields(in);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("OrganizationEntity data read error");
        } finally {
            in.close();
        }

    }
    
    /**
     * Passes each of the three boxes to setViewListeners. It is used when there are no positions
     * to bind focus listeners to, and again after clearValues drops them.
     */
    private void initBoxes() {
        setViewListeners(itemView.findViewById(R.id.box_company));
        setViewListeners(itemView.findViewById(R.id.box_department));
        setViewListeners(itemView.findViewById(R.id.box_jobtitle));
    }
    
    @Override
    public View inflateView(Context context, ViewGroup parent, EntryListener listener, EntrySelectListener selectListener) {
        parentGroup = parent;
        this.context = context;
        this.entryListener = listener;
        this.selectListener = selectListener;
        // The view is built only once. Later calls only refresh the stored context, parent and
        // listeners, then return the same view.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.entry_org, null);
            ((TextView)itemView.findViewById(R.id.box_company)).setText(company);
            ((TextView)itemView.findViewById(R.id.box_department)).setText(department);
            ((TextView)itemView.findViewById(R.id.box_jobtitle)).setText(jobTitle);
            ((TextView)itemView.findViewById(R.id.box_company)).setInputType(inputTypeFor(type));
            ((TextView)itemView.findViewById(R.id.box_department)).setInputType(inputTypeFor(type));
            ((TextView)itemView.findViewById(R.id.box_jobtitle)).setInputType(inputTypeFor(type));
            // With positions, each box gets focus listeners tied to its own four-int box, at index
            // 0, 1 and 2. Without positions, initBoxes attaches the plain listeners.
            if (positions != null) {
                bindFocusListeners(R.id.box_company, positions[0]);
                bindFocusListeners(R.id.box_department, positions[1]);
                bindFocusListeners(R.id.box_jobtitle, positions[2]);
            } else {
                initBoxes();
            }
            
            //标签spinner
            refreshLabelSpinner();
            setLabelListener();
            
            //删除按钮
            setDeleteListener();

            addWatcherTo(R.id.box_company);
            addWatcherTo(R.id.box_department);
            addWatcherTo(R.id.box_jobtitle);
            //添加至父控件
            parent.addView(itemView);
            // This runs after the view is added, with false, so an optional entry starts with its
            // empty boxes hidden.
            updateBoxVisibility(false);
        } 
        //指定首选焦点
        valueView = itemView.findViewById(R.id.box_company);
        return itemView;
    }
    
    @Override
    public void setExtraFlag(boolean isExtra) {
        // true shows all three boxes. false hides the empty boxes again when the entry is
        // optional.
        updateBoxVisibility(isExtra);
    }
    
    @Override
    public void setPendingFlag(boolean b) {
        isPrimary = b;
    }

    
    @Override
    public void readDataFromView() {
        // The values are trimmed, so text made only of spaces becomes empty and counts as no data
        // in isDataEmpty and toOperation.
        company = ((TextView)itemView.findViewById(R.id.box_company)).getText().toString().trim();
        department = ((TextView)itemView.findViewById(R.id.box_department)).getText().toString().trim();
        jobTitle = ((TextView)itemView.findViewById(R.id.box_jobtitle)).getText().toString().trim();
    }
    
    @Override
    public String formatValues() {
        // Flattens the three boxes into twelve comma-separated numbers and writes -1,-1,-1,-1 for
        // a missing box. For example, {{1,2,3,4},null,{5,6,7,8}} gives
        // "1,2,3,4,-1,-1,-1,-1,5,6,7,8". It returns null when positions is null, and toOperation
        // then writes no position data.
        String tmp;
        if (positions != null) {
            tmp = positions[0] == null ? "-1,-1,-1,-1," : positions[0][0] + "," + positions[0][1] + "," + positions[0][2] + ","
                    + positions[0][3] + ",";

            tmp += positions[1] == null ? "-1,-1,-1,-1," : positions[1][0] + "," + positions[1][1] + "," + positions[1][2]
                + "," + positions[1][3] + ",";

            tmp += positions[2] == null ? "-1,-1,-1,-1" : positions[2][0] + "," + positions[2][1] + "," + positions[2][2]
                + "," + positions[2][3];
        } else
            tmp = null;
        return tmp;
    }
    
    @Override
    public int[][] getSubValues() {
        return positions;
    }
    
    @Override
    public String getDataText() {
        StringBuilder sb = new StringBuilder();
        appendIfNotEmpty(sb, company);
        appendIfNotEmpty(sb, department);
        appendIfNotEmpty(sb, jobTitle);
        return sb.toString();
    }
    
    @Override
    public boolean isDataEmpty() {
        // True only when all three fields are null or empty. It checks the last values read, not
        // the live boxes.
        return TextUtils.isEmpty(company) && TextUtils.isEmpty(department) && TextUtils.isEmpty(jobTitle);
    }
    
    @Override
    public boolean isSpecial() {
        return isPrimary;
    }
    
    public String getCompany() {
        // Reads the box directly and untrimmed, unlike the company field, which changes only in
        // readDataFromView. itemView must already exist.
        return ((TextView)itemView.findViewById(R.id.box_company)).getText().toString();
    }
    
    public int[][] getBoxPositions() {
        return positions;
    }
    
    @Override
    public void clearValues() {
        // Drops the positions and goes back to the plain box listeners.
        positions = null;
        initBoxes();
    }
    
    
    private void updateBoxVisibility(boolean bExist) {
        // Only a non-extra, optional entry hides boxes, and it decides from the current box text.
        // Each empty box becomes GONE. If all three are empty, the company box stays visible so
        // the entry still has one box to type in. Any other call shows all three boxes.
        if (!bExist && optional) {
            boolean isAllInvisible = true;
            if (!TextUtils.isEmpty(getCompany())) {
                itemView.findViewById(R.id.box_company).setVisibility(View.VISIBLE);
                isAllInvisible = false;
            } else {
                itemView.findViewById(R.id.box_company).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(((TextView)itemView.findViewById(R.id.box_jobtitle)).getText().toString())) {
                itemView.findViewById(R.id.box_jobtitle).setVisibility(View.VISIBLE);
                isAllInvisible = false;
            } else {
                itemView.findViewById(R.id.box_jobtitle).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(((TextView)itemView.findViewById(R.id.box_department)).getText().toString())) {
                itemView.findViewById(R.id.box_department).setVisibility(View.VISIBLE);
                isAllInvisible = false;
            } else {
                itemView.findViewById(R.id.box_department).setVisibility(View.GONE);
            }
            if (isAllInvisible)
                itemView.findViewById(R.id.box_company).setVisibility(View.VISIBLE);
        } else {
            itemView.findViewById(R.id.box_company).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.box_jobtitle).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.box_department).setVisibility(View.VISIBLE);
        }

    }
    
    public OrganizationEntity(int labelType, String labelText, String company, String department, String jobTitle, boolean isOptional) {
        this(labelType, labelText, company, department, jobTitle, null, isOptional);
    }


    public OrganizationEntity(int labelType, String labelText, String company, String department, String jobTitle, int[][] positions, boolean isOptional) {
        // Passes 4 as the first base argument, with no data text and no values.
        super(4, labelType, labelText, null, null);
        this.optional = isOptional;
        this.isPrimary = false;
        this.company = company;
        this.department = department;
        this.jobTitle = jobTitle;
        // A positions array of any other length is ignored and positions stays null. This keeps
        // the three fixed indexes in formatValues and inflateView in range.
        if (positions != null && positions.length == 3) {
            this.positions = positions;
        }
    }
    

    @Override
    public ContentProviderOperation toOperation(long rawContactId) {
        // Refreshes the fields from the boxes first, so the view must already be inflated. state
        // picks the result: 0 gives nothing, 1 inserts unless all fields are empty, 3 deletes row
        // rowId, and 2 updates that row, or deletes it when all fields are now empty.
        readDataFromView();
        boolean isEmpty = (TextUtils.isEmpty(company) && TextUtils.isEmpty(department) && TextUtils.isEmpty(jobTitle));
        ContentProviderOperation.Builder builder = null;
        switch (state) {
        case 0:
            return null;
        case 1:
            if (isEmpty) return null;
            builder = ContentProviderOperation.newInsert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI);
            final String pos = formatValues();
            // On insert, data10 is written only when there are positions and includeData is true.
            if (!TextUtils.isEmpty(pos) && includeData) {
                builder.withValue("data10", pos);
            }
            
            // When autoSave is off, a new row gets dirtyFlags 8, which is then written to data12
            // below.
            if (!autoSave) {
                dirtyFlags = 8;
            }
            break;
        case 3:
            return ContentProviderOperation.newDelete(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, rowId)).build();
        case 2:
            if (isEmpty) {
                return ContentProviderOperation.newDelete(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, rowId)).build();
            }
            builder = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, rowId));
            final String posi = formatValues();
            // On update, data10 is set to null rather than left as it was when there are no
            // positions or includeData is false.
            if (!TextUtils.isEmpty(posi) && includeData) {
                builder.withValue("data10", posi);
            } else {
            	builder.withValue("data10", null);
            }
 
            break;
        default:
            break;
        }
        
        builder.withValue("contact_id", rawContactId);
        builder.withValue("content_mimetype", type);
        builder.withValue("data2", labelType);
        // The custom label text goes to data3 only when labelType is 0.
        if (labelType == 0) {
            builder.withValue("data3", labelText);
        }
        // Company, department and job title go into data6, data5 and data4.
        builder.withValue("data6", company);
        builder.withValue("data5", department);
        builder.withValue("data4", jobTitle);
        // data1 joins the non-empty fields with single spaces. For example, company "North", no
        // department and title "Lead" give "North Lead". When company is empty, trim removes the
        // leading space.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(company)) {
            sb.append(company);
        }
        if (!TextUtils.isEmpty(department)) {
            sb.append(" ").append(department);
        }
        if (!TextUtils.isEmpty(jobTitle)) {
            sb.append(" ").append(jobTitle);
        }
        builder.withValue("data1", sb.toString().trim());
        builder.withValue("is_primary", isPrimary);
        // data12 is written only when dirtyFlags is positive.
        if (dirtyFlags > 0) {
            builder.withValue("data12", String.valueOf(dirtyFlags));
        }
        return builder.build();
    }
        
    /**
     * Reads in the order writeFields writes: company, department, job title, then positions. Each
     * string goes through toString, so a null object throws here, and the stream constructor turns
     * that into its read error. positions is cast with no length check.
     */
    void readFields(ObjectInputStream in) throws IOException, ClassNotFoundException {
        company = in.readObject().toString();
        department = in.readObject().toString();
        jobTitle = in.readObject().toString();
        positions = (int[][]) in.readObject();
    }

    @Override
    void writeFields(ObjectOutputStream out) throws IOException{
        // Writes the base fields first, then the three strings through writeString, then positions
        // as one object, matching the read order.
        super.writeFields(out);
        writeString(out, company);
        writeString(out, department);
        writeString(out, jobTitle);
        out.writeObject(positions);
    }
    
    
    public void setOriginalPositions(int[][] originalPositions) {
        this.originalPositions = originalPositions;
    }

    @Override
    public int[] getValues() {
        // This entry keeps its boxes in positions, which getSubValues and collectValues expose
        // instead.
        return null;
    }

    @Override
    public void mergeValues(int[] selectRange, int[] originalRange) {
        // Recomputes each box from its original with Util.mapBounds and the two ranges. This
        // happens only when both arrays exist and have the same length; otherwise positions is
        // left unchanged.
        if ((positions != null) && (originalPositions != null) && (positions.length == originalPositions.length)) {
            for (int i = 0; i < originalPositions.length; i++) {
                positions[i] = Util.mapBounds(originalPositions[i], selectRange, originalRange);
            }
        }
    }
    
    @Override
    public void collectValues(List<int[]> result) {
        // Adds the non-null box arrays themselves to result, not copies, so later changes to those
        // arrays show up in positions.
        if (positions != null) {
            for (int[] is : positions) {
                if (is != null) {
                    result.add(is);
                }
            }
        }
    }
    
}
