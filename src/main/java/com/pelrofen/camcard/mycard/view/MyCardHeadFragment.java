/*
 * Shows the header for the user's own card: name, title, company and avatar, or a login and
 * register prompt when no one is logged in. onCreate reads the card id from the arguments, and
 * onCreateView binds the views. onActivityCreated then draws placeholder content through
 * refreshHeadView. onStart runs loader 0 on the activity's loader manager only when the card id is
 * positive and the user is logged in, and onStop destroys it. HeadLoaderCallbacks reads the card's
 * data rows, fills the views, passes the card image to MainActivity as its avatar and reports a
 * completeness score through scrollMeProfile.
 */
package com.pelrofen.camcard.mycard.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.login.LoginActivity;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.mycard.BigAvatarDialogFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.RegisterAccountActivity;
import com.pelrofen.view.RoundRectImageView;
import app.util.AppUtils;

import java.io.File;

public class MyCardHeadFragment extends Fragment implements android.view.View.OnClickListener
{
  private TextView nameView;
  private TextView titleView;
  private TextView companyView;
  private RoundRectImageView avatarView;
  /**
   * -1 means there is no card, and loader work runs only when the id is above 0. onLoadFinished
   * sets it back to -1 when the card is gone or the user has logged out.
   */
  private long cardId = -1;
  /**
   * Created on the first onStart and reused, so every initLoader call gets the same callbacks
   * object.
   */
  private HeadLoaderCallbacks loaderCallbacks = null;
  
  /**
   * Puts the header into its no-data state. It returns early before onCreateView has produced a
   * view, and it resets the avatar to the add-avatar image on every call.
   */
  private void refreshHeadView()
  {
    View rootview = getView();
    if(rootview == null)
    {
      return;
    }
    
    RelativeLayout loginLayout = (RelativeLayout)rootview.findViewById(R.id.mycard_head_login_layout);
    LinearLayout headLayout = (LinearLayout)rootview.findViewById(R.id.mycard_head_normal_layout);
    avatarView.setImageResource(R.drawable.mycard_add_avatar);
    // Logged out: only the login layout shows, its two buttons are wired to onClick, and the
    // avatar is disabled, so it cannot be clicked.
    if(Util.isNotLoggedIn(getActivity()))
    {
      loginLayout.setVisibility(View.VISIBLE);
      rootview.findViewById(R.id.mycard_head_login).setOnClickListener(this);
      rootview.findViewById(R.id.mycard_head_register).setOnClickListener(this);
      headLayout.setVisibility(View.GONE);
      avatarView.setEnabled(false);
    }
    else
    {
      headLayout.setVisibility(View.VISIBLE);
      loginLayout.setVisibility(View.GONE);
      avatarView.setEnabled(true);
      avatarView.setOnClickListener(this);
      
      // With no card (cardId -1) the account email and gray placeholder texts are shown. With a
      // card, title and company are cleared to empty white text until the loader fills them.
      int contentColor = getResources().getColor(R.color.color_font_white);
      String titleStr = "";
      String companyStr = "";
      
      if(cardId == -1) // 没有创建MyCard
      {
        nameView.setText((((BcrApplication)getActivity().getApplication()).getCurrentAccount()).getEmail());
        contentColor = getResources().getColor(R.color.color_font_gray2);
        titleStr = getString(R.string.c_text_mycard_no_title);
        companyStr = getString(R.string.c_text_mycard_no_company);
      }

      titleView.setTextColor(contentColor);
      companyView.setTextColor(contentColor);
      
      titleView.setText(titleStr);
      companyView.setText(companyStr); 
    }
  }  
    
public void showBigAvatar() {
  Activity activity = getActivity();
  LogAgent2.logAction(5525);
  BigAvatarDialogFragment bigAvatarDialogFragment = BigAvatarDialogFragment.newInstance(cardId, true);
  bigAvatarDialogFragment.show(getFragmentManager(), "MyCardHeadFragment_bigAvatarDialogFragment");
}
  
