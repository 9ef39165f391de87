/*
 * Nodes report their opening and closing through ChildIsOpened and ChildIsClosed, which return an
 * int count. They use the path map to look up, add, drop or rename nodes, and report value changes
 * through the notifier.
 */
package com.bratenor.conf;

import com.bratenor.lang.WfUnknownItf;

/**
 * What the nodes of a branch need from the supplier that owns them: the flat map of nodes by full
 * path, the count of open nodes and the change notifier.
 */
interface WfMemoryConfigSupplierItf extends WfUnknownItf
{
	int ChildIsOpened();
	int ChildIsClosed();

	WfConfigNotifyItf GetChangeNotifier();

	WfConfigKeyItf GetNode(String fullPath);
	void PutNode(String fullPath, WfConfigKeyItf node);
	boolean RemoveNode(String fullPath);
	/**
	 * Takes the parent path and both short names rather than two full paths.
	 */
	void RenameNode(String parentPath, String oldName, String newName);
}
