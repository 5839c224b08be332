/*
 * Shows a screen of promoted apps with their names, texts, logos and screenshots, and keeps that
 * app list in step with a remote XML file. The list is read as XML from a bundled resource or from
 * a private file, and pull-parser loops build AppItem objects tag by tag. updateFromInternet
 * fetches the remote XML and parses it only when its version attribute is above the version stored
 * in shared preferences. It then downloads each logo and screen image into a hidden folder on
 * external storage and rewrites the private file with those local paths. Static helpers take the
 * activity as an argument and fill its views, bitmap map and screen indicators, while the static
 * flags xmlNeedUpdate, downloadOk and saving carry state between these steps.
 */
package com.pelrofen.appstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppStarActivity extends Activity {
    
	/**
	 * External storage root, resolved once when the class loads.
	 */
	private static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();
	/**
	 * Base folder for downloaded images; each app gets a subfolder named after the app, and
	 * saveAppInfoXml writes paths under this folder into the saved XML.
	 */
	private static final String appStarDir = externalStorageDir + "/.Acme_AppStar/";
	/**
	 * Version of the app list last parsed, taken from the appstar tag's first attribute and
	 * written back out by saveAppInfoXml; it starts at 1, the same default getSavedVersion uses.
	 */
	static int xmlVersion = 1;
	/**
	 * Assigned by initAppViews; after its loop this holds the last app in the list, not the first.
	 */
	static AppItem currentApp;
	static View currentView;
	/**
	 * Set by markSaving and cleared by updateFromInternet only after new data has been saved.
	 */
	static boolean saving = false;
	/**
	 * Set true by parseAppListIfNewer only when the remote version is above the saved one;
	 * updateFromInternet checks it before downloading anything.
	 */
	static boolean xmlNeedUpdate = false;
	/**
	 * Cleared by downloadFile on any failure; while it is false, updateFromInternet stops its
	 * download loops and skips saving the version and the XML.
	 */
	static boolean downloadOk = true;
	LinearLayout screenLayout;
	
    TextView titleView;
    TextView descView;
    MarqueeForeverTextView reviewView;
    View selectedView;
    Button liteButton;
    Button proButton;
    Gallery gallery;
    ArrayList appList;
    
    /**
     * recycleBitmaps walks the first bitmapCount slots, so bitmapCount must not exceed this
     * array's length.
     */
    Bitmap[] bitmaps;
    ImageTask loadTask;
    int bitmapCount;
    int unusedCounterU = 0, unusedCounterV = 0, unusedCounterW = 0;
    boolean iconsReady = false;
    boolean screensReady = false;
    
    private HorizontalScrollView scrollView;
    LinearLayout appItemsLayout;
    
    /**
     * Maps an app name to its logo bitmap; showAppLogo reads from it.
     */
    HashMap bitmapByName = new HashMap();
    
    /**
     * Maps an app name to the item view that initAppViews inflated for it.
     */
    HashMap viewByName = new HashMap();
    /**
     * Indicator views in display order, rebuilt by initScreenIndicators.
     */
    ArrayList screenViews = new ArrayList();
    
    /**
     * Scales a view to 133% around a pivot at half its width and 70% of its height;
     * normalAnimation uses the same pivot at scale 1, so it shows the view at its normal size.
     */
    ScaleAnimation enlargeAnimation = new ScaleAnimation(1.0f, 1.33f, 1.0f, 1.33f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
    ScaleAnimation normalAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutIds.main);
        
        titleView = (TextView) findViewById(ViewIds.titleView);
        descView = (TextView) findViewById(ViewIds.descView);
        reviewView = (MarqueeForeverTextView) findViewById(ViewIds.reviewView);
        liteButton = (Button) findViewById(ViewIds.liteButton);
        proButton = (Button) findViewById(ViewIds.proButton);
        
        gallery = (Gallery) findViewById(ViewIds.gallery);
        
        StartupTask startupTask = new StartupTask(this);
        startupTask.execute();
        
        scrollView = (HorizontalScrollView) findViewById(ViewIds.scrollView);
        scrollView.setHorizontalScrollBarEnabled(false);
        appItemsLayout = (LinearLayout) findViewById(ViewIds.appItemsLayout);
        
        screenLayout = (LinearLayout) findViewById(ViewIds.screenLayout);

		Log.e("AppStarActivity", "onCreat();+XmlNeedUpdate:" + xmlNeedUpdate);
    }
    
    /**
     * Both listeners are built when the activity instance is built and receive it, so they can
     * reach its fields.
     */
    View.OnClickListener galleryClickListener = new GalleryClickListener(this);
    
    View.OnClickListener appClickListener = new AppClickListener(this);
    
    /**
     * Frees the native pixel memory of each live bitmap and nulls its slot, so a second call skips
     * it; bitmaps must be non-null whenever bitmapCount is above zero.
     */
    final void recycleBitmaps() {
    	for (int i = 0; i < bitmapCount; i++) {
    		if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
    			bitmaps[i].recycle();
    			bitmaps[i] = null;
    	    }        	
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();    	
        recycleBitmaps();
    }
    
    /**
     * Reads the private AppInfo.xml written by saveAppInfoXml; parsing it also stores its version
     * in preferences, and a parse failure gives null.
     */
    final ArrayList loadAppsFromFile() {
    	return parseAppList(openAppInfoFile());
    }
    
    final ArrayList loadAppsFromResource() {
		// Uses the same tag rules as parseAppList but neither reads nor stores a version: appstar
		// starts the list, app starts a new item that is appended on its end tag, and the child
		// tags fill fields of the current item.
		XmlResourceParser parser = getResources().getXml(XmlIds.appInfo);
		try {
			int eventType = parser.getEventType();
			ArrayList appInfoList = null;
			AppItem app = null;
			String tagName = null;
			
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlResourceParser.START_TAG:
						tagName = parser.getName();
						if ("appstar".equalsIgnoreCase(tagName)) {
							appInfoList = new ArrayList();
						} else if ("app".equalsIgnoreCase(tagName)) {
							app = new AppItem();
						} else if ("name".equalsIgnoreCase(tagName)) {
							app.setName(parser.nextText());
						} else if ("icon".equalsIgnoreCase(tagName)) {
							app.setIcon(parser.nextText());
						} else if ("desc".equalsIgnoreCase(tagName)) {
							app.setDesc(parser.nextText());
						} else if ("lite_url".equalsIgnoreCase(tagName)) {
							// Only the first attribute is read; a value other than market or web
							// leaves the tag's text unread and the field unset.
							String attribute = parser.getAttributeValue(0);
							if (attribute.equalsIgnoreCase("market")) {
								app.setLiteMarketUrl(parser.nextText());
							} else if (attribute.equalsIgnoreCase("web")) {
								app.setLiteWebUrl(parser.nextText());
							} 
						} else if ("pro_url".equalsIgnoreCase(tagName)) {
							String attribute = parser.getAttributeValue(0);
							if (attribute.equalsIgnoreCase("market")) {
								app.setProMarketUrl(parser.nextText());
							} else if (attribute.equalsIgnoreCase("web")) {
								app.setProWebUrl(parser.nextText());
							}
						} else if ("review".equalsIgnoreCase(tagName)) {
							app.setReview(parser.nextText());
						} else if ("screens".equalsIgnoreCase(tagName)) {
							// The screens tag carries its version as its first attribute, and its
							// screen children are added to the item in document order.
							String retStr = parser.getAttributeValue(0);
							app.setScreensVersion(retStr);
						} else if ("screen".equalsIgnoreCase(tagName)) {
							app.addScreen(parser.nextText());
						}
						break;
					case XmlResourceParser.END_TAG:
						tagName = parser.getName();
						if ("app".equalsIgnoreCase(tagName)) {
							appInfoList.add(app);
						}
						break;
				}
				eventType = parser.next();
			}
			
			return appInfoList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when one of the caught exceptions ends the parse.
		return null;
    }
    
	/**
	 * Same tag rules as loadAppsFromResource, reading a stream as UTF-8; any parse, number or I/O
	 * error yields null.
	 */
	private ArrayList parseAppList(InputStream is) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			ArrayList appInfoList = null;
			AppItem app = null;
			String tagName = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						if ("appstar".equalsIgnoreCase(tagName)) {
							appInfoList = new ArrayList();
							// Integer.valueOf throws NumberFormatException on a non-numeric
							// version, and that ends the parse with a null result.
							xmlVersion = Integer.valueOf(parser.getAttributeValue(0));
							int version = xmlVersion;
							SharedPreferences sp = getSharedPreferences("appstar", Context.MODE_PRIVATE);
							// Storing the file's version means the next update check compares the
							// remote list against this file.
							sp.edit().putInt("version", version).commit();
							Log.e("SaveVersion:", "" + xmlVersion);
						} else if ("app".equalsIgnoreCase(tagName)) {
							app = new AppItem();
						} else if ("name".equalsIgnoreCase(tagName)) {
							app.setName(parser.nextText());
						} else if ("icon".equalsIgnoreCase(tagName)) {
							app.setIcon(parser.nextText());
						} else if ("desc".equalsIgnoreCase(tagName)) {
							app.setDesc(parser.nextText());
						} else if ("lite_url".equalsIgnoreCase(tagName)) {
							String attribute = parser.getAttributeValue(0);
							if (attribute.equalsIgnoreCase("market")) {
								app.setLiteMarketUrl(parser.nextText());
							} else if (attribute.equalsIgnoreCase("web")) {
								app.setLiteWebUrl(parser.nextText());
							} 
						} else if ("pro_url".equalsIgnoreCase(tagName)) {
							String attribute = parser.getAttributeValue(0);
							if (attribute.equalsIgnoreCase("market")) {
								app.setProMarketUrl(parser.nextText());
							} else if (attribute.equalsIgnoreCase("web")) {
								app.setProWebUrl(parser.nextText());
							}
						} else if ("review".equalsIgnoreCase(tagName)) {
							app.setReview(parser.nextText());
						} else if ("screens".equalsIgnoreCase(tagName)) {
							String retStr = parser.getAttributeValue(0);
							app.setScreensVersion(retStr);
						} else if ("screen".equalsIgnoreCase(tagName)) {
							app.addScreen(parser.nextText());
						}
						break;
					// XmlResourceParser extends XmlPullParser, so this inherited constant is the
					// same END_TAG value.
					case XmlResourceParser.END_TAG:
						tagName = parser.getName();
						if ("app".equalsIgnoreCase(tagName)) {
							appInfoList.add(app);
						}
						break;
				}
				eventType = parser.next();
			}
			is.close();

			return appInfoList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
    }
    
	// returns the remote app list only when its version is newer than the saved one
	private static ArrayList parseAppListIfNewer (InputStream is, int savedVersion) {
		// Example: with a saved version of 3, a remote version of 4 sets xmlVersion to 4 and
		// xmlNeedUpdate to true and parses the rest, while a remote version of 3 or less clears
		// xmlNeedUpdate and leads to a null result.
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(is, "utf-8");
			int eventType = parser.getEventType();
			ArrayList appInfoList = null;
			AppItem app = null;
			String tagName = null;
			// Becomes 1 once the remote version is not newer, which ends the loop; appInfoList
			// then stays null.
			int lockXml = 0;
			while (eventType != XmlPullParser.END_DOCUMENT && lockXml == 0) {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						if ("appstar".equalsIgnoreCase(tagName)) {						
 						// The version is the first attribute of the appstar tag.
 						int remoteVersion = Integer.valueOf(parser.getAttributeValue(0));
						Log.e("LocalVersion", "" + savedVersion);
						Log.e("InternetVersion", "" + remoteVersion);
						if (remoteVersion > savedVersion) {							
							appInfoList = new ArrayList();
							xmlVersion = remoteVersion;
							xmlNeedUpdate = true;
						} else {
							xmlNeedUpdate = false;
							is.close();
							lockXml = 1;
						}
						
					} else if ("app".equalsIgnoreCase(tagName)) {
						app = new AppItem();
					} else if ("name".equalsIgnoreCase(tagName)) {
						app.setName(parser.nextText());
					} else if ("icon".equalsIgnoreCase(tagName)) {
						app.setIcon(parser.nextText());
					} else if ("desc".equalsIgnoreCase(tagName)) {
						app.setDesc(parser.nextText());
					} else if ("lite_url".equalsIgnoreCase(tagName)) {
						String attribute = parser.getAttributeValue(0);
						if (attribute.equalsIgnoreCase("market")) {
							app.setLiteMarketUrl(parser.nextText());
						} else if (attribute.equalsIgnoreCase("web")) {
							app.setLiteWebUrl(parser.nextText());
						} 
					} else if ("pro_url".equalsIgnoreCase(tagName)) {
						String attribute = parser.getAttributeValue(0);
						if (attribute.equalsIgnoreCase("market")) {
							app.setProMarketUrl(parser.nextText());
						} else if (attribute.equalsIgnoreCase("web")) {
							app.setProWebUrl(parser.nextText());
						}
					} else if ("review".equalsIgnoreCase(tagName)) {
						app.setReview(parser.nextText());
					} else if ("screens".equalsIgnoreCase(tagName)) {
						String retStr = parser.getAttributeValue(0);
						// the screens version must be a number
						Integer.valueOf(retStr).intValue();
						app.setScreensVersion(retStr);
					} else if ("screen".equalsIgnoreCase(tagName)) {
						app.addScreen(parser.nextText());
					}
					break;
				case XmlResourceParser.END_TAG:
					tagName = parser.getName();
					if ("app".equalsIgnoreCase(tagName)) {
						// An item joins the list only on its closing app tag.
						appInfoList.add(app);					
					}
					break;
				}
				eventType = parser.next();
			}
			is.close();

			return appInfoList;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Copies the body at urlStr into appStarDir/path/fileName, creating the folder when needed;
	 * failures are not thrown but clear downloadOk, which callers check.
	 */
	static void downloadFile(String urlStr, String path, String fileName) {
		try {
            String aDir = appStarDir + path;
            File file = new File(aDir);
            File localFile = new File(aDir, fileName);
            // Refuses a target whose canonical path leaves appStarDir, as happens when path or
            // fileName holds '..' segments; the IOException lands in the catch below and clears
            // downloadOk.
            if (!isInsideAppStarDir(localFile)) {
            	throw new IOException("Path outside AppStar folder: " + localFile);
            }
			URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            	// The folder is created only after the input stream has opened.
            	if (!file.exists()) {
            		file.mkdirs();
            	}
            FileOutputStream fos = new FileOutputStream(localFile);
            
            byte[] buf = new byte[4096];
            int ch = -1;
            while ((ch = is.read(buf)) != -1) {
            	fos.write(buf, 0, ch);
            	fos.flush();
            }

            	fos.close();
         
        } catch(MalformedURLException e) {
        	downloadOk = false;
        	e.printStackTrace();
        } catch (IOException e) {
        	downloadOk = false;
        	e.printStackTrace();
        }
	}

	// checks that the file lies within the AppStar folder
	private static boolean isInsideAppStarDir(File file) throws IOException {
		// getCanonicalPath drops the trailing slash, so it is added back; without it a sibling
		// such as '/x/.Acme_AppStar2/a' would pass a prefix test against '/x/.Acme_AppStar'.
		String base = new File(appStarDir).getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	// escapes text for use inside XML content and attribute values
	private static String escapeXml(Object value) {
		// Ampersands are replaced first, so the entities added by later replacements are not
		// escaped twice; a null value becomes the text "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * Writes the list to the private AppInfo.xml in the form parseAppList reads, but with logo and
	 * screen URLs replaced by the local paths updateFromInternet downloaded them to.
	 */
	private static void saveAppInfoXml(ArrayList appInfoList, Context ctx) {
		if (appInfoList != null) {
			Iterator iterator = appInfoList.iterator();
			try {
				FileOutputStream fos = ctx.openFileOutput("AppInfo.xml", MODE_PRIVATE);
				StringBuilder sb = new StringBuilder();
				// The version written here is the one parseAppListIfNewer set, so a later read
				// through parseAppList stores it in preferences again.
				sb.append("<appstar version=\"" + xmlVersion + "\">");
				
				while (iterator.hasNext()) {
					AppItem app = (AppItem) iterator.next();
					sb.append("<app>");
					sb.append("<name>" + escapeXml(app.getName()) + "</name>");
					sb.append("<icon>" + escapeXml(appStarDir + app.getName() + "/AppLogo") + "</icon>");
					sb.append("<desc>" + escapeXml(app.getDesc()) + "</desc>");
					sb.append("<lite_url action=\"market\" > " + escapeXml(app.getLiteMarketUrl()) + "</lite_url>");
					sb.append("<lite_url action=\"web\">" + escapeXml(app.getLiteWebUrl()) + "</lite_url>");
					sb.append("<pro_url action=\"market\">" + escapeXml(app.getProMarketUrl()) + "</pro_url>");
					sb.append("<pro_url action=\"web\">" + escapeXml(app.getProWebUrl()) + "</pro_url>");
					sb.append("<review>" + escapeXml(app.getReview()) + "</review>");
					sb.append("<screens version=\"" + escapeXml(app.getScreensVersion()) + "\">");
					String attr = appStarDir +app.getName() + "/Screen_";
					// Numbering starts at 1 to match the file names updateFromInternet used; for
					// example three screens give Screen_1, Screen_2 and Screen_3.
					for (int i = 1; i <= app.getScreens().size(); i++) {
						sb.append("<screen>" + escapeXml(attr + i) + "</screen>");
					}
					sb.append("</screens>");
					sb.append("</app>");
				}
				sb.append("</appstar>");
				fos.write(sb.toString().getBytes());
				fos.close();
				
				Log.e("run", "save appinfo to xml file");
			} catch (IOException e) {
				e.printStackTrace();
			}  
		} else {
			Log.e("appInfoList", "null");
		}
	}
	
	static int getSavedVersion(Context ctx) {
		// Falls back to 1 when no version has been stored yet; parseAppList and updateFromInternet
		// write this key.
		int savedVersion = 1;
		SharedPreferences sp = ctx.getSharedPreferences("appstar", Context.MODE_PRIVATE);
		savedVersion = sp.getInt("version", 1);
		return savedVersion;
	}
		
	private InputStream openAppInfoFile() {
		FileInputStream fis = null;
		try {
			// When AppInfo.xml does not exist yet, the exception is printed and null is returned.
			fis = openFileInput("AppInfo.xml");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fis;
	}

	static Bitmap loadBitmapFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel instead of four and drops alpha; decodeFile returns
		// null when the file cannot be decoded.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, options);
	}

	static void openUrl(AppStarActivity activity, String url) {
		Log.e("go to url", url);
		// A VIEW intent on the parsed URI lets the system pick the activity that handles its
		// scheme.
		activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
	}

	static int indexOfApp(AppStarActivity activity, String name) {
		// Returns the position of the first matching app, or -1 when none matches.
		int size = activity.appList.size();
		for (int i = 0; i < size; i++) {
			if (((AppItem) activity.appList.get(i)).getName() == name) {
				return i;
			}
		}
		return -1;
	}

	// downloads the app list, icons and screens when the remote version is newer
	static void updateFromInternet(Context ctx) {
		ArrayList appInfoList;
		try {
			int savedVersion = getSavedVersion(ctx);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(new HttpGet("http://resource.appstar.example/appstar/AppInfo.xml"));
			// A status other than 200 gives null without parsing and leaves xmlNeedUpdate as it
			// was; parseAppListIfNewer also gives null when the remote version is not newer.
			appInfoList = response.getStatusLine().getStatusCode() == 200 ? parseAppListIfNewer(response.getEntity().getContent(), savedVersion) : null;
			client.getConnectionManager().shutdown();
		} catch (SocketException e) {
			e.printStackTrace();
			appInfoList = null;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			appInfoList = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			appInfoList = null;
		} catch (IOException e) {
			e.printStackTrace();
			appInfoList = null;
		}
		// The null check matters even when the flag is set: a parse can set xmlNeedUpdate and then
		// fail, for example on a non-numeric screens version, returning null.
		if (xmlNeedUpdate) {
			Log.e("Data Source", "Get from Internet");
			if (appInfoList != null) {
				Iterator iterator = appInfoList.iterator();
				// Logos for all apps are fetched first, and screens only if every logo succeeded;
				// each loop stops at the first failure.
				while (iterator.hasNext() && downloadOk) {
					AppItem app = (AppItem) iterator.next();
					Log.e("iconUrl", app.getIcon());
					downloadFile(app.getIcon(), app.getName(), "AppLogo");
				}
				if (downloadOk) {
					Iterator appIterator = appInfoList.iterator();
					while (appIterator.hasNext() && downloadOk) {
						AppItem app = (AppItem) appIterator.next();
						Log.e("Loading:", app.getName());
						Iterator screenIterator = app.getScreens().iterator();
						int i = 1;
						while (screenIterator.hasNext() && downloadOk) {
							String screenUrl = (String) screenIterator.next();
							Log.e("Url", screenUrl);
							// Example: an app with two screen URLs gets Screen_1 and Screen_2 in
							// its folder, the same names saveAppInfoXml writes.
							downloadFile(screenUrl, app.getName(), "Screen_" + i);
							i++;
						}
					}
				}
				// The version and the XML are stored only when every download succeeded, so after
				// a partial download the stored version stays old and a later check still sees the
				// remote list as newer.
				if (downloadOk) {
					Log.e("Save information", "Data from Internet Have been Saved in Local File");
					int version = xmlVersion;
					ctx.getSharedPreferences("appstar", Context.MODE_PRIVATE).edit().putInt("version", version).commit();
					Log.e("SaveVersion:", "" + xmlVersion);
					saveAppInfoXml(appInfoList, ctx);
					saving = false;
				}
			}
		}
	}

	// fills the screen indicator row, the first indicator keeps its default image
	static void initScreenIndicators(AppStarActivity activity, int count) {
		// Always adds at least one indicator, even for a count of 0; for example a count of 4
		// gives four views, the first with the layout's own image and the other three set to
		// indicatorNormal.
		activity.screenLayout.removeAllViewsInLayout();
		activity.screenViews.clear();
		// Inflating against the parent without attaching gives the view the parent's layout
		// params, so addView is still needed.
		View view = LayoutInflater.from(activity).inflate(LayoutIds.screenIndicator, activity.screenLayout, false);
		activity.screenLayout.addView(view);
		activity.screenViews.add(view);
		for (int i = 2; i <= count; i++) {
			View indicator = LayoutInflater.from(activity).inflate(LayoutIds.screenIndicator, activity.screenLayout, false);
			((ImageView) indicator.findViewById(ViewIds.indicatorImage)).setImageResource(DrawableIds.indicatorNormal);
			activity.screenLayout.addView(indicator);
			activity.screenViews.add(indicator);
		}
	}

	static void showAppLogo(AppStarActivity activity, String name) {
		// Does nothing until initAppViews has filled viewByName; a missing bitmapByName entry
		// passes null, which clears the image.
		if (!activity.viewByName.isEmpty()) {
			((ImageView) ((View) activity.viewByName.get(name)).findViewById(ViewIds.appLogo)).setImageBitmap((Bitmap) activity.bitmapByName.get(name));
		}
	}

	static void markSaving() {
		saving = true;
	}

	// loads the bundled logos and screens of the first three apps
	static void loadDefaultResources(AppStarActivity activity) {
		// Needs at least three apps in appList. Each of the first three gets its logo from a raw
		// resource, stored under its name, and its screen list replaced by raw resource ids
		// written as decimal strings instead of URLs or paths.
		Resources resources = activity.getResources();
		Bitmap firstLogo = BitmapFactory.decodeStream(resources.openRawResource(RawIds.firstAppLogo));
		activity.bitmapByName.put(((AppItem) activity.appList.get(0)).getName(), firstLogo);
		Bitmap secondLogo = BitmapFactory.decodeStream(resources.openRawResource(RawIds.secondAppLogo));
		activity.bitmapByName.put(((AppItem) activity.appList.get(1)).getName(), secondLogo);
		Bitmap thirdLogo = BitmapFactory.decodeStream(resources.openRawResource(RawIds.thirdAppLogo));
		activity.bitmapByName.put(((AppItem) activity.appList.get(2)).getName(), thirdLogo);
		((AppItem) activity.appList.get(0)).getScreens().clear();
		if (((AppItem) activity.appList.get(0)).getScreens().isEmpty()) {
			((AppItem) activity.appList.get(0)).addScreen("" + RawIds.firstAppScreen1);
			((AppItem) activity.appList.get(0)).addScreen("" + RawIds.firstAppScreen2);
			((AppItem) activity.appList.get(0)).addScreen("" + RawIds.firstAppScreen3);
			((AppItem) activity.appList.get(0)).addScreen("" + RawIds.firstAppScreen4);
			((AppItem) activity.appList.get(0)).addScreen("" + RawIds.firstAppScreen5);
			((AppItem) activity.appList.get(0)).addScreen("" + RawIds.firstAppScreen6);
		}
		((AppItem) activity.appList.get(1)).getScreens().clear();
		if (((AppItem) activity.appList.get(1)).getScreens().isEmpty()) {
			((AppItem) activity.appList.get(1)).addScreen("" + RawIds.secondAppScreen1);
			((AppItem) activity.appList.get(1)).addScreen("" + RawIds.secondAppScreen2);
			((AppItem) activity.appList.get(1)).addScreen("" + RawIds.secondAppScreen3);
			((AppItem) activity.appList.get(1)).addScreen("" + RawIds.secondAppScreen4);
			((AppItem) activity.appList.get(1)).addScreen("" + RawIds.secondAppScreen5);
		}
		((AppItem) activity.appList.get(2)).getScreens().clear();
		if (((AppItem) activity.appList.get(2)).getScreens().isEmpty()) {
			((AppItem) activity.appList.get(2)).addScreen("" + RawIds.thirdAppScreen1);
			((AppItem) activity.appList.get(2)).addScreen("" + RawIds.thirdAppScreen2);
			((AppItem) activity.appList.get(2)).addScreen("" + RawIds.thirdAppScreen3);
			((AppItem) activity.appList.get(2)).addScreen("" + RawIds.thirdAppScreen4);
			((AppItem) activity.appList.get(2)).addScreen("" + RawIds.thirdAppScreen5);
		}
	}

	static void setIconsReady(AppStarActivity activity) {
		activity.iconsReady = true;
	}

	static void setScreensReady(AppStarActivity activity) {
		activity.screensReady = true;
	}

	static int getMaxScreenCount(AppStarActivity activity) {
		// Returns 0 when appList is null or empty; for example apps with 6, 5 and 5 screens give
		// 6.
		int max = 0;
		if (activity.appList != null) {
			int size = activity.appList.size();
			for (int i = 0; i < size; i++) {
				int count = ((AppItem) activity.appList.get(i)).getScreens().size();
				if (count > max) {
					max = count;
				}
			}
		}
		return max;
	}

	// shows the first app's texts and adds one item view per app to the strip
	static void initAppViews(AppStarActivity activity) {
		// App names must be unique, since viewByName keeps one view per name; with an empty list
		// the detail texts are left as they were.
		if (activity.appList != null) {
			Iterator iterator = activity.appList.iterator();
			int size = activity.appList.size();
			if (size > 0) {
				currentApp = (AppItem) iterator.next();
				activity.titleView.setText(currentApp.getName());
				activity.descView.setText(currentApp.getDesc());
				activity.reviewView.setText(currentApp.getReview());
			}
			Iterator appIterator = activity.appList.iterator();
			for (int i = 0; i < size; i++) {
				if (appIterator.hasNext()) {
					currentApp = (AppItem) appIterator.next();
					View view = LayoutInflater.from(activity).inflate(LayoutIds.appItem, activity.appItemsLayout, false);
					TextView nameView = (TextView) view.findViewById(ViewIds.appName);
					String name = currentApp.getName();
					nameView.setText(name);
					activity.viewByName.put(name, view);
					activity.appItemsLayout.addView(view);
					if (i == 0) {
						activity.selectedView = view;
					}
				}
			}
		}
	}

	static void setAppClickListeners(AppStarActivity activity) {
		// Needs initAppViews to have run first, because each app's view is looked up by name in
		// viewByName.
		if (!activity.appList.isEmpty()) {
			Iterator iterator = activity.appList.iterator();
			while (iterator.hasNext()) {
				((View) activity.viewByName.get(((AppItem) iterator.next()).getName())).setOnClickListener(activity.appClickListener);
			}
		}
	}
}
