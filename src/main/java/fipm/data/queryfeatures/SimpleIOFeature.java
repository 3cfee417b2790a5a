/*
 * Copies each input column into the output group by group, giving each group as many rows as its
 * longest input column and cycling shorter columns, and can tag every row with its group index in
 * an extra "__group" column. The constructor and setSignature both keep the output signature equal
 * to the input signature, with the group signature appended when addGroup is set. calculate then
 * fills outputData from inputMapping.
 */
package fipm.data.queryfeatures;

import de.tum.in.fipm.base.data.ISettableSignature;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.List;
import java.util.Vector;

/**
 * Implements a simple IO feature, which returns as many rows per group as the
 * longest input column of the group, repeating the values of shorter columns
 * as many times as needed.
 * 
 */
public class SimpleIOFeature extends QueryFeature implements ISettableSignature
{
	/**
	 * Shared signature of the extra "__group" integer column that is appended to the output when
	 * addGroup is set.
	 */
	private static Signature groupSignature = new Signature("__group", true,
			"INT", "owl:Thing", new String[] { "STA" });

	protected boolean addGroup;

	private static Vector<Signature> __addGroupSignature(
			List<Signature> signatures)
	{
		if (signatures == null)
			return null;
		// The list is copied, so the caller's input signature does not gain the group column.
		Vector<Signature> result = new Vector<Signature>(signatures);
		result.add(groupSignature);
		return result;
	}

	public SimpleIOFeature(List<Signature> signature)
	{
		this(signature, false);
	}

	public SimpleIOFeature(List<Signature> signature, boolean addGroup)
	{
		super(signature, addGroup ? __addGroupSignature(signature) : signature);
		this.addGroup = addGroup;
	}

	@Override
	public void calculate()
	{
		initOutputData();
		QueryResult result = outputData;
		for (int group = 0; group < getNumPrimaryGroups(); group++)
		{
			int maxLength = 0;
			int[] numRows = new int[inputMapping.size()];
			int i = 0;
			for (String key : inputMapping.keySet())
			{
				numRows[i] = getNumRows(inputMapping.get(key), group, null);
				// Every column must have at least one row in the group, and all columns longer
				// than one row must share one length; for example, lengths 1,3,3 pass, but 3,2
				// throw.
				if ((numRows[i] == 0)
						|| ((maxLength > 1) && (numRows[i] > 1) && (maxLength != numRows[i])))
				{
					throw new IllegalArgumentException(
							"Grouped columns should be of equal cardinality or of cardinality 1 for joins!");
				}
				if (maxLength < numRows[i])
				{
					maxLength = numRows[i];
				}
				i++;
			}
			for (i = 0; i < maxLength; i++)
			{
				int row = result.addRow(-1);
				int col = 0;
				for (String key : inputMapping.keySet())
				{
					int line = i % numRows[col++];
					Object value = getValue(key, group, line);
					result.setElement(row, key, value);
				}
				if (addGroup)
					result.setElement(row, "__group", group);
				// The context comes from row i of the group.
				result.setContext(row, getContext(group, i));
			}
		}
		outputData = result;
	}

	public void setSignature(List<Signature> signature)
	{
		// The input signature is replaced and the output signature rebuilt, keeping the group
		// column when addGroup was set at construction.
		super.setInputSemantics(signature);
		if (addGroup)
			super.setOutputSemantics(__addGroupSignature(signature));
		else
			super.setOutputSemantics(signature);
	}
}
