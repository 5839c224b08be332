/*
 * File filter that rejects regular files and accepts other entries only when named
 * noaccount@default or made purely of digits, logging each name it checks.
 */
package com.pelrofen.util;

import com.pelrofen.camcard.Util;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

final class NonAccountDirFilter implements FileFilter {

     NonAccountDirFilter() {

     }

     public boolean accept(File file) {
    if(file.isFile()) return false;
         String name = file.getName();
         Util.d("InitUtil", "fileName=" + name);
         //只接受noaccount@default目录和纯数字命名的账户目录
         if("noaccount@default".equals(name))
            return true;
         // The pattern [0-9]* also matches an empty name and is compiled again on every call.
         if(Pattern.compile("[0-9]*").matcher(name).matches())
            return true;
         return false;
     }
   }
