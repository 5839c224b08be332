/*
 * Static helpers for the chat screens: reading contact cards packed into encrypted zip files,
 * decoding and rotating images, downscaling and saving pictures, and small checks on names, phone
 * numbers, locales and network state. Both card readers use the same steps: decrypt with the
 * shared AES key and IV, skip an 8-byte prefix, unzip, then parse the ".vcf" entry with
 * VCard.parse. The bitmap loaders both take their rotation from getExifRotation. Failures are
 * mostly caught and logged, and the caller gets null, false, 0 or a negative status instead.
 */
package com.pelrofen.camcard.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.vcard.VCard;
import com.pelrofen.vcard.VCardEntry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import log.Log2;
import log.Logger;

public class ChatMediaUtils {
	
	/**
	 * Shared logger behind the wrappers below; each wrapper passes tag and message through with a
	 * null throwable, except logError.
	 */
	static Logger logger = Log2.getLogger("Util");
	
	public static void logError(String tag, String msg, Throwable tr) {
		logger.error(tag, msg, tr);
	}

	/**
	 * Writes at debug level; logWarn writes at error level and logDebug at info level.
	 */
	public static void logInfo(String tag, String msg) {
		logger.debug(tag, msg, (Throwable) null);
	}
	
	public static void logWarn(String tag, String msg) {
		logger.error(tag, msg, (Throwable) null);
	}

	public static void logDebug(String tag, String msg) {
		logger.info(tag, msg, (Throwable) null);
	}
		
	// AES key for the encrypted card files (placeholder value)
	public final static byte[] aesKey = new byte [] {
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}; 
	
	public final static byte[] zeroIv      = new byte []
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	
    /**
     * Result carrier for decryptVcardPhoto; uid stays null when no card could be parsed.
     */
    public static class ContactUidHolder {
    	public String uid = null;
    }

    /**
     * Writes the first photo of the card found in the encrypted archive to desFile and returns the
     * card's uid. Any exception is swallowed, so the holder may carry a uid even when no photo was
     * written, or no uid at all.
     */
    public static ContactUidHolder decryptVcardPhoto(String encryptfile, String desFile) {
    	ContactUidHolder holder = new ContactUidHolder();
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
	        fis = new FileInputStream(encryptfile);
	        SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
	        Cipher    cipher = Cipher.getInstance("AES/CBC/NoPadding");
	        // The cipher has no padding, so the encrypted file length must be a multiple of the
	        // 16-byte AES block.
	        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(zeroIv));
	        CipherInputStream cin = new CipherInputStream(fis, cipher);
	        // The first 8 decrypted bytes are not part of the zip; without skipping them
	        // ZipInputStream would not find the first entry header.
	        for (int i = 0; i < 8; ++i) cin.read();
	        ZipInputStream zipIs = new ZipInputStream(cin);
	        for (ZipEntry ze; (ze = zipIs.getNextEntry()) != null;) {
	        	String fileName = ze.getName();
	        	if (fileName != null) {
		        	// Any entry name containing ".vcf" counts, for example "card.vcf.bak" as well
		        	// as "card.vcf".
		        	if (fileName.contains(".vcf")) {
		            	// load vcf

		                ByteArrayOutputStream os = new ByteArrayOutputStream();
		                byte[] buffer = new byte[1024];
		                int len;
		                // Reads only the current zip entry, because ZipInputStream returns -1 at
		                // the end of each entry.
		                while ((len = zipIs.read(buffer)) != -1) {
		                	os.write(buffer, 0, len);
		                }
		                byte[] vcardBuffer = os.toByteArray();
		                List<VCardEntry> cards = VCard.parse(vcardBuffer);
		                // Only the first card in the entry is used; an empty parse result throws
		                // here and ends the method through the catch.
		                VCardEntry vcard = cards.get(0);
		                VCardEntry entry = (VCardEntry)vcard;
		                holder.uid = entry.getUid();
		                List<VCardEntry.PhotoData> photos = entry.getPhotoList();
		                if (photos != null && photos.size() > 0) {
		                    fos = new FileOutputStream(desFile);
		                    fos.write(photos.get(0).photoBytes);
		                    // Stops at the first card that has a photo; a card without photos lets
		                    // the loop go on to later .vcf entries, whose uid then replaces this
		                    // one.
		                    break;
		                }
		        	}
	        	}
	        }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
	    	if (fos != null) {
	    		try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	if (fis != null) {
		        try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
		}
        return holder;
    }
    
