/*
 * Callback delivering one pushed HierarchyItem together with the id of its connection.
 */
package app.callback;

import com.pelrofen.tianshu.connection.HierarchyItem;

public interface PushListener {
    void onPush(int connId, HierarchyItem push);
}
