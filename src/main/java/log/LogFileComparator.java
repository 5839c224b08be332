/*
 * Orders log file names with plain String.compareTo, so FileAppender can take the last sorted name
 * as the newest file.
 */
package log;

import java.util.Comparator;

class LogFileComparator implements Comparator<Object> {

    LogFileComparator(FileAppender fileAppender) {
      
    }

    @Override
    public int compare(Object lhs, Object rhs) {
       String s1 = (String) lhs;
       String s2 = (String) rhs;
        return s1.compareTo(s2);
    }

}
