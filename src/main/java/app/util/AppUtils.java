/*
 * Static helpers that join text into strings, builders and Uris, fill Intents, Bundles,
 * ContentValues, maps and lists, show toasts and dialogs, and pass log lines to Util. The class
 * has no fields, so no call depends on an earlier one. Many methods change an argument the caller
 * passes in, such as a StringBuilder, Map, ContentValues or dialog builder, and some then return
 * that builder's full contents. Methods that touch views, toasts or dialogs belong on the main
 * thread, as Android requires.
 */
package app.util;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.tianshu.AppVersionFormatter;
import com.pelrofen.tianshu.IdGenerator;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.twitter.sdk.android.core.internal.scribe.ScribeConfig;

import java.io.Closeable;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

// Small shared helpers for building strings, intents, dialogs and log output.
public class AppUtils {

    public static float scaleOffsetFloat(float value, float offset, float scale, float base) {
        // The offset is subtracted before scaling. For example, value 5, offset 2, scale 1.5 and
        // base 10 give (5 - 2) * 1.5 + 10 = 14.5.
        return (value - offset) * scale + base;
    }

    public static int sumInts(int a, int b, int c, int d) {
        // Plain int addition, so a sum above Integer.MAX_VALUE wraps around to a negative number
        // without any error.
        return a + b + c + d;
    }

    public static int textLengthPlus(Object obj, int add) {
        // String.valueOf(Object) turns null into "null", so a null obj counts as length 4. For
        // example, null with add 3 gives 7.
        return String.valueOf(obj).length() + add;
    }

    public static int scaledLengthOffset(String s, int multiplier, int add) {
        // Unlike textLengthPlus, a null s throws NullPointerException here. For example, "abc"
        // with multiplier 2 and add 1 gives 7.
        return s.length() * multiplier + add;
    }

    public static ContentResolver notifyAndGetResolver(ContentResolver target, Uri uri, ContentObserver observer, ContentProvider provider) {
        // The change is announced on the target resolver, but the resolver returned comes from the
        // provider's own context, which can be a different object.
        target.notifyChange(uri, observer);
        return provider.getContext().getContentResolver();
    }

    public static Intent intentWithIntExtra(Context ctx, Class cls, String key, int value) {
        // The Intent names cls as its component, so it opens that exact class. The int extra must
        // be read back with getIntExtra.
        Intent i = new Intent(ctx, cls);
        i.putExtra(key, value);
        return i;
    }

    public static Intent intentWithStringExtra(Context ctx, Class cls, String key, String value) {
        // A null value is stored as a null String extra, so getStringExtra returns null for it.
        Intent i = new Intent(ctx, cls);
        i.putExtra(key, value);
        return i;
    }

    public static Intent intentWithBooleanExtra(Context ctx, Class cls, String key, boolean value) {
        // The boolean overload of putExtra is picked by the static type, so the extra must be read
        // with getBooleanExtra and not as an int or a String.
        Intent i = new Intent(ctx, cls);
        i.putExtra(key, value);
        return i;
    }

