/*
 * Sends log events to android.util.Log, reached through reflection so this class still loads where
 * that class is absent. The constructor looks up the (String, String, Throwable) overloads of e,
 * w, i and d. Only if all four are found does initialized become true; otherwise write returns
 * without output. It passes 0 to BaseAppender, so each event is written on the thread that logs
 * it.
 */
package log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AndroidLogAppender extends BaseAppender {

    Method errorMethod;
    Method warnMethod;
    Method infoMethod;
    Method debugMethod;

    /**
     * Stays false if any lookup fails, so write never calls through a partly resolved set of
     * Method fields.
     */
    boolean initialized = false;

    public AndroidLogAppender(Config config) {
        super(config, 0);

        Class<?> androidLogClazz;
        try {
            androidLogClazz = Class.forName("android.util.Log");
            errorMethod = androidLogClazz.getDeclaredMethod("e", new Class[] { String.class, String.class, Throwable.class });
            warnMethod = androidLogClazz.getDeclaredMethod("w", new Class[] { String.class, String.class, Throwable.class });
            infoMethod = androidLogClazz.getDeclaredMethod("i", new Class[] { String.class, String.class, Throwable.class });
            debugMethod = androidLogClazz.getDeclaredMethod("d", new Class[] { String.class, String.class, Throwable.class });
            initialized = true;
        } catch (ClassNotFoundException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public synchronized void write(LogEvent event) {

        if (!initialized) {
            return;
        }
        Level level = event.level;

        // The log methods are static, hence the null receiver. Events at any other level, such as
        // OFF, are not written. Reflection failures are printed and swallowed.
        try {
            if (level.equals(Level.ERROR)) {
                errorMethod.invoke(null, event.tag, event.message, event.throwable);
            } else if (level.equals(Level.WARN)) {
                warnMethod.invoke(null, event.tag, event.message, event.throwable);
            } else if (level.equals(Level.INFO)) {
                infoMethod.invoke(null, event.tag, event.message, event.throwable);
            }else if (level.equals(Level.DEBUG)) {
                debugMethod.invoke(null, event.tag, event.message, event.throwable);
            }

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void stop() {

    }

}
