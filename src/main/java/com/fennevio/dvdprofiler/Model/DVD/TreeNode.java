/*
 * Builds a tree of labelled nodes, where each node lists its children only after addChild creates
 * the list.
 */
package com.fennevio.dvdprofiler.Model.DVD;

import java.util.ArrayList;

public class TreeNode
{
	public String label;
	public int value;
	public int level;

	public ArrayList children = null;
	
	/**
	 * Returns this node's value if it is positive, otherwise the largest positive value among its
	 * descendants, or 0. Descent stops once recCount passes 20.
	 */
	public int getMaxValue(int recCount)
	{
		int result = 0;
		if (value > 0)
		{
			result = value;
		}
		// Fail safe against too deep recursion
		else if (recCount <= 20 && children != null)
		{
			for (Object childObj : children)
			{
				TreeNode child = (TreeNode)childObj;

				int childValue = child.getMaxValue(recCount + 1);
				if (childValue > result)
				{
					result = childValue;
				}
			}
		}
		return result;
	}
	
	public void addChild(TreeNode child)
	{
		if (children == null)
		{
			children = new ArrayList();
		}
		children.add(child);
	}
}
