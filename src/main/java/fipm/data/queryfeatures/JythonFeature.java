/*
 * Runs a stored Jython script as a query feature; the script text is its statements and its
 * feature type is 'j'.
 */
package fipm.data.queryfeatures;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;

import fipm.gui.jython.JythonInterface;

import java.util.List;
import java.util.Vector;

import org.python.util.PythonInterpreter;

public class JythonFeature extends QueryFeature implements VariableSignatureFeature, StorableFeature
{
	String m_jythonCalculate;
	Vector<Signature> inputSemantics;
	Vector<Signature> outputSemantics;
	
	public JythonFeature(
		String statements,
		List<Signature> inputSemantics,
		List<Signature> outputSemantics)
	{
		super(inputSemantics,outputSemantics);
		m_jythonCalculate = statements;
	}

	public void calculate()
	{
		// An output table is prepared from the output semantics first, when they are set.
		if (m_outputSemantics != null)
			initOutputData();
		PythonInterpreter pi = JythonInterface.initPython();
		// The script sees this feature itself as inputData and the prepared table as outputData;
		// whatever outputData holds afterwards is converted back to a QueryResult.
		pi.set("inputData",this);
		pi.set("outputData",outputData);
		pi.exec(m_jythonCalculate);

		outputData = (QueryResult)pi.get("outputData").__tojava__(QueryResult.class);
	}

	/* (non-Javadoc)
	 * @see fipm.data.queryfeatures.StorableFeature#setStatements(java.lang.String)
	 */
	public void setStatements(
		String statements)
	{
		m_jythonCalculate = statements;
	}
	/* (non-Javadoc)
	 * @see fipm.data.queryfeatures.StorableFeature#getStatements()
	 */
	public String getStatements()
	{
		return m_jythonCalculate;
	}

	public char getFeatureType()
	{
		return 'j';
	}
}
