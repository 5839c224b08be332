/*
 * Tree node with a string code; City returns null children to mark a leaf.
 */
package com.pelrofen.tianshu.connection;

public interface HierarchyItem 
{
	public HierarchyItem[] getChildren();
	public String getCode();
}
