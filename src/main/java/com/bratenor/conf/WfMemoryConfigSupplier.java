/*
 * Owns the whole in-memory configuration tree as one flat map from full path to key node, with a
 * root node registered under the supplier's path. Key operations on the supplier itself go
 * straight to the root node. Nodes call back here to look up, insert, remove and rename paths, to
 * reach the change notifier and to report opening and closing. Hierarchy exists only through path
 * prefixes: a key lies below another when its path starts with that path plus '/'. Dirty state is
 * kept per node and combined here across all registered nodes.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class WfMemoryConfigSupplier implements WfConfigKeyItf, WfMemoryConfigSupplierItf
{
	/**
	 * Builds the supplier with its comparator, an empty node map and the root node registered
	 * under path.
	 */
	public static WfMemoryConfigSupplier Create(String path, WfConfigItf config, WfConfigNotifyItf changeNotifier)
	{
		WfMemoryConfigSupplier self = new WfMemoryConfigSupplier(path, config, changeNotifier);
		self.DoConstruct();
		return self;
	}

	/**
	 * This and the key operations that follow act on the root node, so Open must be called before
	 * the checked operations succeed.
	 */
	public void Close()
	{
		mRootNode.Close();
	}

	public WfConfigKeyItf CreateSub(String name) throws WfException
	{
		return mRootNode.CreateSub(name);
	}

	public boolean RemoveSub(String name) throws WfException
	{
		return mRootNode.RemoveSub(name);
	}

	public WfConfigKeyItf GetSub(String name) throws WfException
	{
		return mRootNode.GetSub(name);
	}

	public WfConfigArrayItf CreateSubArray(String name) throws WfException
	{
		return mRootNode.CreateSubArray(name);
	}

	public WfConfigArrayItf GetSubArray(String name) throws WfException
	{
		return mRootNode.GetSubArray(name);
	}

	public Integer GetInt32(String name) throws WfException
	{
		Integer intObj = mRootNode.GetInt32(name);
		return intObj;
	}

	public Long GetInt64(String name) throws WfException
	{
		Long longObj = mRootNode.GetInt64(name);
		return longObj;
	}

	public String GetString(String name) throws WfException
	{
		return mRootNode.GetString(name);
	}

	public boolean IsOpen()
	{
		return mRootNode.IsOpen();
	}

	public void Open() throws WfException
	{
		mRootNode.Open();
	}

	public void SetInt32(String name, int value) throws WfException
	{
		mRootNode.SetInt32(name, value);
	}

	public void SetInt64(String name, long value) throws WfException
	{
		mRootNode.SetInt64(name, value);
	}

	public void SetString(String name, String value) throws WfException
	{
		mRootNode.SetString(name, value);
	}

	public void RemoveValue(String name) throws WfException
	{
		mRootNode.RemoveValue(name);
	}

	public String GetFullPath()
	{
		return mRootNode.GetFullPath();
	}

	/**
	 * Returns all values of the root key as name/value pairs.
	 * @return array of {@link WfConfigNameValueItf}
	 * @throws WfException
	 */
	public ArrayList<WfConfigNameValueItf> GetValues() throws WfException
	{
		return mRootNode.GetValues();
	}

	/**
	 * Add directly node to nodes collection. 
	 * @param fullPath
	 * @param node
	 */
	public void PutNode(String fullPath, WfConfigKeyItf node)
	{
		// An existing entry at the same path is replaced.
		WfStringAdapter adapter = WfStringAdapter.Create(fullPath);
		mNodes.put(adapter, node);
	}

	/**
	 * Get the node from the nodes collection
	 * @param fullPath
	 * @return
	 */
	public WfConfigKeyItf GetNode(String fullPath)
	{
		WfStringAdapter adapter = WfStringAdapter.Create(fullPath);
		WfConfigKeyItf node = mNodes.get(adapter);
		return node;
	}

	/**
	 * Removes the node and its sub nodes from nodes collection 
	 * @param fullPath
	 * @return
	 */
	public boolean RemoveNode(String fullPath)
	{
		boolean removed;
		// If the path itself is not registered, the method returns false without scanning. The
		// prefix test with '/' removes "/r/a/b" along with "/r/a", but not the sibling "/r/ab".
		if(GetNode(fullPath) != null)
		{
			WfHashMapIterator<WfStringAdapter, WfConfigKeyItf> iter = CreateKeyIterator();
			while (iter.hasNext())
			{
				java.util.Map.Entry<WfStringAdapter, WfConfigKeyItf> e = iter.next();
				WfStringAdapter adapter = e.getKey();
				String keyStr = adapter.GetValue();
				if (keyStr.equals(fullPath) || keyStr.startsWith(fullPath + '/'))
				{
					iter.remove();
				}
			}
			removed = true;
		}
		else
			removed = false;
		return removed;		
	}
	
	/**
	 * Returns the change notifier
	 * @return
	 */
	public WfConfigNotifyItf GetChangeNotifier()
	{
		return mChangeNotifier;
	}

	/**
	 * mOpenedChilds counts nodes that are currently open. Nodes call these methods on their first
	 * Open and their last Close.
	 */
	public int ChildIsOpened()
	{
		return ++mOpenedChilds;
	}

	public int ChildIsClosed()
	{
		return --mOpenedChilds;
	}
	
	/**
	 * Renames the node from "parentPath" sub node "oldName"
	 * to newName.
	 * @param parentPath - full path to parent Node
	 * @param oldName - name of the node, which has to be renamed.
	 * @param newName - new name of the node
	 */
	public void RenameNode(String parentPath, String oldName, String newName)
	{
		// For example, parent "/r", old "a" and new "b" turn "/r/a/x" into suffix "/x" and then
		// "/r/b/x". Matching entries are removed during the scan and reinserted under their new
		// keys only afterwards, rather than while the map is being walked. The same node objects
		// are reinserted, so values and open counts carry over. PutNode replaces any node already
		// at a new path.
		WfHashMapIterator<WfStringAdapter, WfConfigKeyItf> iter = CreateKeyIterator();

		StringBuilder sb = new StringBuilder(parentPath);
		sb.append('/');
		sb.append(oldName);
		String oldPathRoot = sb.toString();
		StringBuilder newPathBuilder = new StringBuilder(parentPath);
		newPathBuilder.append('/');
		newPathBuilder.append(newName);

		int newPathBaseLength = newPathBuilder.length();
		ArrayList<WfConfigKeyItf> renamedNodes = CreateKeyArrayList();
		
		while (iter.hasNext())
		{
			java.util.Map.Entry<WfStringAdapter, WfConfigKeyItf> e = iter.next();
			WfStringAdapter adapter = e.getKey();
			String oldPath = adapter.GetValue();
			// old node, or old sub node
			if (oldPath.equals(oldPathRoot) || oldPath.startsWith(oldPathRoot + '/'))
			{
				String suffix = oldPath.substring(oldPathRoot.length(), oldPath.length());

				// The one builder is cut back to "parent/newName" before each suffix is appended.
				newPathBuilder.setLength(newPathBaseLength);
				newPathBuilder.append(suffix);

				WfConfigKeyItf itf = e.getValue();
				// The cast relies on the map holding only WfMemoryConfigNode objects, as placed
				// there by ResetContents and AddNode.
				WfMemoryConfigNode node = (WfMemoryConfigNode) itf;
				node.UpdateFullPath(newPathBuilder.toString());

				renamedNodes.add(itf);

				iter.remove();
			}
		}
		InsertNodes(renamedNodes);
	}

	public ArrayList<WfConfigKeyItf> GetAllKeys()
	{
		WfHashMapIterator<WfStringAdapter, WfConfigKeyItf> itr = CreateKeyIterator();
		ArrayList<WfConfigKeyItf> lst = CreateKeyArrayList();
		while (itr.hasNext())
		{
			java.util.Map.Entry<WfStringAdapter, WfConfigKeyItf> e = itr.next();
			WfConfigKeyItf itf = e.getValue();
			lst.add(itf);
		}
		//sort the list
		Collections.sort(lst, mComparer);
		return lst;
	}

	/**
	 * The scan stops at the first dirty node. The result is true if any registered node is dirty.
	 */
	public boolean IsDirty()
	{
		boolean dirty = false;
		WfHashMapIterator<WfStringAdapter, WfConfigKeyItf> itr = CreateKeyIterator();
		while (itr.hasNext())
		{
			java.util.Map.Entry<WfStringAdapter, WfConfigKeyItf> e = itr.next();
			WfConfigKeyItf itf = e.getValue();
			WfMemoryConfigNode node = (WfMemoryConfigNode) itf;
			if (node.IsDirty())
			{
				dirty = true;
				break;
			}
		}
		return dirty;
	}

	public void ClearDirtyFlag()
	{
		WfHashMapIterator<WfStringAdapter, WfConfigKeyItf> itr = CreateKeyIterator();
		while (itr.hasNext())
		{
			java.util.Map.Entry<WfStringAdapter, WfConfigKeyItf> e = itr.next();
			WfConfigKeyItf itf = e.getValue();
			WfMemoryConfigNode node = (WfMemoryConfigNode) itf;
			node.ClearDirtyFlag();
		}
	}

	protected WfMemoryConfigSupplier(String path, WfConfigItf config, WfConfigNotifyItf changeNotifier)
	{
		mPath = path;
		mConfig = config;
		mChangeNotifier = changeNotifier;
		DoConstruct();
	}

	protected void DoConstruct()
	{
		mComparer = WfConfigKeyComparator.Create();
		mNodes = new HashMap<WfStringAdapter, WfConfigKeyItf>();
		ResetContents();
	}

	/**
	 * Discards every node and creates a fresh root, which starts closed and empty. The open child
	 * count is reset to match.
	 */
	protected void ResetContents()
	{
		mNodes.clear();
		WfStringAdapter key = WfStringAdapter.Create(mPath);
		mRootNode = WfMemoryConfigNode.Create(mPath, this, mConfig);
		WfConfigKeyItf nodeItf = mRootNode;
		mNodes.put(key, nodeItf);
		mOpenedChilds = 0;
	}

	/**
	 * Create an iterator for sub Nodes
	 * @return
	 */
	private WfHashMapIterator<WfStringAdapter, WfConfigKeyItf> CreateKeyIterator()
	{
		WfHashMapIterator<WfStringAdapter, WfConfigKeyItf> iter = new WfHashMapIterator<WfStringAdapter, WfConfigKeyItf>(mNodes);
		return iter;
	}
	
	/**
	 * The list is presized to the current node count, which is enough for every node the map
	 * holds.
	 */
	private ArrayList<WfConfigKeyItf> CreateKeyArrayList()
	{
		int size = mNodes.size();
		ArrayList<WfConfigKeyItf> lst = new ArrayList<WfConfigKeyItf>(size);
		return lst;
	}
	
	private void InsertNodes(ArrayList<WfConfigKeyItf> nodes)
	{
		int size = nodes.size();
		for (int i = 0; i < size; i++)
		{
			WfConfigKeyItf node = nodes.get(i);
			PutNode(node.GetFullPath(), node);
		}
	}
	
	protected String GetPath()
	{
		return mPath;
	}

	protected HashMap<WfStringAdapter, WfConfigKeyItf> GetNodes()
	{
		return mNodes;
	}

	private WfMemoryConfigNode mRootNode;
	private String mPath;
	private HashMap<WfStringAdapter, WfConfigKeyItf> mNodes;
	/** used when creation another node */
	private WfConfigItf mConfig;
	/** used to notify about the changed values*/
	private WfConfigNotifyItf mChangeNotifier;
	private int mOpenedChilds;
	private WfConfigKeyComparator mComparer;
}
