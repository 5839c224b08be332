/*
 * Tree node contract: each node exposes a code and its child nodes.
 */
package com.pelrofen.tianshu.connection;

public interface ConnectionNode {

    public abstract String getCode();

    public abstract ConnectionNode[] getChildren();

}
