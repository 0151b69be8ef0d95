/*
 * A SYMbolRef subtype with no fields of its own; it encodes as the inherited 20-byte token.
 */
package zaltevo.versioned.symbol;

public class ControllerRef extends SYMbolRef
{

	public ControllerRef()
	{
		super();
	}

	public ControllerRef(ControllerRef that)
	{
		super(that);
	}
}
