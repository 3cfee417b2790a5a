package de.tum.in.fipm.base.data.query;

/**
 * Thrown when a query cannot be executed. Carries a proposal for the user how
 * to avoid the error.
 */
public class QueryExecutionError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String proposal;

	public QueryExecutionError(String message, String proposal) {
		super(message);
		this.proposal = proposal;
	}

	public QueryExecutionError(String message, Throwable cause, String proposal) {
		super(message, cause);
		this.proposal = proposal;
	}

	public QueryExecutionError(Throwable cause, String proposal) {
		super(cause);
		this.proposal = proposal;
	}

	/**
	 * @return a hint for the user, may be null
	 */
	public String getProposal() {
		return proposal;
	}
}
