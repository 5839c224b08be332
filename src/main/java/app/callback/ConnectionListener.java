/*
 * Callback reporting a connection error, or a reply paired with the request it answers.
 */
package app.callback;

import com.pelrofen.tianshu.connection.HierarchyItem;

public interface ConnectionListener {
    void onError(int connId);

    void onReply(int connId, HierarchyItem req, HierarchyItem reply);
}
