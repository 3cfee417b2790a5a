/*
 * Checked exception for data reader failures, wrapping either a cause or a message.
 */
package fipm.data;

public class DataReaderException extends Exception {
	private static final long serialVersionUID = -2935970749581533862L;

	public DataReaderException(Throwable e) {
		super(e);
	}

	public DataReaderException(String e) {
		super(e);
	}
}
