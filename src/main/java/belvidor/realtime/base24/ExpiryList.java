package belvidor.realtime.base24;

/**
 * Keeps time-stamped entries in the order in which 
 * they are added.  Allows for the removal of entries
 * that are older than a specified period.
 *
 */
class ExpiryList 
{

	/**
	 * Singly linked node stamped with the creation time, so entries are in non-decreasing time
	 * order.
	 */
	private class ExpiryListEntry
	{
		private Object object		;
		private long datetime			;
		private ExpiryListEntry next_expiry_list_entry	;

		public ExpiryListEntry(Object o)
		{
			object = o;
			datetime = System.currentTimeMillis();
			next_expiry_list_entry = null;
		}

		public ExpiryListEntry newEntry(Object o)
		{
			next_expiry_list_entry = new ExpiryListEntry(o);

			return next_expiry_list_entry;
		}

		public Object getData()
		{
			return object;
		}

		public long getDateTime()
		{
			return this.datetime;
		}

		public ExpiryListEntry getNextEntry()
		{
			return next_expiry_list_entry;
		}

	}

	private ExpiryListEntry first_expiry_list_entry;
	private ExpiryListEntry current_expiry_list_entry;



	public ExpiryList() 
	{
		// Create an empty list entry
		first_expiry_list_entry = new ExpiryListEntry(null);
		// The list starts with an entry holding null, and first == current means the list is
		// empty.
		current_expiry_list_entry = first_expiry_list_entry;
	}


	/**
	 * Add the object to the end of the list
	 */
	public void add(Object o)
	{
		// Appends in constant time by linking after the tail and moving the tail forward.
		current_expiry_list_entry = current_expiry_list_entry.newEntry(o);
	}


	/**
	 * Removes the first entry if it is older than a 
	 * specified number of milliseconds. 
	 *
	 * @param expiry_time
	 * @return Data of the removed entry, or null if nothing was removed
	 */
	public Object remove(long expiry_time)
	{
		Object ret = null;

		// first holds no entry of its own: the first entry is the one after it. A removed entry's
		// node takes first's place, so first never becomes null and add always has a node to link
		// onto.
		if (
				(first_expiry_list_entry != current_expiry_list_entry) &&
				(
					(first_expiry_list_entry.getNextEntry().getDateTime()) < 
					System.currentTimeMillis()-expiry_time
				)
				
			)
		{
			// Only one entry is removed per call, so callers loop until null to drain all expired
			// entries.
			first_expiry_list_entry = first_expiry_list_entry.getNextEntry();
			ret = first_expiry_list_entry.getData();
		}

		return ret;
	}




	public static void main(String[] args)
	{
		
	}

}
