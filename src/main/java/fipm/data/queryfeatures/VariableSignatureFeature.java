package fipm.data.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.IQueryFeature;

import java.util.List;

/**
 * This interface is meant for QueryFeatures which can have their IO specified
 * semi-arbitrarily.
 * 
 */
public interface VariableSignatureFeature extends IQueryFeature
{

	/**
	 * Lets callers replace the input and output signatures after construction.
	 */
	public void setOutputSemantics(List<Signature> signatures);

	public void setInputSemantics(List<Signature> signatures);
}
