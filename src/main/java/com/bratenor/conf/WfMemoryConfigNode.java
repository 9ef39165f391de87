/*
 * Holds one key of an in-memory configuration tree: a map of named values, an open count, a dirty
 * flag and a list of pending change records. Sub keys are not kept inside the node. They live in
 * the shared supplier's flat collection, keyed by a full path built from the parent path, '/' and
 * the sub name. Most operations require the key to have been opened with Open. Setters record
 * copies of the old and new values, and Close hands them to the supplier's change notifier.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.util.WfHashMapIterator;
import com.bratenor.xcpt.WfException;

import java.util.ArrayList;
import java.util.HashMap;

class WfMemoryConfigNode implements WfConfigKeyItf
{
	/**
	 * Construction has two steps: the private constructor sets the fields, then Construct
	 * allocates the value map, so nodes must come from this factory or mValues stays null.
	 */
	public static WfMemoryConfigNode Create(String fullPath, WfMemoryConfigSupplierItf branchSupplier, WfConfigItf config)
	{
		WfMemoryConfigNode self = new WfMemoryConfigNode(fullPath, branchSupplier, config);
		self.Construct();
		return self;
	}

	/**
	 * The supplier is told only when the count is exactly 1, which is the Close that ends the last
	 * Open. On a count of 0 the count stays at 0. Pending changes are flushed on every Close, even
	 * when earlier Open calls keep the node open.
	 */
	public void Close()
	{
		if (mOpenCount == 1)
			mBranchSupplier.ChildIsClosed();

		if (mOpenCount > 0)
			--mOpenCount;

		// notify about the collected changes, if any
		if (mChangedValues != null)
		{
			// The list is detached before notifying, so any change recorded while the notifier
			// runs starts a new list instead of altering the one being walked.
			ArrayList<WfConfigChange> changedValues = mChangedValues;
			mChangedValues = null;
			//put changed on the notifier
			WfConfigNotifyItf notifier = mBranchSupplier.GetChangeNotifier();
			int count = changedValues.size();
			for (int i = 0; i < count; i++)
			{
				WfConfigChange change = changedValues.get(i);
				String fullPath = change.GetFullPath();
				WfConfigValueItf oldValue = change.GetOldValue();
				WfConfigValueItf newValue = change.GetNewValue();
				// Each change carries the value's full path, for example "/root/net" plus "port"
				// gives "/root/net/port", and a null old value when the value was newly created.
				notifier.WfConfigNotify_OnChange(fullPath, oldValue, newValue);
			}
		}
	}

	/**
	 * AddNode returns an existing node at the same path, so creating the same name twice yields
	 * the same node and its values rather than a duplicate.
	 */
	public WfConfigKeyItf CreateSub(String name) throws WfException
	{
		ThrowIfClosed();
		WfConfigKeyItf node = CreateSubNode(name);
		mDirty = true;
		return node;
	}

	/**
	 * The supplier deletes the sub key together with every key whose path lies below it. The
	 * result is false when no key exists at that path.
	 */
	public boolean RemoveSub(String name) throws WfException
	{
		ThrowIfClosed();
		boolean removed = RemoveSubNode(name);
		if (removed) 
			mDirty = true;
		return removed;
	}

	/**
	 * Returns null when no key with that name exists under this one.
	 */
	public WfConfigKeyItf GetSub(String name) throws WfException
	{
		ThrowIfClosed();
		return GetSubNode(name);
	}

	/**
	 * The array view wraps the sub key node, so creating an array on an existing name reuses that
	 * node and its data.
	 */
	public WfConfigArrayItf CreateSubArray(String name) throws WfException
	{
		ThrowIfClosed();
		WfConfigKeyItf subItf = CreateSubNode(name);
		mDirty = true;
		WfMemoryArrayNode arrayNode = WfMemoryArrayNode.Create(mBranchSupplier, subItf);
		WfConfigArrayItf arrayItf = arrayNode;
		return arrayItf;
	}

	/**
	 * A new array wrapper is built around the stored node on every call, and null is returned when
	 * no sub key exists.
	 */
	public WfConfigArrayItf GetSubArray(String name) throws WfException
	{
		ThrowIfClosed();
		WfConfigKeyItf node = GetSubNode(name);
		WfConfigArrayItf itf;

		if (node == null)
		{
			itf = null;
		}
		else
		{
			WfMemoryArrayNode array = WfMemoryArrayNode.Create(mBranchSupplier, node);
			itf = array;
		}

		return itf;
	}

	public boolean IsOpen()
	{
		return mOpenCount > 0 ? true : false;
	}

	/**
	 * Open may be nested and each call needs a matching Close. The supplier is told only when the
	 * count goes from 0 to 1.
	 */
	public void Open() throws WfException
	{
		++mOpenCount;
		if (mOpenCount == 1)
			mBranchSupplier.ChildIsOpened();
	}

	/**
	 * Returns null when the name has no value. Conversion of a stored value of another type is
	 * left to WfConfigValue.
	 */
	public Integer GetInt32(String name) throws WfException
	{
		ThrowIfClosed();
		WfConfigValue val = GetValue(name);
		return val != null ? val.GetInt32() : null;
	}

	/**
	 * Get a 64-bit signed integer value for the current key (symbolic name
	 * parameter).
	 * 
	 * @param name
	 *            - (java.lang.String) symbolic name of the item for which the
	 *            value is looked up
	 * @return. The value wrapped as a java.lang.Long
	 * @throws WfException
	 */
	public Long GetInt64(String name) throws WfException
	{
		ThrowIfClosed();
		WfConfigValue val = GetValue(name);
		return val != null ? val.GetInt64() : null;
	}

	public String GetString(String name) throws WfException
	{
		ThrowIfClosed();
		WfConfigValue val = GetValue(name);
		String nullString;
		if (val != null)
			nullString = val.GetString();
		else
			nullString = null;
		return nullString;
	}

	/**
	 * A new name creates and stores a value and records a change with a null old value. An equal
	 * existing value returns early, with no dirty flag and no change record. Otherwise the old
	 * value is copied and the stored object is overwritten in place.
	 */
	public void SetInt32(String name, int value) throws WfException
	{
		ThrowIfClosed();
		WfConfigValue val = GetValue(name);
		WfConfigValueItf oldValueClone = null;
		if (val == null)
		{
			val = WfConfigValue.Create(value);
			PutValue(name, val);
		}
		else
		{
			Integer oldValueObj = val.GetInt32();
			int oldValue = oldValueObj;

			if (oldValue == value)
				return;

			//create the clone, to send it to the notifier lately
			oldValueClone = mConfig.CreateValue(TConfigValueType.CVT_INT32);
			oldValueClone.SetInt32(oldValue);
			val.SetInt32(value);
		}
		// A separate copy keeps the recorded change fixed if the stored value is set again before
		// Close.
		WfConfigValueItf newValueClone = mConfig.CreateValue(TConfigValueType.CVT_INT32);
		newValueClone.SetInt32(value);
		mDirty = true;
		AddChange(name, oldValueClone, newValueClone);
	}

	/**
	 * Set a 64-bit signed integer value for the current key (symbolic name
	 * parameter).
	 * 
	 * @param name
	 *            - (java.lang.String) symbolic name of the item for which the
	 *            value is set
	 * @param value
	 *            - value to be set
	 * @throws WfException
	 */

	public void SetInt64(String name, long value) throws WfException
	{
		// Follows the same steps as SetInt32 with 64-bit values.
		ThrowIfClosed();
		WfConfigValue val = GetValue(name);
		WfConfigValueItf oldValueClone = null;
		if (val == null)
		{
			val = WfConfigValue.Create(value);
			PutValue(name, val);
		}
		else
		{
			Long oldValueObj = val.GetInt64();
			long oldValue = oldValueObj;
			if (oldValue == value)
				return;

			oldValueClone = mConfig.CreateValue(TConfigValueType.CVT_INT64);
			oldValueClone.SetInt64(oldValue);
			val.SetInt64(value);
		}
		WfConfigValueItf newValueClone = mConfig.CreateValue(TConfigValueType.CVT_INT64);
		newValueClone.SetInt64(value);
		mDirty = true;
		AddChange(name, oldValueClone, newValueClone);
	}

	/**
	 * Follows the same steps as SetInt32, with equality decided by String.equals.
	 */
	public void SetString(String name, String value) throws WfException
	{
		ThrowIfClosed();
		ThrowIfClosed();
		WfConfigValue val = GetValue(name);
		WfConfigValueItf oldValueClone = null;
		if (val == null)
		{
			val = WfConfigValue.Create(value);
			PutValue(name, val);
		}
		else
		{
			String oldValue = val.GetString();
			if (oldValue.equals(value))
				return;

			//create the clone, to send it to the notifier lately
			oldValueClone = mConfig.CreateValue(TConfigValueType.CVT_STRING);
			oldValueClone.SetString(oldValue);

			val.SetString(value);
		}
		WfConfigValueItf newValueClone = mConfig.CreateValue(TConfigValueType.CVT_STRING);
		newValueClone.SetString(value);
		mDirty = true;
		AddChange(name, oldValueClone, newValueClone);
	}

	/**
	 * Removing a name that has no value is not an error but still marks the node dirty. No change
	 * record is produced, so notifiers do not learn of removed values.
	 */
	public void RemoveValue(String name) throws WfException
	{
		ThrowIfClosed();
		WfStringAdapter str = WfStringAdapter.Create(name);
		mValues.remove(str);
		mDirty = true;
	}

	public String GetFullPath()
	{
		return mFullPath;
	}

	/**
	 * Returns all values of this key as name/value pairs.
	 * @return array of {@link WfConfigNameValueItf}
	 * @throws WfException
	 */
	public ArrayList<WfConfigNameValueItf> GetValues() throws WfException
	{
		// Open state is not checked here. The order of the pairs follows HashMap iteration and is
		// therefore unspecified.
		ArrayList<WfConfigNameValueItf> arr = new ArrayList<WfConfigNameValueItf>();
		WfHashMapIterator<WfStringAdapter, WfConfigValue> iter = CreateValueIterator();
		while (iter.hasNext())
		{
			java.util.Map.Entry<WfStringAdapter, WfConfigValue> entry = iter.next();
			WfStringAdapter adapter = entry.getKey();
			WfConfigValue value = entry.getValue();
			WfConfigValueItf valueItf = value;
			String strName = adapter.GetValue();
			WfConfigNameValueItf pair = mConfig.CreateNameValue(strName, valueItf);
			arr.add(pair);
		}

		return arr;
	}

	/**
	 * The supplier calls this while renaming, and the node counts as changed so IsDirty reports
	 * it.
	 */
	public void UpdateFullPath(String fullPath)
	{
		mFullPath = fullPath;
		mDirty = true;
	}

	public boolean IsDirty()
	{
		return mDirty;
	}

	public void ClearDirtyFlag()
	{
		mDirty = false;
	}

	/**
	 * For example, full path "/root" and "net" give "/root/net".
	 */
	public String SubName(String relative)
	{
		StringBuilder sb = new StringBuilder(GetFullPath());
		sb.append('/');
		sb.append(relative);
		String s = sb.toString();
		return s;
	}

	/**
	 * The open count starts at zero, so every checked operation throws until Open is called.
	 */
	private WfMemoryConfigNode(String fullPath, WfMemoryConfigSupplierItf branchSupplier, WfConfigItf config)
	{
		mDirty = false;
		mConfig = config;
		mFullPath = fullPath;
		mOpenCount = 0;
		mBranchSupplier = branchSupplier;
	}

	private void Construct()
	{
		mValues = new HashMap<WfStringAdapter, WfConfigValue>();
	}

	/**
	 * Create an iterator over the values of this key
	 * 
	 * @return
	 */
	private WfHashMapIterator<WfStringAdapter, WfConfigValue> CreateValueIterator()
	{
		WfHashMapIterator<WfStringAdapter, WfConfigValue> iter = new WfHashMapIterator<WfStringAdapter, WfConfigValue>(mValues);
		return iter;
	}

	/**
	 * Create sub node
	 * 
	 * @param name
	 * @return
	 */

	private WfConfigKeyItf CreateSubNode(String name) throws WfException
	{
		WfConfigKeyItf node = AddNode(name);
		mDirty = true;
		return node;
	}

	private boolean RemoveSubNode(String name) throws WfException
	{
		String subKeyName = SubName(name);
		boolean removed = mBranchSupplier.RemoveNode(subKeyName);
		if (removed) 
			mDirty = true;
		return removed;
	}

	private WfConfigKeyItf GetSubNode(String name) throws WfException
	{
		WfConfigKeyItf node = GetNode(mBranchSupplier, mFullPath, name);
		return node;
	}

	private void ThrowIfClosed() throws WfException
	{
		if (mOpenCount == 0)
			throw new WfException("key is not opened");
	}

	/**
	 * The lookup comes first so a repeated create keeps the existing node and its values. Only a
	 * new node is registered with the supplier.
	 */
	private WfConfigKeyItf AddNode(String subkey)
	{
		String fullPath = SubName(subkey);

		WfConfigKeyItf nodeItf = mBranchSupplier.GetNode(fullPath);
		if (nodeItf == null)
		{
			WfMemoryConfigNode node = Create(fullPath, mBranchSupplier, mConfig);
			nodeItf = node;
			mBranchSupplier.PutNode(fullPath, nodeItf);
		}

		return nodeItf;
	}

	private WfConfigValue GetValue(String name)
	{
		WfStringAdapter adapter = WfStringAdapter.Create(name);
		WfConfigValue value = mValues.get(adapter);
		return value;
	}

	private void PutValue(String name, WfConfigValue value)
	{
		WfStringAdapter adapter = WfStringAdapter.Create(name);
		mValues.put(adapter, value);
	}

	/**
	 * Static, so a sub key can be looked up from a parent path without a node instance. It builds
	 * the same path format as SubName.
	 */
	public static WfConfigKeyItf GetNode(WfMemoryConfigSupplierItf branchSupplier, String key, String subkey) throws WfException
	{
		// full path of sub key is anyway constructed
		StringBuilder sb = new StringBuilder(key);
		sb.append('/');
		sb.append(subkey);
		String fullPath = sb.toString();

		WfConfigKeyItf node = branchSupplier.GetNode(fullPath);
		return node;
	}

	/**
	 * Add changed value to the list of changes
	 * @param name
	 * @param oldValue
	 * @param newValue
	 * @throws WfException
	 */
	private void AddChange(String name, WfConfigValueItf oldValue, WfConfigValueItf newValue) throws WfException
	{
		// The list is created lazily, so null means nothing is pending, which Close relies on.
		if (mChangedValues == null)
			mChangedValues = new ArrayList<WfConfigChange>();

		// full path of the value is thus
		StringBuilder sb = new StringBuilder(GetFullPath());
		sb.append('/');
		sb.append(name);
		WfConfigChange change = WfConfigChange.Create(sb.toString(), oldValue, newValue);
		mChangedValues.add(change);
	}

	/**
	 * Keys are WfStringAdapter wrappers. Each lookup builds a new adapter, so matching depends on
	 * the adapter's equals and hashCode.
	 */
	private HashMap<WfStringAdapter, WfConfigValue> mValues;
	/**
	 * Open calls minus Close calls. Close never lets it go below zero.
	 */
	private int mOpenCount;
	private WfMemoryConfigSupplierItf mBranchSupplier;
	private String mFullPath;
	/**
	 * Set by structural changes, value changes and renames, and cleared only by ClearDirtyFlag.
	 */
	private boolean mDirty;
	/** used for creation of other values */
	private WfConfigItf mConfig;

	/**
	 * Null when no unflushed changes exist.
	 */
	private ArrayList<WfConfigChange> mChangedValues;
}
