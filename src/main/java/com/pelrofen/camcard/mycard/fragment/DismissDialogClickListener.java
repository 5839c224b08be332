/*
 * Dialog button listener that only dismisses the dialog it was clicked in; the fragment passed to
 * the constructor is not stored.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.DialogInterface;

class DismissDialogClickListener  implements android.content.DialogInterface.OnClickListener
{
  DismissDialogClickListener(ProfileDetailInfoFragment fragment)
  { 
    
  }
  
  public void onClick(DialogInterface dialogInterface, int i)
  {
    dialogInterface.dismiss();
  }
}