    /**
     * Reads only the image header, so no pixel memory is allocated; returns {width, height}, or
     * null when the file can't be decoded.
     */
    public static int[] getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, options);
        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            return null;
        }

        return new int [] { options.outWidth, options.outHeight };
    }
    
    /**
     * Builds the short key shown for a contact, chosen by the script of the first character (see
     * getCharType). Chinese gives the first character; Japanese asks the registered callbacks for
     * the initial of the first one or two characters; Korean keeps the first three characters (two
     * for a two-character name, the whole name if shorter); Latin gives the first letters of the
     * first two words in upper case, so "john smith" becomes "JS".
     */
    public static String getNameIndexKey(String personName) {
        String firstKey = "";

        if(TextUtils.isEmpty(personName))
            return "";

        personName   = personName.trim();

        int type = getCharType(personName);

        // A name of only spaces is not caught by the isEmpty check above; after trimming it is "",
        // getCharType returns -1 and the default branch returns "".
        switch(type) {
            case 2:
                /** 中文 */
                firstKey  = personName.substring(0, 1);
                break;
            case 0:
                /** 日文 */
                int size2  = (personName.length() < 2) ? 1 : 2;
                String jpName = personName.substring(0, size2);
                firstKey = ChatCallbackHolder.getInstance().getCallbacks().getInitial(jpName);
                break;
            case 1:
                /** 韩国人名 */
                if (personName.length() < 2)
                    return personName;
                /** 韩国人名的姓最好取两个字符,这仅仅是一两个特殊情况而已 */
                int size = (personName.length() >= 3) ? 3 : 2;

                firstKey   = personName.substring(0, size);
                break;
            case 3:
                /** 英文 */
                String[] names = personName.trim().split("\\s+");
                /** 姓名首字符 */
                if(null == names || names.length <= 0)
                    return "";

                if (!TextUtils.isEmpty(names[0])) {
					firstKey = names[0].substring(0, 1);
					if (names.length > 1 && !TextUtils.isEmpty(names[1])) {
						firstKey += names[1].substring(0, 1);
					}
				}
                firstKey = firstKey.toUpperCase();
                break;
            default:
                /** 其它 */
                firstKey  = personName;
                break;
        }

        return firstKey;
    }

    /**
     * Classifies the first character of key: 1 for a Hangul syllable, 0 for hiragana, katakana, 々
     * or ー, 2 for any other character at or above U+2000, 3 for everything below, and -1 for empty
     * input.
     */
    public static int getCharType(String key) {
        if(TextUtils.isEmpty(key))
            return -1;

        byte[] bs = null;
        try {
            // The "UnicodeLittle" charset writes a 2-byte byte-order mark first, so a single BMP
            // character encodes to 4 bytes with the character itself little-endian in bytes 2 and
            // 3.
            bs = key.substring(0, 1).getBytes("UnicodeLittle");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(null == bs)
            return 3;
        if(1 == bs.length)
            return 3;
        if(4 == bs.length) {
            // Bytes are signed in Java, so negative values get 256 added to recover 0..255 before
            // the code unit is rebuilt. For '김' the bytes after the mark are 0x40, 0xAE, giving
            // 0xAE*256 + 0x40 = 0xAE40, which lies inside the Hangul range and returns 1.
            int b1  = (bs[3] < 0) ? (256 + bs[3]) : bs[3];
            int b0  = (bs[2] < 0) ? (256 + bs[2]) : bs[2];
            int unc = b1*256 + b0;
            if(unc >= 8192) {
                /** 韩文 */
                if(unc >= 0xAC00 && unc <= 0xD7A3)   /** 완성형 음절 */
                    return 1;
                else if((unc >= 0x30A1 && unc <= 0x30F6)    /**ja片假名  */
                        ||(unc >= 0x3042 && unc <= 0x3093)  /**jaひらがな*/
                        ||unc == 0x3005
                        ||unc == 0x30FC)
                    return 0;
                else  {
                    return 2;
                }
            }
        }
        /** 英文 */
        return 3;
    }

    /*
     * judge mobile number according to the following RegExp, after stripping the 86 country code
     */
    public static boolean isMobileNumber(String number) {
        boolean isMobileNo = false;
        if (number != null) {
            number = stripCountryCode(number);
            // Eleven digits starting with 1, second digit 3, 4, 5, 7 or 8. For example
            // "+8613812345678" is stripped to "13812345678" and matches, while a number with
            // separators such as "138-1234-5678" does not, because nothing here removes them.
            String re = "^1[3-578]\\d{9}$";
            Pattern p = Pattern.compile(re);
            Matcher m = p.matcher(number);
            isMobileNo = m.matches();
        }
        
        return isMobileNo;
    }
    
    /**
     * Decodes the file at RGB_565, which uses half the memory of ARGB_8888 and drops alpha, then
     * turns it upright from its EXIF orientation. Returns null on an empty path, a decode failure
     * or out-of-memory.
     */
    public static Bitmap loadRotatedBitmap(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap oriBitmap = BitmapFactory.decodeFile(filePath, options);
            int degree = getExifRotation(filePath);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                Bitmap adjustBitmap = Bitmap.createBitmap(oriBitmap, 0, 0,
                        oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, true);
                // The unrotated copy is released right away so the two full bitmaps don't stay in
                // memory together.
                oriBitmap.recycle();
                bitmap = adjustBitmap;
            } else {
                bitmap = oriBitmap;
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("loadBitmap " + filePath, e);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            logger.error("loadBitmap " + filePath, e);
        }

        return bitmap;
    }

    /**
     * Reads the card out of an encrypted archive the same way decryptVcardPhoto does. There is no
     * break, so when several entries match, the card from the last one is returned; null means no
     * card was read or an exception occurred.
     */
    public static VCardEntry readVcardEntry(String ofn) { 
        VCardEntry  vcardEntry = null;
        FileInputStream fis   = null;

        try {
            fis = new FileInputStream(ofn);
            SecretKeySpec skeySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
                    zeroIv));
            CipherInputStream cin = new CipherInputStream(fis, cipher);
            for (int i = 0; i < 8; ++i)
                cin.read();
            ZipInputStream zipIs = new ZipInputStream(cin);
            for (ZipEntry ze; (ze = zipIs.getNextEntry()) != null;) {
                String fileName = ze.getName();
                if (fileName != null) {
                    if (fileName.contains(".vcf")) {
                        /** load vcf  */

                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = zipIs.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }
                        byte[] vcardBuffer = os.toByteArray();
                        List<VCardEntry> cards = VCard.parse(vcardBuffer);
                        VCardEntry vcard = cards.get(0);
                        vcardEntry = (VCardEntry)vcard;
                    }
                }
            }
            zipIs.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
           if (fis != null) {
               try {
                   fis.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
        }
        return vcardEntry;
    }
    
    /**
     * Maps the EXIF orientation to clockwise degrees (0, 90, 180 or 270). Mirrored orientations,
     * unreadable files and an empty path all give 0.
     */
    public static int getExifRotation(String imageFilePath) {
        if (TextUtils.isEmpty(imageFilePath)) {
            return 0;
        }
        ExifInterface exif;
        int rotate = 0;
        try {
            exif = new ExifInterface(imageFilePath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                rotate = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;

            default:
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }
    
    /**
     * Opens an SMS composer for phone with an optional prefilled body. From API 19 it looks for
     * the activity in the default SMS app that handles "smsto:" and aims the intent straight at
     * it; if none is found, the plain intent goes to the chooser unchanged.
     */
    public static void sendSmsIntent(Activity context, String phone, String body) {  
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", phone, null));  
        if (body != null) {
            smsIntent.putExtra("sms_body", body);
        }
        if (Build.VERSION.SDK_INT >= 19 /* KITKAT */) {
            String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSmsApp != null) {
                ComponentName component = null;
                PackageManager packageManager = context.getPackageManager();
                // The query uses an empty recipient so that it matches the general "smsto:"
                // handler rather than depending on the phone number.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", "", null));
                List<ResolveInfo> infoList = packageManager.queryIntentActivities(sendIntent, 0);
                for (ResolveInfo info : infoList) {
                    if (defaultSmsApp.equals(info.activityInfo.packageName)) {
                        component = new ComponentName(defaultSmsApp, info.activityInfo.name);
                        break;
                    }
                }
                if (component != null) {
                    smsIntent.setComponent(component);
                }
            }
        }
        context.startActivity(Intent.createChooser(smsIntent, context.getString(R.string.card_category_sendsms_padding_str)));
    }
    
    public static void deleteFile(String filePath) {  
        File file = new File(filePath);
        if (file.exists()) {  
            file.delete();  
        }  
    }  
    
    /**
     * Makes a name from the current local time as year-month-day-hour-minute-second-millisecond,
     * joined by hyphens and not zero-padded, so minute 5 appears as "5". Calendar months start at
     * 0, hence the + 1; ext is appended with no separator, so the caller includes any dot.
     */
    public static String getTimestampName(String ext) {
        Calendar calendar = Calendar.getInstance();
        StringBuilder builder = new StringBuilder();
        builder.append(calendar.get(Calendar.YEAR));
        builder.append("-");
        builder.append(calendar.get(Calendar.MONTH) + 1);
        builder.append("-");
        builder.append(calendar.get(Calendar.DAY_OF_MONTH));
        builder.append("-");
        builder.append(calendar.get(Calendar.HOUR_OF_DAY));
        builder.append("-");
        builder.append(calendar.get(Calendar.MINUTE));
        builder.append("-");
        builder.append(calendar.get(Calendar.SECOND));
        builder.append("-");
        builder.append(calendar.get(Calendar.MILLISECOND));
        if (ext != null) {
            builder.append(ext);
        }
        return builder.toString();
    }

    /**
     * True only for language "zh" with country CN, in any letter case of the country.
     */
    public static boolean isChineseLocale() {

        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        country = country.toLowerCase();

        return (language.equals("zh") && country.equals("cn"));
    }

    /**
     * Turns the default locale into a lower-case hyphenated tag of at most 5 characters, for
     * example "zh_CN" becomes "zh-cn".
     */
    public static String getLocaleTag() {

        String localeName = Locale.getDefault().toString();   /*	zh_CN, en_US */

        if (localeName.length() > 5){
            localeName = localeName.substring(0, 5);
        }

        localeName = localeName.toLowerCase();

        /*
         * use hyphens instead of underscores
         */
        localeName = localeName.replace('_', '-');
        String[]  tagList  = localeName.split("-");
        // A locale with a country but no language, such as "_US", becomes "-us" and falls back to
        // "en"; a trailing hyphen keeps only the part before it.
        if (null != tagList && localeName.startsWith("-")) {
            localeName = "en";
        }else if (null != tagList && localeName.endsWith("-")) {
            localeName = tagList[0];
        }

        return localeName;
    }
    
    public static String stripCountryCode(String number) {
        if (number != null) {
            // Removes one leading "86", "086", "+86" or "+086"; only the start of the string is
            // affected.
            number = number.replaceAll("^\\+?0?86", "");
        }

        return number;
    }
    
    /**
     * Returns false instead of throwing when the copy fails; the destination may already have been
     * created or truncated by then.
     */
    public static boolean copyFileSafely(String fileFromPath, String fileToPath) {
        try {
            copyFileChannel(new File(fileFromPath), new File(fileToPath));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public static int getNotifyIconRes() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.notify_icon : R.drawable.icon;
    }
    
    /**
     * The output stream creates or truncates destFile, and the channel transfer copies from
     * position 0 through the size the source has when the call starts.
     */
    public static void copyFileChannel(File sourceFile, File destFile) throws IOException {
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            source.transferTo(0, source.size(), destination);
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }
    
    /**
     * Ensures a directory exists at dirPath. A plain file already at that path is deleted so the
     * directory can take its place; returns mkdirs' result in those cases.
     */
    public static boolean ensureDirectory(String dirPath) {  
        File dir = new File(dirPath);  
        if (!dir.exists()) {  
            return dir.mkdirs();  
        } else if (!dir.isDirectory()) {  
            dir.delete();  
            return dir.mkdirs();  
        } else {  
            return true;  
        }  
    }
    
    /**
     * Decodes with the caller's options and rotates. A nonzero setRotate wins and is applied in
     * the negative direction, so 90 turns the image 90° counter-clockwise; otherwise the EXIF
     * angle is applied clockwise. Unlike loadRotatedBitmap, the unrotated bitmap is not recycled,
     * and the transform uses no filtering.
     */
    public static Bitmap loadBitmapWithRotation(String filePath,
            BitmapFactory.Options options, int setRotate) {
        Bitmap bitmap = null;
        try {
            int degree = getExifRotation(filePath);
            Bitmap oriBitmap = BitmapFactory.decodeFile(filePath, options);
            if (setRotate != 0) {
                logger.debug("rotation=" + setRotate);
                Matrix matrix = new Matrix();
                matrix.setRotate(-setRotate);
                bitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(),
                        oriBitmap.getHeight(), matrix, false);
            } else if (degree != 0) {
                logger.debug("degree=" + degree);
                Matrix matrix = new Matrix();
                matrix.setRotate(degree);
                bitmap = Bitmap.createBitmap(oriBitmap, 0, 0, oriBitmap.getWidth(),
                        oriBitmap.getHeight(), matrix, false);
            } else {
                bitmap = oriBitmap;
            }

        } catch (Exception e) {
            e.printStackTrace();
            logWarn("Util", "loadBitmap Failed: " + e.getMessage());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            logWarn("Util", "loadBitmap Failed: " + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Keeps only digits, so "+86 138-1234" becomes "861381234"; null stays null.
     */
    public static String digitsOnly(String number) {
        if (number != null) {
            number = number.replaceAll("\\D+", "");
        }
        return number;
    }
    
    /**
     * Resolves a file path for "file" URIs directly and for "content" URIs through the MediaStore
     * DATA column; other schemes, a missing row or a null uri give null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {
            String uriPath = uri.getPath();
            // Content URIs whose path carries "http" and ".com" are not queried and give null
            // right away.
            if ((uriPath.contains("http")) && (uriPath.contains(".com"))) {
                return null;
            }
            Cursor cursor = context.getContentResolver().query(uri, new String[]{
                    MediaStore.Images.Media.DATA
            }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path;
    }
    
    /**
     * Writes a version of picPath whose longer side is near maxLong to compPath. The registered
     * callback is tried first; only when it returns a negative status does the local fallback run.
     * Returns 0 on success, or the callback's negative status when the fallback fails too.
     */
    public static int compressImageCached(float maxLong, String picPath, String compPath, int picSize) {
        int statusCode = -1; // status: 0, 成功;
        statusCode = ChatCallbackHolder.getInstance().getCallbacks().compressImage(maxLong, picPath, compPath, picSize);
        if (statusCode < 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bmp = BitmapFactory.decodeFile(picPath, opts);
            // Example: a 4000×3000 image with maxLong 1280 gives xScale 3.125, so inSampleSize
            // becomes 4; the decoder then produces about 1000×750, slightly under maxLong.
            float xScale = opts.outWidth / maxLong;
            float yScale = opts.outHeight / maxLong;
            float scale = Math.max(xScale, yScale);
            FileOutputStream out = null;
            if (scale > 1.0f) {
                opts.inSampleSize = (int) scale + 1;
                opts.inJustDecodeBounds = false;
                bmp = null;
                bmp = BitmapFactory.decodeFile(picPath, opts);
                try {
                    out = new FileOutputStream(compPath);
                    // picSize is used as the JPEG quality, 0 to 100.
                    bmp.compress(Bitmap.CompressFormat.JPEG, picSize, out);
                    out.flush();
                    statusCode = 0;
                    out.close();
                    bmp.recycle();
                    bmp = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    return statusCode;
                }
            } else {
                // Images already within maxLong are copied byte for byte, keeping their original
                // format.
                if (!copyFileSafely(picPath, compPath)) {
                    return statusCode;
                }
            }
            statusCode = 0;
        }
        return statusCode;
    }

    /**
     * Every overload is synchronized on the class, so saves from different threads run one at a
     * time. The defaults are quality 95 and JPEG.
     */
    public static synchronized boolean saveBitmap(String path, Bitmap bitmap) {
        return saveBitmap(path, bitmap, 95);
    }

    public static synchronized boolean saveBitmap(String path, Bitmap bitmap, CompressFormat format) {
        return saveBitmap(path, bitmap, 95, format);
    }

    public static synchronized boolean saveBitmap(String path, Bitmap bitmap, int quality) {
        return saveBitmap(path, bitmap, quality, null);
    }

    /**
     * Returns true whenever compress runs without throwing; a null bitmap or an empty path returns
     * false before any file is opened.
     */
    public static synchronized boolean saveBitmap(String path, Bitmap bitmap, int quality, CompressFormat format) {
        if (bitmap == null || TextUtils.isEmpty(path)) return false;
        FileOutputStream fos = null;
        try {
            if (format == null) {
                format = CompressFormat.JPEG;
            }
            fos = new FileOutputStream(path);
            bitmap.compress(format, quality, fos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    public static boolean isNetworkAvailable(Context context) { 
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
            NetworkInfo active = cm.getActiveNetworkInfo();
            // connection type 7 (Bluetooth) is not counted as available
            return (active != null && active.isConnected() && active.getType() != 7);
        } catch (Exception e){
            e.printStackTrace();
            logWarn("Util", "e=" + e.getMessage());
            return false;
        }
    }
    
    /**
     * Upper-case country code of the default locale, or an empty string when the locale has no
     * country.
     */
    public static String getCountryCode() {
        String code = Locale.getDefault().getCountry();
        return code.toUpperCase();
    }

    /**
     * Returns a phone for a chat sender. An empty sender or one starting with "#" is resolved
     * through the uid's stored phones, taking the first; any other sender is returned as is only
     * when ChatHelper finds a contact id above 0 for it. In every other case the result is null.
     */
    public static String resolveContactPhone(Context context, String sender, String uid) {
        String phone = null;
        if (TextUtils.isEmpty(sender) || sender.startsWith("#")) {
            if (!TextUtils.isEmpty(uid)) {
                List<String> phones = ChatHelper.getPhonesByUid(context, uid);
                if (phones.size() > 0) phone = phones.get(0);
            }
        } else {
            if (ChatHelper.getContactId(sender) > 0L) {
                phone = sender;
            }
        }
        return phone;
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own padding, for
     * example a nine-patch's, so the old values are saved first and put back afterwards.
     */
    public static void setBackgroundKeepPadding(View v, int resId) {
        int left = v.getPaddingLeft();
        int top = v.getPaddingTop();
        int right = v.getPaddingRight();
        int bottom = v.getPaddingBottom();
        v.setBackgroundResource(resId);
        v.setPadding(left, top, right, bottom);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
