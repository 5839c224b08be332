/*
 * Wraps an object that receives results, tags it with its current request when it is a View, and
 * reads its result type from the subclass's generic parameters.
 */
package app.imageloader;

import android.view.View;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import app.util.AppUtils;

public abstract class Target<V,T> {
    protected V target;
    int tagKey = -1;

    public Target(V v) {
        this.target = v;
    }

    public abstract void onResult(V object, T value,int requestId);

    /**
     * The keyed tag is tried first; if the view rejects the key, the key is dropped for good and
     * the plain tag is used.
     */
    public void setRequestTag(Request<T> request) {
        if (target instanceof View) {
            View view = (View) target;
            if (tagKey != -1) {
                try {
                    view.setTag(tagKey, request);
                } catch (IllegalArgumentException ex) {
                    tagKey = -1;
                    view.setTag(request);
                }
            } else {
                view.setTag(request);
            }
        }
    }

    @Override
    public String toString() {
        return AppUtils.newBuilderOf("").append(Integer.toHexString(System.identityHashCode(target))).toString();
    }
    protected void showPlaceholder(int id){}

    /**
     * For a subclass declared as Target<ImageView, Bitmap> this returns Bitmap; a class that is
     * not a direct parameterized subclass gives null.
     */
    public Type getResultType() {
        Type type = null;
        try {
            Type genType = getClass().getGenericSuperclass();
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            type = params[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }
}
