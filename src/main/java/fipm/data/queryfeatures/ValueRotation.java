package fipm.data.queryfeatures;

import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * This feature "rotates" values around in the query result, using one column to
 * identify, the other as value element to be found, a column containing the
 * Group. It is assumed that for the first group all Identifier columns are set.
 * Any other Group need not have all values set and must not have any
 * identifiers other than those in the first group.
 * 
 */
public class ValueRotation extends QueryFeature
{
	/**
	 * Shared by every instance; getInputSemantics returns this vector itself, so a change to it
	 * affects all ValueRotation objects.
	 */
	public static final Vector<Signature> semantic = new Vector<Signature>();
	static
	{
		semantic.add(new Signature("Identifier", Signature.Necessity.MUST, "ANY", "", true,
				new String[] { "ANY" }));
		semantic.add(new Signature("Value", Signature.Necessity.MUST, "ANY", "", false,
				new String[] { "ANY" }));
	};

	protected static final Vector<Signature> outputSemantics = new Vector<Signature>();
	static
	{
		outputSemantics.add(new Signature("Value", Signature.Necessity.MUST, "ANY", "", true,
				new String[] { "ANY" }));
		outputSemantics.add(new Signature("Group", Signature.Necessity.MUST, "INT", "", new String[] { "STA" }));
	};

	public ValueRotation()
	{
		super(semantic, outputSemantics);
		name = "ValueRotation";
	}

	@Override
	public void calculate()
	{
		initOutputData();
		// <Identifier,Col>
		HashMap<Vector<Object>, Integer> finalColumns = new HashMap<Vector<Object>, Integer>();
		int numGroups = getNumPrimaryGroups();
		// With no groups the output stays initialised but has no rows or value columns.
		if (numGroups <= 0)
			return;
		// Only group 0 defines the output columns, one per identifier; a repeated identifier in
		// group 0 throws.
		int group = 0;
		int numLines = getNumRows("Identifier", group);
		for (int i = 0; i < numLines; i++)
		{
			Object identifiers = getValue("Identifier", group, i);
			// An Object[] identifier is compared by its elements through Vector equality. For
			// example, {1, "a"} maps to the column "Value-[1, a]".
			Object[] ids = { identifiers };
			if (identifiers instanceof Object[])
				ids = (Object[]) identifiers;
			Vector<Object> id = new Vector<Object>(Arrays.asList(ids));
			if (finalColumns.containsKey(id))
				throw new IllegalArgumentException(
						"Multiple identical identifiers not allowed!");
			int column = outputData.addColumn("Value-" + id, "ANY");
			finalColumns.put(id, column);
		}
		for (group = 0; group < numGroups; group++)
		{
			numLines = getNumRows("Identifier", group);
			HashMap<Vector<Object>, Object> values = new HashMap<Vector<Object>, Object>();
			// Each group yields exactly one row. Identifiers absent from a group leave their
			// column unset. Identifiers unknown to group 0 throw. A repeated identifier keeps its
			// last value.
			int row = outputData.addRow(-1);
			for (int i = 0; i < numLines; i++)
			{
				Object identifiers = getValue("Identifier", group, i);
				Object[] ids = { identifiers };
				if (identifiers instanceof Object[])
					ids = (Object[]) identifiers;
				Vector<Object> id = new Vector<Object>(Arrays.asList(ids));
				if (!finalColumns.containsKey(id))
					throw new IllegalArgumentException(
							"All identifiers must exist in first group!");
				values.put(id, getValue("Value", group, i));
			}
			// set context
			outputData.setContext(row, getContext(group, 0));
			// set group
			outputData.setElement(row,"Group",group);
			// set values
			for (Vector<Object> id : values.keySet())
			{
				outputData.setElement(row, finalColumns.get(id), values.get(id));
			}
		}
	}

	public List<Signature> getInputSemantics()
	{
		return semantic;
	}

	public List<Signature> getOutputSemantics()
	{
		return outputSemantics;
	}
}
