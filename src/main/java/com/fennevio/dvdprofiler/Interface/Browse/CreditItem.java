package com.fennevio.dvdprofiler.Interface.Browse;

/**
 * Used by {@link CreditAdapter} to represent each entry in the ListView.
 */
public class CreditItem
{
	/**
	 * The internal ID of the credit row in the database.
	 */
	public int creditId = -1;
    
	/**
	 * Constructor. Initializes this object as a loading row.
	 */
	public CreditItem()
	{
		// The value -1 marks a loading row; real database ids are assumed never to be -1.
		creditId = -1;
	}
    
	/**
	 * Constructor. Set the internal creditID of this object to the specified id.
	 */
	public CreditItem(int creditId)
	{
		this.creditId = creditId;
	}
    
	/**
	 * This CreditItem is a loading row if it does not have an ID.
	 */
	public boolean isLoading()
	{
		return creditId == -1;
	}
}
