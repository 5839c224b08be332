/*
 * Mutable holder that pairs a JSON object with a list of string ids. The constructor starts both
 * empty, and the getters return the stored instances rather than copies.
 */
package com.pelrofen.util;

import java.util.ArrayList;

import org.json.JSONObject;

public class SyncPayload {

   private JSONObject jsonData;
   private ArrayList<String> ids;
   
   
   public SyncPayload(){
      jsonData = new JSONObject();
      ids = new ArrayList<String>();
   }
   
   
   public ArrayList<String> getIds() {
      return ids;
   }
   
   public void setJsonData(JSONObject jsonData) {
      this.jsonData = jsonData;
   }
   
   public JSONObject getJsonData() {
      return this.jsonData;
   }
   
   public void setIds(ArrayList<String> ids) {
      this.ids = ids;
   }
}