    public static Bundle bundleWithString(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    public static View inflateView(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        // The inflater takes the parent's context, but the view is inflated against root. When
        // attach is true and root is non-null, LayoutInflater returns root and not the new view.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    public static AlertDialog.Builder createAlertBuilder(Context ctx, int titleRes) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx);
        // Only the title is set; the caller adds buttons and calls create and show itself.
        b.setTitle(titleRes);
        return b;
    }

    public static AlertDialog.Builder createAlertBuilderWithMessage(Context ctx, int titleRes, int messageRes) {
        AlertDialog.Builder b = new AlertDialog.Builder(ctx);
        b.setTitle(titleRes);
        b.setMessage(messageRes);
        return b;
    }

    public static Fragment createFragment(int arg1, int arg2) {
        // Creation is handed to the callbacks registered in the ChatCallbackHolder singleton, and
        // both int arguments are passed through unchanged.
        return ChatCallbackHolder.getInstance().getCallbacks().createFragment(arg1, arg2);
    }

    public static ScribeConfig buildScribeConfig(ScribeConfig.Builder builder, String clientName, String path, String userAgent) {
        // The three setters change the caller's builder, so a later build on the same builder
        // keeps these values.
        builder.setClientName(clientName);
        builder.setPath(path);
        builder.setUserAgent(userAgent);
        return builder.build();
    }

    public static Character putCharEntry(char value, HashMap map, Object key, char unused) {
        // Any earlier entry under key is replaced. The method returns its fourth argument, boxed,
        // and not the character it stored.
        map.put(key, Character.valueOf(value));
        return unused;
    }

    public static String buildStringWithInt(int capacity, String prefix, int value) {
        // The capacity only sets the builder's starting size and has no effect on the result. A
        // negative capacity throws NegativeArraySizeException.
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static String buildStringWithTwoInts(int capacity, String prefix, int a, String mid, int b) {
        // For example, capacity 16, "w=", 3, ",h=", 4 give "w=3,h=4".
        return new StringBuilder(capacity).append(prefix).append(a).append(mid).append(b).toString();
    }

    public static String buildStringWithIntPrefix(int capacity, String prefix, String value) {
        return new StringBuilder(capacity).append(prefix).append(value).toString();
    }

    public static String buildStringThree(int capacity, String a, String b, String c) {
        return new StringBuilder(capacity).append(a).append(b).append(c).toString();
    }

    public static String buildStringFourParts(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d).toString();
    }

    public static String getTrimmedText(EditText editText) {
        // trim removes characters up to U+0020 at both ends, so "  ab \n" gives "ab".
        return editText.getText().toString().trim();
    }

    public static String concatStringInt(String prefix, int value) {
        // String concatenation writes a null prefix as "null", so (null, 5) gives "null5".
        return prefix + value;
    }

    public static String concatStringIntString(String prefix, int value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatStringLong(String prefix, long value) {
        return prefix + value;
    }

    public static String concatStringObject(String prefix, Object value) {
        // A null value is written as "null", and any other object through its toString.
        return prefix + value;
    }

    public static String concatStringObjectString(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static String concatThreeStrings(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatFourStrings(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String concatFiveStrings(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    public static String appendFormatted(String value, StringBuilder builder) {
        // The formatted text is added to the end of the caller's builder, and the whole builder is
        // returned, including anything it already held.
        builder.append(AppVersionFormatter.format(value));
        return builder.toString();
    }

    public static String appendIntString(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendObjectString(StringBuilder sb, Object value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendIdAndString(StringBuilder sb, String suffix) {
        // IdGenerator.generate is called once per call, and its result goes before suffix.
        sb.append(IdGenerator.generate());
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendStringInt(StringBuilder sb, String prefix, int value) {
        sb.append(prefix);
        sb.append(value);
        return sb.toString();
    }

    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String suffix) {
        // The parser's position description comes first, so the suffix follows it.
        sb.append(parser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    public static StringBuilder printStackAndBuild(Exception e, String prefix) {
        // The stack trace goes to System.err. The new builder starts with prefix only, and the
        // caller adds the rest.
        e.printStackTrace();
        return new StringBuilder().append(prefix);
    }

    public static StringBuilder buildMixedString(String a, int b, String c, int d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static StringBuilder buildLongString(String a, long b, String c, String d) {
        return new StringBuilder().append(a).append(b).append(c).append(d);
    }

    public static ArrayList addAndCreateList(ArrayList list, Object toAdd, int mapKey, Map map, Object mapValue, int capacity) {
        // Both inserts change the caller's objects. The returned list is new and empty, and
        // capacity only sets its starting size.
        list.add(toAdd);
        // mapKey is boxed to Integer, so a lookup must use an Integer key; a Long with the same
        // value does not match.
        map.put(mapKey, mapValue);
        return new ArrayList(capacity);
    }

    public static ArrayList putAndCreateList(int mapKey, Map map, Object mapValue, int capacity, Object toAdd) {
        map.put(mapKey, mapValue);
        // ArrayList throws IllegalArgumentException for a negative capacity, after the map entry
        // has already been written.
        ArrayList newList = new ArrayList(capacity);
        newList.add(toAdd);
        return newList;
    }

    public static ArrayList putAndCreateListThree(int mapKey, Map map, Object mapValue, int capacity, Object a, Object b) {
        map.put(mapKey, mapValue);
        ArrayList newList = new ArrayList(capacity);
        newList.add(a);
        newList.add(b);
        return newList;
    }

    public static void putTwoIntValues(int value1, ContentValues values, String key1, int value2, String key2) {
        // key1 is written first, so if key1 equals key2 only value2 remains.
        values.put(key1, Integer.valueOf(value1));
        values.put(key2, Integer.valueOf(value2));
    }

    public static void dispatchResult(int code, String data, String cookie, IUiListener callback) {
        // Every call reports through onError, building a new UiError from the three arguments in
        // the order given.
        callback.onError(new UiError(code, data, cookie));
    }

    public static void putThreeMapEntries(int valA, Map map, Object keyA, int valB, Object keyB, int valC, Object keyC) {
        // Values are boxed to Integer. The puts run in order A, B, C, so a repeated key keeps the
        // last value.
        map.put(keyA, valA);
        map.put(keyB, valB);
        map.put(keyC, valC);
    }

    public static void putFourMapEntries(int valA, Map map, Object keyA, int valB, Object keyB, int valC, Object keyC, int valD, Object keyD) {
        map.put(keyA, valA);
        map.put(keyB, valB);
        map.put(keyC, valC);
        // When keys repeat, keyD's entry is written last and wins.
        map.put(keyD, valD);
    }

    public static void putMixedMapEntries(int value, Map map, Object key1, int value2, Object key2, Object key3, Object objValue) {
        map.put(key1, value);
        map.put(key2, value2);
        // The first two values are boxed ints, and the third is stored as the object passed in.
        map.put(key3, objValue);
    }

    public static void reportWithTimestamp(long divisor, Context ctx, int nameRes, JSONObject json) {
        // The current time is divided with long division before it is sent. With divisor 1000,
        // 12345 ms gives 12. A divisor of 0 throws ArithmeticException.
        CloudUtil.sendUserhaviorEvent(ctx, System.currentTimeMillis() / divisor, nameRes, json);
    }

    public static void showToastWithContext(Activity activity, int msgRes, Context ctx, int duration) {
        // The text comes from the activity's resources, but the toast is created with ctx.
        Toast.makeText(ctx, activity.getString(msgRes), duration).show();
    }

    public static void setErrorText(Activity activity, int msgRes, EditText editText) {
        // The resource string goes through Util.formatErrorText before it is shown as the field's
        // error.
        editText.setError(Util.formatErrorText(activity.getString(msgRes)));
    }

    public static void showFormattedToast(Activity activity, int msgRes, Object[] args, Context ctx, int duration) {
        // getString formats args into the resource string, so their number and types must match
        // its placeholders.
        Toast.makeText(ctx, activity.getString(msgRes, args), duration).show();
    }

    public static void startActivityOf(Activity activity, Class cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void addBuilderValue(ContentProviderOperation.Builder builder, String column, Object value, ArrayList ops) {
        builder.withValue(column, value);
        // withValue adds to the caller's builder before build, and each call adds one more built
        // operation to ops, in call order.
        ops.add(builder.build());
    }

    public static void resetIntValue(ContentValues values, int value, String key) {
        // Clearing first leaves the key as the only entry, so columns set earlier are not written
        // with it.
        values.clear();
        values.put(key, Integer.valueOf(value));
    }

    public static void putStringAndIntValues(ContentValues values, String key1, String value1, int value2, String key2) {
        values.put(key1, value1);
        values.put(key2, Integer.valueOf(value2));
    }

    public static void saveBooleanPref(Context ctx, String key, boolean value) {
        // commit writes the default preferences synchronously on the calling thread, and its
        // boolean success result is dropped.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key, value).commit();
    }

    public static void putBooleanPref(SharedPreferences prefs, String key, boolean value) {
        // The same synchronous commit as saveBooleanPref, but on preferences the caller supplies.
        prefs.edit().putBoolean(key, value).commit();
    }

    public static void execAllSql(SQLiteDatabase db, String sql1, String sql2, String sql3, String sql4) {
        // The statements run one at a time with no transaction here. If one throws SQLException,
        // the ones before it stay applied and the later ones do not run.
        db.execSQL(sql1);
        db.execSQL(sql2);
        db.execSQL(sql3);
        db.execSQL(sql4);
    }

    public static void showPreferenceToast(Preference preference, int msgRes, int duration) {
        Toast.makeText(preference.getContext(), msgRes, duration).show();
    }

    public static void setMenuItemsVisible(Menu menu, int id1, boolean visible1, int id2, boolean visible2) {
        // findItem returns null for an id the menu does not contain, which throws
        // NullPointerException before the second item is changed.
        menu.findItem(id1).setVisible(visible1);
        menu.findItem(id2).setVisible(visible2);
    }

    public static void setTextColorRes(AppCompatActivity activity, int colorRes, TextView textView) {
        // The colour is looked up in the activity's resources, and an unknown id throws
        // Resources.NotFoundException.
        textView.setTextColor(activity.getResources().getColor(colorRes));
    }

    public static void showDialogThreeButtons(AlertDialog.Builder builder, int titleRes, int messageRes, int buttonRes, DialogInterface.OnClickListener listener) {
        // These setters change the caller's builder. Only a positive button is added before the
        // dialog is created and shown.
        builder.setTitle(titleRes);
        builder.setMessage(messageRes);
        builder.setPositiveButton(buttonRes, listener);
        builder.create().show();
    }

    public static void showDialogSingleButton(AlertDialog.Builder builder, int btnRes, DialogInterface.OnClickListener listener) {
        // The only button set here is the negative one; the builder's other settings stay as they
        // are.
        builder.setNegativeButton(btnRes, listener);
        builder.create().show();
    }

    public static void showDialogTwoButtons(AlertDialog.Builder builder, int posRes, DialogInterface.OnClickListener posListener, int negRes, DialogInterface.OnClickListener negListener) {
        builder.setPositiveButton(posRes, posListener);
        builder.setNegativeButton(negRes, negListener);
        builder.create().show();
    }

    public static void showDialogOnDismiss(AlertDialog.Builder builder, DialogInterface.OnDismissListener listener) {
        // The listener runs however the dialog is closed, because it is a dismiss listener and not
        // a button handler.
        builder.setOnDismissListener(listener);
        builder.create().show();
    }

    public static void showFragmentToast(Fragment fragment, int msgRes, int duration) {
        // The toast uses the fragment's host activity as its context, so call this only while the
        // fragment is attached.
        Toast.makeText(fragment.getActivity(), msgRes, duration).show();
    }

    public static void setFragmentTextColor(Fragment fragment, int colorRes, TextView textView) {
        textView.setTextColor(fragment.getResources().getColor(colorRes));
    }

    public static void closeAll(Closeable a, Closeable b, Closeable c) {
        // Each Closeable is passed to Util.closeQuietly in order a, b, c.
        Util.closeQuietly(a);
        Util.closeQuietly(b);
        Util.closeQuietly(c);
    }

    public static void logException(Exception e, StringBuilder sb, String tag) {
        // A null exception message is appended as the text "null".
        sb.append(e.getMessage());
        Util.error(tag, sb.toString());
    }

    public static void appendBase64Encoded(String input, int flags, StringBuilder base64Holder, StringBuffer buffer) {
        // The UTF-8 bytes are Base64-encoded with the given flags. For example, "hi" with NO_WRAP
        // gives "aGk=". The whole holder, including any earlier text, is then copied into buffer.
        base64Holder.append(Base64.encodeToString(input.getBytes(StandardCharsets.UTF_8), flags));
        buffer.append(base64Holder.toString());
    }

    public static void appendConcat(String a, String b, StringBuffer buffer) {
        // The two strings are joined first and appended as one piece.
        buffer.append(a + b);
    }

    public static void logBoolean(String msg, boolean value, String tag) {
        // The boolean is written as "true" or "false" after msg.
        Util.d(tag, msg + value);
    }

    public static void appendLongStrings(StringBuilder sb, long whenMs, String a, String b) {
        sb.append(whenMs);
        sb.append(a);
        sb.append(b);
    }

    public static void appendCharString(StringBuilder sb, String prefix, char c, String suffix) {
        sb.append(prefix);
        // The char is appended as one character, not as its numeric code.
        sb.append(c);
        sb.append(suffix);
    }

    public static void appendMixedInts(StringBuilder sb, String prefix, int a, String mid, int b) {
        sb.append(prefix);
        sb.append(a);
        sb.append(mid);
        sb.append(b);
    }

    public static void setTextFromBuilder(StringBuilder sb, String suffix, TextView tv) {
        sb.append(suffix);
        // The builder keeps the suffix after the call, so using it again adds more text.
        tv.setText(sb.toString());
    }

    public static void printBuilder(StringBuilder sb, String suffix, PrintStream out) {
        sb.append(suffix);
        // println ends the line with the platform line separator after the builder's contents.
        out.println(sb.toString());
    }

    public static void logBuilder(StringBuilder sb, String suffix, String tag) {
        sb.append(suffix);
        Util.d(tag, sb.toString());
    }

    public static void appendThreeStrings(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
    }

    public static void appendFourStrings(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    public static void appendToBuilder(StringBuilder src, String a, StringBuilder dst, String b) {
        src.append(a);
        // src is changed too: it keeps a, and all of its contents are copied into dst before b.
        dst.append(src.toString());
        dst.append(b);
    }

    public static void logBuilderBoolean(StringBuilder sb, boolean value, String tag) {
        // The tag is passed to Util.d, and the message is the builder's full contents.
        sb.append(value);
        Util.d(tag, sb.toString());
    }

    public static String appendLongString(StringBuilder sb, long value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static void putObjectAndIntEntries(Map map, Object key1, Object value1, int value2, Object key2, int value3, Object key3) {
        // value1 is stored as the object passed in, and the two int values are boxed to Integer.
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
    }

    public static void addFourToSet(Set set, Object a, Object b, Object c, Object d) {
        // A Set ignores duplicates, so equal arguments leave fewer than four new elements.
        set.add(a);
        set.add(b);
        set.add(c);
        set.add(d);
    }

    public static void appendArrayString(Object[] arr, StringBuilder sb, String suffix) {
        // Arrays.toString gives "[a, b]" for an array and "null" for a null array.
        sb.append(Arrays.toString(arr));
        sb.append(suffix);
    }

    public static boolean fileExists(String path) {
        // A relative path is resolved against the process's working directory.
        return new File(path).exists();
    }

    public static boolean logAndCheckEmpty(String tag, String msg, String logTag, CharSequence seq) {
        Util.d(logTag, tag + msg);
        // The log line is written first. The result is true for a null or zero-length sequence.
        return TextUtils.isEmpty(seq);
    }

    public static int scaledDivide(int value, int offset, int divisor, int base) {
        // Integer division rounds toward zero: (7 - 1) / 4 + 2 = 3, and (-7 - 0) / 2 + 0 = -3.
        return (value - offset) / divisor + base;
    }

    public static Uri buildUri(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        // Uri.parse does not check the text, so a malformed string gives a Uri object and not an
        // exception.
        return Uri.parse(sb.toString());
    }

    public static Uri buildUriThree(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return Uri.parse(sb.toString());
    }

    public static String getCountryName(String language, String country) {
        // The name is given in the default locale's language, and an empty country gives an empty
        // string.
        return new Locale(language, country).getDisplayCountry();
    }

    public static String buildStringFromBuilder(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
        return sb.toString();
    }

    public static StringBuilder newBuilderWithCapacity(int capacity, String a, String b, String c, String d) {
        // All four parts are appended to a new builder of the given capacity, and the builder is
        // returned so the caller can keep adding.
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    public static StringBuilder newBuilderOf(String a) {
        return new StringBuilder().append(a);
    }

    public static void appendTo(StringBuilder sb, long value, String a, String b) {
        // The long is written in decimal before the two strings.
        sb.append(value).append(a).append(b);
    }

    public static String appendAndBuild(StringBuilder sb, String... parts) {
        // Parts are appended in argument order. With no parts, the builder's current text is
        // returned unchanged.
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static StringBuilder newBuilderWithInt(String a, int b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder newBuilderWithObject(String a, Object b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder newBuilderThree(String a, String b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder newBuilderFour(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static void showDialogPositive(AlertDialog.Builder builder, int positiveButtonRes, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(positiveButtonRes, listener);
        // Only the positive button is set, and the dialog is created and shown at once.
        builder.create().show();
    }

    public static void logBuilderInt(StringBuilder sb, int value, String tag) {
        sb.append(value);
        Util.d(tag, sb.toString());
    }

    public static void logBuilderFlag(StringBuilder sb, boolean flag, String tag) {
        sb.append(flag);
        // Unlike logBuilderInt, this line goes through Util.info.
        Util.info(tag, sb.toString());
    }

    public static int scaledSubtract(int value, int factor, int total, int divisor) {
        // The product is subtracted before dividing: (100 - 3 * 20) / 8 = 5.
        return (total - value * factor) / divisor;
    }

    public static void logVerbose(String prefix, Object obj, String tag) {
        // This goes straight to android.util.Log at verbose level and not through Util.
        Log.v(tag, prefix + obj);
    }

    public static String concatTwo(String a, String b) {
        return a + b;
    }

    public static StringBuilder concatToBuilder(String a, String b) {
        // The StringBuilder(String) constructor throws NullPointerException when a is null.
        return new StringBuilder(a).append(b);
    }

    /** Appends a and b to sb and returns all of sb. */
    public static String concatStrings(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** Appends value URL-encoded (UTF-8) to sb and returns all of sb. */
    public static String appendUaEncoded(String value, StringBuilder sb) {
        try {
            // URLEncoder encodes a space as "+" and reserved characters as %XX, so "a b&c" becomes
            // "a+b%26c". The catch is required because UnsupportedEncodingException is a checked
            // exception, and on that path the raw value is appended.
            sb.append(java.net.URLEncoder.encode(value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            sb.append(value);
        }
        return sb.toString();
    }

    public static void logStringPair(String a, String b, String tag) {
        Util.d(tag, a + b);
    }

    public static void logStringInt(String prefix, int value, String tag) {
        Util.d(tag, prefix + value);
    }

    public static String buildStringTwo(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String buildStringThreeParts(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static int scaledMultiply(int value, int multiplier, int divisor, int base) {
        // Multiplying before dividing loses less to truncation: 7 * 3 / 2 + 1 = 11. A product
        // above the int range wraps before the division.
        return value * multiplier / divisor + base;
    }

    public static void logObject(String prefix, Object obj, String tag) {
        Util.d(tag, prefix + obj);
    }

    public static StringBuilder newBuilderPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static String buildWithUtilId(StringBuilder sb, String a, String b) {
        sb.append(a);
        // The text from Util.getDeviceId goes between a and b.
        sb.append(Util.getDeviceId());
        sb.append(b);
        return sb.toString();
    }

    public static ContentValues contentValuesOf(String key, String value) {
        ContentValues values = new ContentValues();
        // The new ContentValues holds only this one string entry.
        values.put(key, value);
        return values;
    }

    /** value * mul / div + add, in int arithmetic (an animation's progress scaled to its range). */
    public static int scaledMultiplyAdd(int value, int mul, int div, int add) {
        // For example, 30 * 200 / 100 + 5 = 65. The multiply comes first, so value * mul must stay
        // within the int range.
        return value * mul / div + add;
    }
}
