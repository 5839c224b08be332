/*
 * Base row of the card-update comparison list, holding its type, the selected (comparison side)
 * and pending flags, and the initial checked state. Its default methods return null or false or do
 * nothing; UpdateImageItem overrides them.
 */
package com.pelrofen.camcard.cardupdate;

public class UpdateItem
{
    
    public int type;
    
    public boolean selected;
    
    public boolean pending = false;
    
    public boolean checked;
    
    public UpdateItem()
    {
    }
    
    public Object getData()
    {
        // Returns null; callers rely on subclasses to supply the row's value.
        return null;
    }
    
    public void setChecked(boolean isChecked)
    {
        
    }
    
    public boolean isChecked()
    {
        // Returns false, so getCheckedData skips rows that do not override it.
        return false;
        
    }
}
