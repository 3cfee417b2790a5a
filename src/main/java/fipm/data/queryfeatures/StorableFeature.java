package fipm.data.queryfeatures;

import de.tum.in.fipm.base.data.feature.IQueryFeature;

/**
 * Interface for QueryFeatures which can be stored. Contains the
 * getStatements() method needed for storage
 * 
 */
public interface StorableFeature extends IQueryFeature
{
	public String getStatements();

	/**
	 * Single-character type code stored alongside getStatements().
	 */
	public char getFeatureType();

}
