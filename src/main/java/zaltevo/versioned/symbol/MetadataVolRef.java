/*
 * Adds no fields or behaviour to HighLevelVolRef; it gives metadata volume references a type of
 * their own.
 */
package zaltevo.versioned.symbol;

public class MetadataVolRef extends HighLevelVolRef
{

	public MetadataVolRef()
	{
		super();
	}

	public MetadataVolRef(MetadataVolRef that)
	{
		super(that);
	}
}
