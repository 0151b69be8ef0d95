/*
 * A SYMbolRef subtype that adds nothing; it encodes as the same fixed 20-byte token.
 */
package zaltevo.versioned.symbol;

public class AbstractVolRef extends SYMbolRef
{

	public AbstractVolRef()
	{
		super();
	}

	public AbstractVolRef(AbstractVolRef that)
	{
		super(that);
	}
}
