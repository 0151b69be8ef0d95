package zaltevo.versioned.symbol;

/** Constants shared by the SYMbol data types; implemented by every type. */
public interface SYMbolAPIConstants
{
}
