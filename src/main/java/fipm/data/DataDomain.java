package fipm.data;

/**
 * This interface is needed to inform the data set about the context-/domain-independence-Interface
 * (which does not know anything about the representation of the dataset) of which domain it is.
 */
public interface DataDomain {
	/**
	 * Simple method to say to context-independence analysis functions what space,
	 * object-type, base a domain works from.
	 */
	public String getName();
}
