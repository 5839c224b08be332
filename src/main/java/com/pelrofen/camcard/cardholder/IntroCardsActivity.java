/*
 * Shows the cards whose ids arrive in the launching intent, lets the user choose whether every
 * card's email is addressed, and shares the cards by email as an encrypted archive. onCreate fills
 * the shared cards list with each card's id, sync cid, email, name and image paths.
 * packAndEncryptCards writes a vCard per card with buildVCard, zips each vCard with its images,
 * reports percentages through handler and encrypts the zip into sharedFilePath. sendShareIntent
 * builds the mail from allCheckBox, a file path and the text from buildCardInfoText, and
 * onActivityResult closes the screen once that mail returns OK.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.DrawableIds;
import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.vcard.Contacts.StructuredName;
import com.pelrofen.vcard.VCardBuilder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IntroCardsActivity extends Activity implements View.OnClickListener{
    static Logger logger = LoggerFactory.getLogger("IntroCardsActivity");
    /**
     * Ids received in the intent extra; onCreate builds one CardItem per entry, in the same order.
     */
    private ArrayList<Integer> selectCardIds;
    CheckedTextView allCheckBox;
    ListView listView;
    CardListAdapter adapter;
    /**
     * Cards in display order, filled once in onCreate; packing, the share intent and the info text
     * all index the same positions.
     */
    ArrayList<CardItem> cards;
    ProgressDialog progressDialog;
    /**
     * Path of the encrypted archive, set by packAndEncryptCards just before it writes the file, so
     * it is null until then.
     */
    String sharedFilePath;
    
    /**
     * Receives progress messages from packAndEncryptCards, with what 100 and arg1 a percentage.
     */
    private Handler handler = new ProgressHandler(IntroCardsActivity.this);
    
    View.OnClickListener clickListener = new ClickListener(IntroCardsActivity.this);
    
    /**
     * Builds a vCard string for one contact by walking every data row of that contact and
     * dispatching on content_mimetype; card image paths, rotation angles, group sync ids and a cid
     * are appended after all rows are read.
     */
    private static String buildVCard( long contactId, ContentResolver cr){
    	VCardBuilder builder = new VCardBuilder( -1073741824);
    	
    	Uri data = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, contactId);
    	
    	Cursor cursor = cr.query(data, null, null, null, null);
    	
    	String frontPhotoPath = null;
        String backPhotoPath = null;
    	
        int angle = 0;
        int backAngle=0;
    	
    	// Column indexes are looked up once; the organization, name and postal cases read further
    	// columns by name inside their own blocks.
    	final int mimteColumn = cursor.getColumnIndex( "content_mimetype");
    	final int type = cursor.getColumnIndex( "data2");
    	final int label = cursor.getColumnIndex( "data3") ;
    	final int data1 = cursor.getColumnIndex("data1") ;
    	final int isPrimary = cursor.getColumnIndex( "is_primary");
    	
        while (cursor.moveToNext()) {
        	int mimteType = cursor.getInt(mimteColumn);
        	int contentType = cursor.getInt( type);
        	String contentLabel = cursor.getString(label);
        	String value = cursor.getString(data1);
        	boolean isp = cursor.getInt(isPrimary)!= 0;
        	logger.debug( mimteType + ":" + contentType + "\t" + contentLabel +
        			"\t:" + value);
        	
        	// Mimetypes with no case here add nothing to the vCard.
        	switch ( mimteType){
        	case 4: // organization
    		{
    			String company = cursor.getString(cursor.getColumnIndex("data6")) ;
    			String department = cursor.getString(cursor.getColumnIndex("data5"));
    			String title = cursor.getString(cursor.getColumnIndex("data4"));
    			builder.appendOrganization( contentType, contentLabel, company, department, title, isp);
    		}
            break;
        	case 1: // name

          		{
          			String givenName = cursor.getString(cursor.getColumnIndex("data2")) ;
        			String familyName = cursor.getString(cursor.getColumnIndex( "data3")) ;
        			String middleName = cursor.getString(cursor.getColumnIndex("data5")) ;
        			String phoneticFamilyName = cursor.getString(cursor.getColumnIndex("data6")) ;
        			String phoneticGivenName = cursor.getString(cursor.getColumnIndex("data4")) ;
        			String displayName = cursor.getString(cursor.getColumnIndex("data1"));
        			Map<Integer,String> map = new HashMap<Integer, String>( 5);
        			map.put(StructuredName.GIVEN_NAME, givenName);
        			map.put(StructuredName.FAMILY_NAME, familyName);
        			map.put(StructuredName.MIDDLE_NAME, middleName);
        			map.put(8, phoneticFamilyName);
        			map.put(7, phoneticGivenName);
        			map.put(StructuredName.DISPLAY_NAME, displayName);
              		builder.appendNameProperties(map);
        		}break;
        	case 5: // email
        		builder.appendEmail( contentType, contentLabel, value, isp);
        		break;
        	case 6: // im
        		builder.appendIm( contentType, contentLabel, value, isp);
        		break;
        	case 9: // nickname
        		builder.appendNickName(value);
        		break;
        	case 2: // phone
        		builder.appendPhone( contentType, contentLabel, value, isp);
        		break;
        	case 15: // photo
        		if( value != null){
        		
        			try {
						// Reads the whole photo file into an array sized by its length; on
						// IOException the photo is left out and the remaining rows are still
						// processed.
						File pfile = new File( value);
						FileInputStream fis = new FileInputStream(  pfile);
						byte[] data2 = new byte[(int)pfile.length()];
						try {
							new DataInputStream( fis).readFully( data2);
						} finally {
							fis.close();
						}
						logger.debug("read thumb" + data2.length);
						builder.appendPhoto(data2);
						
						logger.debug("build photo over");
					} catch (IOException e) {
						e.printStackTrace();
						break;
					}
        		}
        		break;
        	case 3: // postal address
    		{

    			String street = cursor.getString(cursor.getColumnIndex("data4")) ;
    			String pobox = cursor.getString(cursor.getColumnIndex("data5")) ;
    			String neighborhood = cursor.getString(cursor.getColumnIndex("data6")) ;
    			String city = cursor.getString(cursor.getColumnIndex("data7")) ;
    			String region = cursor.getString(cursor.getColumnIndex("data9")) ;
    			String postCode = cursor.getString(cursor.getColumnIndex("data8")) ;
    			
    			Map<Integer, String> map = new HashMap<Integer, String>( 5);
    			map.put( 2, street);
    			map.put( 7, pobox);
    			map.put( 3, neighborhood);
    			map.put( 4, city);
    			map.put( 5, region);
    			map.put( 1, postCode);
    			builder.appendPostal( contentType, contentLabel, map, isp);
    		}
    		break;
        	case 7: // website
        		builder.appendWebsite( contentType, contentLabel, value);
        		break;
        	case 10: // sns
        		builder.appendSNS( contentType, contentLabel, value);
        		break;
        	// For card image rows a later row overwrites an earlier one, so only the last front
        	// and the last back image, each with its data4 angle, reach the builder.
        	case 12: // front card image
        		frontPhotoPath = CardUtils.decodePath(value);
        		angle = cursor.getInt(
        				cursor.getColumnIndex( "data4"));
        		break;
        	case 13: // back card image
        		backPhotoPath = CardUtils.decodePath(value);
        		backAngle = cursor.getInt(
        				cursor.getColumnIndex( "data4"));
        		break;
        	}
        }
        cursor.close();
        // Runs even when no image rows were seen, in which case both paths are null and both
        // angles are 0.
        builder.appendCardPhoto(frontPhotoPath, backPhotoPath);
        builder.appendAngle( angle);
        builder.appendBackAngle( backAngle);
        
        // Sync ids of every group the contact belongs to are joined with commas, e.g. three groups
        // give "g1,g2,g3", and no groups give an empty string.
        StringBuilder gidBuffer = new StringBuilder();
        String selectGroup = "_id IN (SELECT group_id FROM relationship WHERE contact_id="
        	+ contactId 
        	+ ")";
        
        Cursor sync_gid = cr.query( ProviderSyncHelper.GroupsColumns.CONTENT_URI,
        		new String[]{ "sync_gid"},
        		selectGroup, null, null);
        while( sync_gid.moveToNext()){
        	gidBuffer.append( sync_gid.getString(0));
        	// isLast keeps the comma off the final entry.
        	if( !sync_gid.isLast()){
        		gidBuffer.append( ",");
        	}
        }
        sync_gid.close();
        builder.appendGid( gidBuffer.toString());
        // The cid is the current time in milliseconds followed directly by the contact id, with no
        // separator, so contact 42 ends in the digits "42".
        builder.appendCid(System.currentTimeMillis() + "" + contactId);
	    return builder.toString();
    }
    
    /**
     * Opens a zip stream on the given path and returns null when the file can't be opened, which
     * packAndEncryptCards treats as failure.
     */
    private static ZipOutputStream createZipStream( String source){
		FileOutputStream fos = null;
		ZipOutputStream zipStream = null;
		try {
			fos = new FileOutputStream( source);
			zipStream = new ZipOutputStream( fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	
		return zipStream;
    }
    
    /**
     * Builds and starts the email share. The sender's name is data1 of the first name row of the
     * user's own card when its id is above 0, and the default_name string otherwise.
     */
    static void sendShareIntent( IntroCardsActivity activity, String filePath){
    	long myCardId = CardUtils.getMyCardId( activity);
    	String myName = activity.getString( StringIds.default_name);
    	if( myCardId > 0L){
    		Uri uri = ContentUris.withAppendedId( ProviderSyncHelper.ContactsDataColumns.PERSON_URI, myCardId);
    		Cursor cursor = activity.getContentResolver().query( uri,
    				new String[]{ "data1"}, "content_mimetype = 1", null, null);
    		if( cursor != null){
    			if( cursor.moveToNext()){
    				myName = cursor.getString( 0);
    			}
    			cursor.close();
    		}
    	}
    	String subject = activity.getString( StringIds.share_cards_subject, myName);
    	Intent intent = new Intent( Intent.ACTION_SEND);
    	// With the box checked, every card's email goes into EXTRA_EMAIL, one slot per card with
    	// an empty string where a card has none, so the array length equals the card count.
    	if( activity.allCheckBox.isChecked()){
    		int size = activity.cards.size();
    		String[] emails = new String[ size];
    		for( int i = 0; i < size; i++){
    			String email = activity.cards.get( i).email;
    			if( email != null && email.trim().length() > 0){
    				emails[ i] = email;
    			} else {
    				emails[ i] = "";
    			}
    		}
    		intent.putExtra( Intent.EXTRA_EMAIL, emails);
    	} else {
    		intent.setData( Uri.parse( "mailto:"));
    	}
    	intent.putExtra( Intent.EXTRA_SUBJECT, subject);
    	// The archive goes out with a tar type, matching the .tar name that packAndEncryptCards
    	// gives it.
    	intent.setType( "application/x-tar");
    	// The file is attached only when a path is given; a null path sends the body text alone.
    	if( filePath != null){
    		intent.putExtra( Intent.EXTRA_STREAM, Uri.fromFile( new File( filePath)));
    	}
    	intent.putExtra( Intent.EXTRA_TEXT,
    			activity.getString( StringIds.share_cards_body_head) + "\n"
    			+ activity.buildCardInfoText() + "\n"
    			+ activity.getString( StringIds.share_cards_body_tail));
    	// Request code 200 is the one onActivityResult waits for before finishing with RESULT_OK.
    	activity.startActivityForResult( intent, 200);
    }
    
    /**
     * Copies one file into the zip as an entry named by the file's base name only. Null arguments
     * and missing files add nothing, and IO errors are printed and swallowed, so the loop over
     * cards carries on.
     */
    private static void addFileToZip( String fileName, ZipOutputStream zos){
    	if(  fileName == null || zos == null){
    		return;
    	}
    	
		File vcardFile = new File( fileName);
		if( vcardFile.exists()){
        	String name = vcardFile.getName();
        	ZipEntry entry = new ZipEntry( name);
            try {
				zos.putNextEntry( entry);
				FileInputStream fis = new FileInputStream( vcardFile);
				try {
					int length;
					byte[] buffer = new byte[2048];
					while( (length = fis.read( buffer)) != -1){
						zos.write( buffer, 0, length);
					}
				} finally {
					fis.close();
				}
				zos.closeEntry();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * 打包
     * @return true 成功，false 失败
     */
    final boolean packAndEncryptCards(){
    	
    	
    	// Needs at least one card, because progressUnit divides 100 by size.
    	final int size = cards.size();
    	new File( PathConstants.DATA_DIR).mkdirs();
    	final float progressUnit = 100.0f / size;
    	ZipOutputStream zos = createZipStream( PathConstants.ZIP_FILE_PATH);
    	if( zos == null){
    		return false;
    	}
        
        for( int i = 0; i < size; i++){
        	// Writes the vCard first so that vcfPath is set before it is zipped; if the write
        	// fails, vcfPath keeps its earlier value, and addFileToZip skips a null path.
        	buildVCardFile( i);
        	addFileToZip( cards.get(i).vcfPath, zos);
        	addFileToZip( cards.get(i).frontImagePath, zos);
        	addFileToZip( cards.get(i).backImagePath, zos);
        	// Progress is the share done after card i, e.g. 4 cards send 25, 50, 75 and 100.
        	int progress = (int) (progressUnit * i + progressUnit );
			handler.sendMessage(handler.obtainMessage(100, progress, 0));
        }
        // The zip must be finished and closed before it is read back below for encryption.
        try {
			zos.finish();
			zos.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
		
        try{
        	
        	// Uses AES in CBC mode with no cipher padding, so the code below pads the data to
        	// whole 16-byte blocks itself.
        	final SecretKeySpec sec =  new SecretKeySpec( PathConstants.SHARE_KEY, "AES");
            final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            final IvParameterSpec iv = new IvParameterSpec( PathConstants.SHARE_IV);
            cipher.init(Cipher.ENCRYPT_MODE, sec, iv);

            sharedFilePath = PathConstants.DATA_DIR + "Shared_Cards_"+ CardUtils.getTimeString() + ".tar";
            CipherOutputStream out = new CipherOutputStream( new FileOutputStream(sharedFilePath), cipher);
            FileInputStream in = null;
            try {
            
            in = new FileInputStream(  PathConstants.ZIP_FILE_PATH);
            // The count that available() reports for the zip stream is taken as the zip length and
            // written first as an 8-byte header through CardUtils.longToBytes.
            int size2 = in.available();
            final int blocksize = 16;
            // Zero bytes bring the header plus the data to a multiple of 16: for 100 bytes,
            // (8+100)%16 is 12, so 4 zeros make 112; when mod is 0, addByteNum is 16 and the check
            // below adds nothing.
            int mod = (8 + size2) % blocksize; 
            int addByteNum = blocksize - mod; //Padding 填充长度
            logger.debug( "number=" + size2 + " addByteNum=" + addByteNum);
            //写前8个字节
            out.write( CardUtils.longToBytes(size2));
            int len;
            byte bytes[] = new byte[1024];
            while ((len = in.read(bytes)) != -1){
                out.write(bytes, 0, len);
            }
            if( addByteNum > 0 && addByteNum < blocksize){
            	byte[] endofbyte = new byte[addByteNum];
            	for( int i = 0; i < endofbyte.length; i++){
            		endofbyte[i] = 0;
            	}
            	out.write( endofbyte);
            }
            out.flush();
            } finally {
                // Closing out lets the cipher stream write its last block, and in is closed even
                // if that close throws.
                try {
                    out.close();
                } finally {
                    if( in != null){
                        in.close();
                    }
                }
            }
        } catch ( NoSuchAlgorithmException e){
        	e.printStackTrace();
        } catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			new File( sharedFilePath).delete();
			return false;
		}
        return true;
    }
    
    /**
     * Writes the card's vCard to a new file under DATA_DIR named by the time string plus the
     * position, e.g. position 3 ends in "3.vcf". The path is stored in vcfPath only when the write
     * succeeds, and the return value tells whether it did.
     */
    private boolean buildVCardFile( int position){
    	boolean success = false;
    	long cardId = cards.get(position).id;
    	ContentResolver cr = getContentResolver();
    	
    	String cid = cards.get(position).syncCid;
    	
    	 
            String str = buildVCard(cardId, cr);
            String fileName = PathConstants.DATA_DIR + CardUtils.getTimeString() + position + ".vcf";

            
			try {
				FileWriter fout = new FileWriter(fileName);
				try {
					fout.write(str, 0, str.length());
				} finally {
					fout.close();
				}
				cards.get(position).vcfPath = fileName;
	            success = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        
    	return success;
    }
    
    /**
     * Builds the plain-text mail body with one block per card: the name, then job title and
     * company from the first organization row, one phone number and the email, each line only when
     * its value is not blank.
     */
    final String buildCardInfoText(){
    	StringBuilder text = new StringBuilder();
    	if( cards != null){
    		
    		ContentResolver cr = getContentResolver();
    		
    		final String NAME = getString( StringIds.label_name);
    		final String JOB_TITLE = getString( StringIds.label_jobtitle_field);
    		final String COMPANY = getString( StringIds.label_company_field);
    		final String PHONE = getString( StringIds.dialog_select_phone);
    		final String EMAIL = getString( StringIds.label_email);
    		
    		for( CardItem card: cards){
    			text.append("\n");
    			text.append( NAME + ": " + card.name + "\n");
    			
    			Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, card.id);
    			// Columns are read by position, 0 being data4 (title) and 1 being data6 (company),
    			// matching the organization case in buildVCard.
    			Cursor detailCursor = cr.query( uri, 
    					new String[]{
    					"data4",
    					"data6"
    					}, 
    					"content_mimetype = 4",
    					null, null
    					); 
    			if( detailCursor != null){
    				if( detailCursor.moveToFirst()){
    					String jobTitle = detailCursor.getString( 0);
						if( jobTitle != null && jobTitle.trim().length() > 0){
							text.append(JOB_TITLE + ": " + jobTitle + "\n");
						}
						String company = detailCursor.getString( 1);
						if( company != null && company.trim().length() > 0){
							text.append(COMPANY + ": " + company + "\n");
						}
    				}
    				detailCursor.close();
    			}
    			
    			
    			
    			detailCursor = cr.query( uri, 
    					new String[]{
    					"data1",
    					"data2"
    					}, 
    					"content_mimetype = 2",
    					null, null);
    			if( detailCursor != null){
    				// A non-blank type 2 number stops the search; otherwise each type 1 or 3 row
    				// overwrites phone, so rows (1,"111"),(3,"333") give "333" while rows
    				// (1,"111"),(2,"222") give "222".
    				String phone = null;
    				// 优先使用类型 2 的号码，其次是类型 1 和 3
    				while( detailCursor.moveToNext()){
    					int type = detailCursor.getInt(1);
    					if( type == 2){
    						phone = detailCursor.getString( 0);
    						if( phone != null && phone.trim().length() > 0){
    							break;
    						}
    					}
    					if( type == 1){
    						phone = detailCursor.getString( 0);
    					}
    					
    					if( type == 3){
    						phone = detailCursor.getString( 0);
    					}
    				}
    				detailCursor.close();
    				
    				if( phone != null && phone.trim().length() > 0){
    					text.append(PHONE + ": " + phone + "\n");
    				}
    			}
    			if( card.email != null && card.email.trim().length() > 0){
    				text.append(EMAIL + ": " + card.email + "\n");
    			}
    			
    			
    		}
    	}
    	return text.toString();
    }
    
    
    /**
     * Only id 10 creates a dialog: a non-cancelable horizontal bar with a maximum of 100, matching
     * the percentages sent to handler.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog result = null;
        switch (id) {
            case 10:
            	progressDialog = new ProgressDialog( this);
            	progressDialog.setMessage( getString( StringIds.exporting));
            	progressDialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL);
            	progressDialog.setMax( 100);
            	progressDialog.setCancelable( false);
                result = progressDialog;
            	break;
        }
        return result;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.intro_cards);
        Intent intent = getIntent();
        // The extra must be present, since its size() is read below without a null check.
        selectCardIds = intent.getIntegerArrayListExtra( "IntroCardsActivity.select_card_ids");
        allCheckBox = (CheckedTextView) findViewById(ViewIds.check_all);
        allCheckBox.setOnClickListener(IntroCardsActivity.this);
        // The check mark drawable is swapped by hand along with the checked state; the box starts
        // checked, so by default every card's email is addressed.
        allCheckBox.setCheckMarkDrawable( DrawableIds.check_on);
        allCheckBox.setChecked( true);
        
        findViewById(ViewIds.btn_share).setOnClickListener(IntroCardsActivity.this);
        listView = (ListView) findViewById(ViewIds.card_list);
        final int size = selectCardIds.size();
        
		cards = new ArrayList<CardItem>();
		
		ContentResolver cr = getContentResolver();
        for( int i = 0; i < size; i++){
        	CardItem card = new CardItem();
			// Ids arrive as Integer and are widened to long for the content URIs.
			long cardId = Integer.valueOf(selectCardIds.get( i)).intValue();
			card.id = cardId;

			// A missing card row leaves syncCid null; in the email query below, only the first
			// email row is kept.
			Cursor cursor = cr.query( ProviderSyncHelper.CardsColumns.CONTENT_URI, new String[]{
					"_id",
					"sync_cid"}, "_id = " + cardId, null, null);
			
			if( cursor != null ){
				if( cursor.moveToFirst()){
					String cid = cursor.getString( 1);
					card.syncCid = cid;
				}
				cursor.close();
			}
			
			Cursor emailCursor = cr.query( 
					ContentUris.withAppendedId( ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId), 
					new String[]{"data1"},
					"content_mimetype = 5"
					, null, null
					);
			if( emailCursor != null){
				if(emailCursor.moveToFirst()){
					card.email = emailCursor.getString( 0);
				}
				emailCursor.close();
			}
			
			Uri data = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
			String[] procGroupProjection = new String[] {
					"_id",
					"content_mimetype",
					"data1",
					"data4",
					"data6",
					"data5",
			};
			
			// Rows come sorted by mimetype, and within one type a later row overwrites an earlier
			// one; data5 of the front image row is kept as frontImageExtra.
			String procGroupSelection = "content_mimetype IN (15,1,13,12) ";
			Cursor c = getContentResolver().query(data, procGroupProjection,
					procGroupSelection, null, "content_mimetype ASC ");
			if (c != null) {
				while (c.moveToNext()) {
					switch (c.getInt(1)) {
					case 15:
						card.thumbPath = c.getString(2);
						break;
					case 1:
						card.name = c.getString(2);
						break;
					case 12:
						card.frontImagePath = c.getString(2);
						card.frontImageExtra = c.getString(5);
						break;
					case 13:
						card.backImagePath = c.getString(2);
						break;
					}
				}
				c.close();
			}
			cards.add( card);
        }
        adapter = new CardListAdapter( IntroCardsActivity.this, this, LayoutIds.intro_card_item,
				ViewIds.card_item_text, cards);
        listView.setAdapter( adapter);
    }
    
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    	// Only a successful return from the mail started with code 200 closes this screen with
    	// RESULT_OK; other results keep it open.
    	if( resultCode == Activity.RESULT_OK){
    		switch ( requestCode) {
    		case 200:
    			setResult( Activity.RESULT_OK);
    			finish();
    			break;
    		}
    	}
    	
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    

    /**
     * 监听按钮事件
     */
    @Override
    public void onClick(final View view) {
        final int viewId = view.getId();

        if (viewId == ViewIds.check_all) {// 全选
        	LogAgent2.logAction( 1089);
			// The drawable and the checked state are flipped together, because the view does not
			// toggle itself here.
			if (allCheckBox.isChecked()) {
				allCheckBox.setCheckMarkDrawable(DrawableIds.check_off);
				allCheckBox.setChecked(false);
			} else {
				allCheckBox.setCheckMarkDrawable(DrawableIds.check_on);
				allCheckBox.setChecked(true);
			}
        } else if (viewId == ViewIds.btn_share) {// 分享
        	
        	// Packing starts only when there is at least one card; the action is logged either
        	// way.
        	if( cards.size() > 0){
        		
        		PackCardsTask task = new PackCardsTask( this);
        		task.execute();
        	}
        	LogAgent2.logAction( 1091);
        }
    }
    

    /**
     * Handle Back button
     * 
     * @param keyCode int, keyCode
     * @param event KeyEvent, event
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回
            	// Back returns RESULT_CANCELED with the shown card ids as a long[] under the same
            	// key the ids arrived under; with no cards, the intent carries no extra.
            	Intent i = new Intent();
            	if( cards != null ){
            		int size = cards.size();
            		if( size > 0){
            			long[] ans = new long[size];
            			logger.debug( "size=" + size);
            			for( int j = 0; j < size; j++){
            				ans[j] = cards.get(j).id;
            			}
            			i.putExtra( "IntroCardsActivity.select_card_ids", ans);
            		}
            	}
            	setResult( Activity.RESULT_CANCELED, i);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);

    }
    

    /**
     * Handle Back button
     * 
     * @param keyCode int, keyCode
     * @param event KeyEvent, event
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Back is also consumed on key up, since onKeyDown has already finished the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回
                return true;
        }
        return super.onKeyUp(keyCode, event);

    }
   

}