  /**
   * Loads the rows of the card named by the outer cardId and turns them into header content and a
   * profile score.
   */
  class HeadLoaderCallbacks implements LoaderManager.LoaderCallbacks
  {

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
      // The selection keeps only the mimetypes handled in onLoadFinished. Sorting by is_primary
      // DESC puts primary rows first, so the first-match checks below prefer them.
      Uri dataUri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
      String queryData = "content_mimetype IN (1,5,2,4,15,12)";
      CursorLoader cursorLoader = new CursorLoader(getActivity(), dataUri, null, queryData, null, "is_primary DESC");
      return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
      Cursor cursor = (Cursor)data;
      long cur_id = -1;
      
      boolean hasName = false;
      boolean hasEmail = false;
      boolean hasPhone = false;    
      boolean hasTitle = false;
      boolean hasCompanyName = false;
      boolean hasAvatar = false;
      
      // Score parts: avatar 2, and name, email and phone 2 each in porCnt2, then title and company
      // 1 each in porCnt3. The highest total is 2+6+2=10.
      int porCnt = 0;
      int porCnt2 = 0;
      int porCnt3 = 0;
      int porCnt4 = 0;
      
      // The current card id is read again instead of trusting cardId, so a card deleted while
      // loading is caught here.
      cur_id = Util.getMyCardId(getActivity());

      BcrApplication app = (BcrApplication)getActivity().getApplication();
      com.pelrofen.camcard.BcrApplication.AccountState currAccount = app.getCurrentAccount();
      
