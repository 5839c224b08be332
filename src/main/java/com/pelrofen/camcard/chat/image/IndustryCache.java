/*
 * Maps industry codes to display names using a two-level tree of IndustryInfo entries. The single
 * instance is built when the class loads, and it takes the tree from the IndustryList supplied by
 * the callbacks in ChatCallbackHolder. getIndustryName first checks the top-level entries and then
 * the children of the first top-level entry whose code is a prefix of the query. Two static
 * helpers parse bundled asset JSON into an IndustryName or IndustryList on their own and share no
 * state with the instance.
 */
package com.pelrofen.camcard.chat.image;

import android.content.Context;
import android.text.TextUtils;

import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.tianshu.connection.IndustryList;
import com.pelrofen.tianshu.connection.IndustryList.IndustryInfo;
import com.pelrofen.tianshu.connection.IndustryList.IndustryName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class IndustryCache {
    /**
     * Created eagerly at class initialisation, so the callbacks in ChatCallbackHolder must already
     * be registered before any code touches IndustryCache.
     */
    private static IndustryCache instance = new IndustryCache();
    
    /**
     * Stays null if no IndustryList was available at construction, and every lookup then returns
     * null.
     */
    private IndustryInfo[] industries = null;
    
    /**
     * Reads the whole asset through a 1 KB buffer and parses it. bos.toString() decodes the bytes
     * with the platform default charset. An IO or JSON error is printed and null is returned.
     */
    public static IndustryName loadIndustryName(Context context) {
        IndustryName json = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open("industryname.json");
            bos = new ByteArrayOutputStream();
            int len = -1;
            byte[] buff = new byte[1024];
            while ((len = is.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            json = new IndustryName(new JSONObject(bos.toString()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }
    
    /**
     * Same read-and-parse steps as loadIndustryName but for the industry tree asset. It returns
     * null on any IO or JSON failure.
     */
    public static IndustryList loadIndustryList(Context context) {
        IndustryList list = null;
        InputStream is = null;
        ByteArrayOutputStream bos = null;
        try {
            is = context.getAssets().open("industry.json");
            bos = new ByteArrayOutputStream();
            int len = -1;
            byte[] buff = new byte[1024];
            while ((len = is.read(buff)) != -1) {
                bos.write(buff, 0, len);
            }
            list = new IndustryList(new JSONObject(bos.toString()));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }
    
    private IndustryCache() {
        IndustryList list = ChatCallbackHolder.getInstance().getCallbacks().getIndustryList();
        ChatMediaUtils.logInfo("ParseRegionCode", "loadIndustry list = " + list);
        // The cast assumes getIndustryList returns an array whose runtime type is IndustryInfo[].
        industries = (list != null ? (IndustryInfo[]) list.getIndustryList() : null);
    }
    
    public static IndustryCache getInstance() {
        return instance;
    }
    
    public String getIndustryName(String industry) {
        if (industries == null || TextUtils.isEmpty(industry)) {
            return null;
        }
        
        IndustryInfo root = null;
        IndustryInfo[] children = null;
        // An exact code match at the top level returns at once. Otherwise the first top entry
        // whose code prefixes the query is taken as the parent, and later top entries are not
        // checked.
        for (IndustryInfo top : industries) {
            if (TextUtils.equals(industry, top.getCode())) {
                return top.getIndustryString();
            } else if (industry.startsWith(top.getCode())) {
                root = top;
                children = top.children;
                break;
            }
        }
        
        // For example, with a top entry "02" and a query "0203", the search drops to the children
        // of "02" and looks for "0203" exactly. If no child matches, the result is null.
        if (children != null) {
            for (IndustryInfo child : children) {
                if (TextUtils.equals(industry, child.getCode())) {
                    String name = null;
                    // A child of the "other" type shows its parent's name instead of its own.
                    if (child.isOtherType()) {
                        name = root.getIndustryString();
                    } else {
                        name = child.getIndustryString();
                    }
                    return name;
                }
            }
        }
        
        return null;
    }
}
