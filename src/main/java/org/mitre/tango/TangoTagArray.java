/*
 * Carries a preamble string and an array of tags through drag and drop as a single Transferable.
 * Its one flavor names this class, and getTransferData returns the object itself, so the receiver
 * reads the preamble and the array through the getters.
 */
package org.mitre.tango;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * This is a class that encapulates an array of 0 or more TangoTag objects.
 *
 */

public class TangoTagArray implements Transferable
{

	public static final DataFlavor TANGOARRAY_FLAVOR = new DataFlavor (TangoTagArray.class, "Transferable TangoTagArray");
	private String preamble;
	private Object[] tagArray;

	protected static boolean isFlavor(DataFlavor flav,DataFlavor flavor)
	{
		if (flav ==null ||flavor==null) return false;
		if (flav.equals(flavor)) return true;
		return false;
	}

	public TangoTagArray (String preamble, Object[] tags)
	{
		this.preamble=preamble;
		// The array is kept by reference.
		this.tagArray=tags;
	}

	public String getPreamble() { return this.preamble; }
	public Object[] getTangoTagArray() { return this.tagArray; }
	public int size() 
	{ 
		// -1 means no array at all, which is distinct from 0 for an empty one.
		if (this.tagArray==null) return -1;
		return this.tagArray.length;
    	}

	public DataFlavor [] getTransferDataFlavors()
	{
		int numFlavors = 0;
       		numFlavors += TANGOARRAY_FLAVOR==null?0:1;
       		int index = 0;
       		DataFlavor[] dataFlavors = new DataFlavor[numFlavors];
       		if (TANGOARRAY_FLAVOR != null) dataFlavors[index++] = TANGOARRAY_FLAVOR;
       		return dataFlavors;
	}

	public boolean isDataFlavorSupported (DataFlavor dataFlavor)
	{
       		boolean isSupported = false;
       		isSupported |= isFlavor(dataFlavor, TANGOARRAY_FLAVOR);
       		return isSupported;
	}

	public Object getTransferData (DataFlavor dataFlavor) throws UnsupportedFlavorException, IOException
	{
       		Object transferData = null;
       		// Returns this object itself; any other flavor yields null.
       		if (isFlavor(dataFlavor, TANGOARRAY_FLAVOR))
         		transferData = this;
       		return transferData;
   	}
}