      // No card: reset to placeholders, send score 0, ask MainActivity to reload, and destroy the
      // loader. onStop then skips its own destroy because cardId is no longer above 0.
      if (cur_id == -1)
      {
        
        cardId = -1;
        refreshHeadView();
        ((MainActivity)getActivity()).scrollMeProfile(0);
        ((MainActivity)getActivity()).reloadMeProfile();
        getActivity().getSupportLoaderManager().destroyLoader(0);
      }
      else
      {
        // Logged out while a card exists: drop the loader and clear MainActivity's avatar without
        // touching the header views.
        if(Util.isNotLoggedIn(getActivity()))
        {
          cardId = -1;
          getActivity().getSupportLoaderManager().destroyLoader(0);
          ((MainActivity)getActivity()).setMeAvatar(null);
        }
        else
        {
          int contentColor = getResources().getColor(R.color.color_font_white);
          int colorTip = getResources().getColor(R.color.color_font_gray2);
          
          // A null cursor leaves every flag false, so every placeholder below is applied.
          if(cursor != null)
          {
            int typeIdx = cursor.getColumnIndex("content_mimetype");
            int dataIdx = cursor.getColumnIndex("data1");
            int idIdx = cursor.getColumnIndex("_id");
            
            
            while (cursor.moveToNext() == true)
            {
              int mimeType = cursor.getInt(typeIdx);
              String dataStr = cursor.getString(dataIdx);
              // The name is set from the first name row even when that row is empty. hasName
              // becomes true only for non-empty text, so a later name row can still overwrite an
              // empty one.
              if (mimeType == 1 && !hasName)
              {
                if(!TextUtils.isEmpty(dataStr))
                {
                  hasName = true;
                }
                nameView.setText(dataStr);
              }

              else if (mimeType == 2 &&!hasEmail)
              {
                // An email counts toward the score only when its data2 type is 2 or 17.
                if (!TextUtils.isEmpty(dataStr))
                {
                  int type = cursor.getInt(cursor.getColumnIndex("data2"));
                  if (type == 2 || type == 17)
                  {
                    hasEmail = true;
                  }
                }
              }
              else if (mimeType == 5 && !hasPhone)
              {
                if (!TextUtils.isEmpty(dataStr))
                {
                  hasPhone = true;
                }
              }
              else if (mimeType == 4)
              {
                
                // Every organisation row sets the title and company flags from data4 and data6.
                // The text views are written only from a row whose is_primary is above 0.
                String titleStr = cursor.getString(cursor.getColumnIndex("data4"));
                String companyNameStr = cursor.getString(cursor.getColumnIndex("data6"));
                
                if (!TextUtils.isEmpty(titleStr))
                {
                  hasTitle = true;
                }
                if (!TextUtils.isEmpty(companyNameStr))
                {
                  hasCompanyName = true;
                }

                int primary = cursor.getInt(cursor.getColumnIndex("is_primary"));
                boolean isDefault = primary > 0 ? true : false;
                if (isDefault)
                {
                  
                  titleView.setTextColor(contentColor);
                  companyView.setTextColor(contentColor);
                  titleView.setText(titleStr);
                  companyView.setText(companyNameStr); 
                }

              }
              else if(mimeType == 15)
              {
                // data1 holds an image file path. If decoding runs out of memory, the error is
                // printed but hasAvatar is still set, so the add-avatar placeholder is not
                // restored.
                if(!TextUtils.isEmpty(dataStr))
                {
                  try {
                    Bitmap bm = Util.decodeFile(dataStr);
                    avatarView.setImageBitmap(bm);
                  } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                  }
                  hasAvatar = true;
                }                
              }
              else if (mimeType == 12)
              {
                // data4 of the card-image row is the target height passed to loadCardBitmap.
                int extra1 = cursor.getInt(cursor.getColumnIndex("data4"));
                int finallHeight = extra1;
                String path = dataStr;
                if (path != null)
                {

                    // fall back to the profile copy of the card image when the stored file is missing
                    if (!AppUtils.fileExists(path))
                    {
                      // If the stored image file is missing, BASE_DIR + uid +
                      // /.CamCard_Profile/mycard_front.jpg is tried. When that file exists, the
                      // row's data1 is updated to it so later loads use it directly.
                      StringBuilder tempFileName = new StringBuilder().append(PathConstants.BASE_DIR).append(currAccount.getUid()).append(File.separator).append(".CamCard_Profile");
                      String currPath = AppUtils.buildStringTwo(tempFileName, File.separator, "mycard_front.jpg");
                      if (AppUtils.fileExists(currPath))
                      {
                        Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
                        ContentValues values = AppUtils.contentValuesOf("data1", currPath);
                        ContentResolver cr = getActivity().getContentResolver();
                        cr.update(uri, values, "content_mimetype=12", null);
                        path = currPath;
                      }
                    }                  
                  
                  // Fallback chain: the card image at the stored height, then the default card
                  // drawable, then the same drawable with inSampleSize 2 (half width and height, a
                  // quarter of the pixels). bm can still be null when it reaches setMeAvatar.
                  Bitmap bm = null;

                  try
                  {
                    bm = Util.loadCardBitmap(path, null, finallHeight);
                  }
                  catch (OutOfMemoryError e)
                  {
                    e.printStackTrace();
                  }
                  if (bm == null)
                  {
                    try
                    {
                      bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_card);
                    }
                    catch (OutOfMemoryError e)
                    {

                      e.printStackTrace();
                      try
                      {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inSampleSize = 2;
                        bm = BitmapFactory.decodeResource(getResources(), R.drawable.default_card, opts);
                      }
                      catch (OutOfMemoryError e1)
                      {
                        e1.printStackTrace();
                      }

                    }
                  }

                 ((MainActivity)getActivity()).setMeAvatar(bm);
                }
              }
              
            }
          }
          
          if(hasAvatar)
          {
            porCnt += 2;
          }
          else
          {
            avatarView.setImageResource(R.drawable.mycard_add_avatar);          
          }
          
          if(hasName)
          {
            porCnt2 += 2;
          }
          else
          {
            // Without a non-empty name, any empty text set in the loop is replaced by an empty
            // string.
            nameView.setText("");
          }
          
          if(hasEmail)
          {
            porCnt2 += 2;
          }
          
          if(hasPhone)
          {
            porCnt2 += 2;
          }
          
          
          // A missing company or title gets the gray placeholder string, overriding anything
          // written in the loop.
          if(hasCompanyName)
          {
            porCnt3 ++;
          }
          else
          {
            companyView.setTextColor(colorTip);
            companyView.setText(R.string.c_text_mycard_no_company);
          }
          
          if(hasTitle)
          {
            porCnt3 ++;
          }
          else
          {
            titleView.setTextColor(colorTip);
            titleView.setText(R.string.c_text_mycard_no_title);
          }
          
