/*
 * Adds nothing to SYMbolRef; on the wire it is the same 20-byte fixed token.
 */
package zaltevo.versioned.symbol;

public class HighLevelVolRef extends SYMbolRef
{

	public HighLevelVolRef()
	{
		super();
	}

	public HighLevelVolRef(HighLevelVolRef that)
	{
		super(that);
	}
}
