/*
 * Presents the child keys of one config node as a zero-based list whose element i is the sub-key
 * named GetArrayKeyName(i). Create scans those names from index 0 upward and stops at the first
 * missing one. Adding at the end creates the next-numbered sub-key. Inserting or removing in the
 * middle renames the following sub-keys through the branch supplier, so names stay contiguous and
 * match list positions. Opening, closing and the open state are delegated to the parent node.
 */
package com.bratenor.conf;

import com.bratenor.xcpt.WfException;

import java.util.ArrayList;

//carries all information of the config branch underlying the array keys
//implements array operations for ist owner
class WfMemoryArrayNode implements WfConfigArrayItf
{
    /**
     * Position i holds the node named GetArrayKeyName(i); each add, insert and remove changes this
     * list and the sub-keys together.
     */
    private ArrayList<WfConfigKeyItf> mArray; //array elements (list of nodes)
    
    private WfConfigKeyItf mNode; //representing the primary node (parent), for opening/closing purposes
    /**
     * Used to look up existing element nodes and to rename sub-keys when indices shift.
     */
    private WfMemoryConfigSupplierItf mBranchSupplier;

    public static WfMemoryArrayNode Create(
            WfMemoryConfigSupplierItf branchSupplier, WfConfigKeyItf mainNode) throws WfException
    {
        WfMemoryArrayNode self = new WfMemoryArrayNode(branchSupplier,
                mainNode);
        self.Construct();
        return self;
    }

    @Override
    public WfConfigKeyItf AddItem() throws WfException
    {
        // The size is the next unused index because names run without gaps from 0.
        int idx = mArray.size(); //add at end
        String subKey = WfMemoryConfigUtils.GetArrayKeyName(idx);
        WfConfigKeyItf node = mNode.CreateSub(subKey);
        mArray.add(node);
        return node;
    }

    @Override
    public WfConfigKeyItf AddItem(int index) throws WfException
    {
        int sz = mArray.size();
        // index equal to the size is allowed and means append; with size 3, indices 0 to 3 are
        // accepted.
        if (index < 0 || index > sz)
        {
            throw new WfException("illegal index");
        }

        WfConfigKeyItf item;
        if (index == sz)
        {
            item = AddItem(); //just at end
        } else
        {
            item = ExpandIndices(index); //at middle
        }
        return item;
    }

    @Override
    public WfConfigKeyItf GetItem(int index) throws WfException
    {
        if (index < 0 || index >= mArray.size())
        {
            throw new WfException("index is out of bounds");
        }
        return mArray.get(index);
    }

    @Override
    public int Size()
    {
        return mArray.size();
    }

    @Override
    public boolean IsOpen()
    {
        return mNode.IsOpen();
    }

    @Override
    public void Open() throws WfException
    {
        mNode.Open();
    }

    @Override
    public void Close()
    {
        mNode.Close();
    }

    @Override
    public void RemoveAll() throws WfException
    {
        // Deletes the sub-key for each index from size-1 down to 0 before the list is emptied.
        for (int i = mArray.size() - 1; i >= 0; i--)
        {
            String subKey = WfMemoryConfigUtils.GetArrayKeyName(i);
            mNode.RemoveSub(subKey);
        }
        mArray.clear();
    }

    @Override
    public void RemoveItem(int index) throws WfException
    {   
        String subKey = WfMemoryConfigUtils.GetArrayKeyName(index);
        // The sub-key and list entry are dropped first, then each later element moves down one
        // name.
        mNode.RemoveSub(subKey);
        mArray.remove(index);
        CollapseIndices(index);
    }

    private WfMemoryArrayNode(WfMemoryConfigSupplierItf branchSupplier,
            WfConfigKeyItf mainNode)
    {
        mNode = mainNode;
        mBranchSupplier = branchSupplier;
    }

    private void Construct() throws WfException
    {
        mArray = new ArrayList<WfConfigKeyItf>();
        FillChildNodes();
    }
    
    private void FillChildNodes() throws WfException
    {
        String path = mNode.GetFullPath();
        int index = 0;
        while (true) //read indices until one is missing
        {
            String subKey = WfMemoryConfigUtils.GetArrayKeyName(index);
            WfConfigKeyItf node = WfMemoryConfigNode.GetNode(mBranchSupplier,
                    path, subKey);
            // A gap ends the scan: if names 0, 1 and 3 exist, only 0 and 1 become elements.
            if (node == null)
            {
                break;
            }
            mArray.add(node);
            index++;
        }
    }

    private void CollapseIndices(int removedIdx) throws WfException
    {
        String fullPath = mNode.GetFullPath();
        // count is the size after removal; with size 4 and index 1 removed, count is 3 and the
        // loop renames 2 to 1, then 3 to 2, in ascending order so each target name is already
        // free.
        int count = mArray.size();
        for (int i = removedIdx; i < count; i++)
        {
            String oldName = WfMemoryConfigUtils.GetArrayKeyName(i + 1);
            String newName = WfMemoryConfigUtils.GetArrayKeyName(i);
            mBranchSupplier.RenameNode(fullPath, oldName, newName);
        }
    }

    /**
     * With size 3 and an insert at 1, renames 2 to 3, then 1 to 2, then creates sub-key 1 and puts
     * its node at list position 1.
     */
    private WfConfigKeyItf ExpandIndices(int newIdx) throws WfException
    {
        String fullPath = mNode.GetFullPath();
        //walk backwards, so no key is renamed onto an existing one
        for (int i = mArray.size() - 1; i >= newIdx; i--)
        {
            String oldName = WfMemoryConfigUtils.GetArrayKeyName(i);
            String newName = WfMemoryConfigUtils.GetArrayKeyName(i + 1);
            mBranchSupplier.RenameNode(fullPath, oldName, newName);
        }
        String subKey = WfMemoryConfigUtils.GetArrayKeyName(newIdx);
        WfConfigKeyItf node = mNode.CreateSub(subKey);
        mArray.add(newIdx,node);
        return node;
    }


}