          // Example: avatar, name, phone and title give 2 + 4 + 1 = 7, which is passed to
          // scrollMeProfile.
          porCnt4 = porCnt + porCnt2 + porCnt3;
          ((MainActivity)getActivity()).scrollMeProfile(porCnt4);
        }
        
      }
      
      
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
      
    }
    
  }
  
  

  /**
   * Runs after onCreateView, so the view fields used by refreshHeadView are already bound.
   */
  public void onActivityCreated(Bundle savedInstanceState)
  { // override method
    super.onActivityCreated(savedInstanceState);
    refreshHeadView();
  }

  /**
   * Dispatches on the id of the clicked view. The root view is always wired, while the avatar and
   * the login and register buttons are wired only by refreshHeadView in the matching login state.
   */
  public void onClick(View v)
  {

    int id = v.getId();
    if (id == R.id.mycard_head_login)
    {
      LogAgent2.logAction(100153);
      
      Intent intent = new Intent(getActivity(), LoginActivity.class);
      intent.putExtra("LoginAccountFragment.Login_from", 108);
      // Started through the activity with request code 1, so the result goes to the activity
      // rather than to this fragment.
      getActivity().startActivityForResult(intent, 1);
          
    }

    else if (id == R.id.mycard_head_register)
    {
      LogAgent2.logAction(100152);      
      
      Intent intent = new Intent(getActivity(), RegisterAccountActivity.class);  
      intent.putExtra("RegisterAccountActivity.from", 103);
      
      startActivity(intent);
    }

    else if (id == R.id.mycard_head_head)
    {
      // With a saved card the big avatar dialog opens; otherwise MainActivity is asked to update
      // the profile.
      if (cardId > 0)
      {
        showBigAvatar();
      }
      else
      {
        ((MainActivity)getActivity()).updateMeProfile();
      }

    }

    else  if (id == R.id.root)
    {
      // Root clicks are forwarded only when logged in and only when the host really is
      // MainActivity. The other branches cast without this check.
      if (!Util.isNotLoggedIn(getActivity()) && getActivity() instanceof MainActivity)
      {
        ((MainActivity) getActivity()).onMeProfileUpdated();
      }
    }

  }

  public void onCreate(Bundle savedInstanceState)
  { // override method
    super.onCreate(savedInstanceState);
    // The arguments bundle must be present. A missing key gives -1, meaning no card.
    cardId = getArguments().getLong("MyCardHeadFragment.intent_id", -1);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  { // override method
    View meProfileRootView = inflater.inflate(R.layout.fragment_mycard_head, container, false);
    // The root itself takes clicks, and its id is matched against R.id.root in onClick.
    meProfileRootView.setOnClickListener(this);
    avatarView = (RoundRectImageView)meProfileRootView.findViewById(R.id.mycard_head_head);
    nameView = (TextView)meProfileRootView.findViewById(R.id.mycard_head_name);
    titleView = (TextView)meProfileRootView.findViewById(R.id.mycard_head_title);
    companyView = (TextView)meProfileRootView.findViewById(R.id.mycard_head_company);
    return meProfileRootView;
  }

  public void onStart()
  { // override method
    super.onStart();
    // initLoader reuses loader 0 if it already exists on the activity's loader manager and creates
    // it otherwise. The id is shared with any other use of 0 on that activity.
    if(cardId > 0)
    {
      if(!Util.isNotLoggedIn(getActivity()))
      {
        if(loaderCallbacks == null)
        {
          loaderCallbacks = new HeadLoaderCallbacks();
        }
        getActivity().getSupportLoaderManager().initLoader(0, null, loaderCallbacks);
      }
    }
  }

  public void onStop()
  { // override method
    super.onStop();
    // Destroying the loader on stop means the next onStart runs a new query, so edits made
    // elsewhere are shown.
    if(cardId > 0)
    {
      if(!Util.isNotLoggedIn(getActivity()))
      {
        getActivity().getSupportLoaderManager().destroyLoader(0);
      }
    }

  }

}
