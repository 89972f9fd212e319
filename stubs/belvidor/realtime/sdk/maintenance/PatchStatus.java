// Stand-in for the host framework (belvidor.realtime.sdk), written from the project's calls.
package belvidor.realtime.sdk.maintenance;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of one patch's validation: for each file checked, whether it is missing, older than
 * its date, or good.
 */
public class PatchStatus
{
	enum State
	{
		MISSING, OLDER, GOOD
	}

	static class FileResult
	{
		final String file_name;
		final String date;
		final String file_date;
		final State state;

		FileResult(String file_name, String date, String file_date, State state)
		{
			this.file_name = file_name;
			this.date = date;
			this.file_date = file_date;
			this.state = state;
		}
	}

	final List<FileResult> results = new ArrayList<FileResult>();

	public PatchStatus()
	{
	}

	int count(State state)
	{
		int count = 0;
		for (FileResult result : results)
		{
			if (result.state == state)
				count++;
		}
		return count;
	}
}
