/*
 * Reads the response body with TianShuAPI.readLines and prints it to standard output; any
 * exception is only printed.
 */
package com.pelrofen.tianshu;

import java.io.InputStream;

final class PrintContentCallback extends TianShuAPI.ResponseHandler {
    
    @Override
    public void onResponse(HttpConnection hc, int rsCode) {
            InputStream is = null;
            String content;
            try {
                    is = hc.getInputStream();
                    content = TianShuAPI.readLines(is);
                    System.out.println("content:" + content);
            } catch (Exception e) {
                    e.printStackTrace();
            }
    }

}
