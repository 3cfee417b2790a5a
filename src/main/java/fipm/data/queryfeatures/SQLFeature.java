package fipm.data.queryfeatures;

import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.feature.QueryFeature;
import de.tum.in.fipm.base.data.query.QueryVariableHelper;
import de.tum.in.fipm.base.database.SQLQuery;
import de.tum.in.fipm.base.util.Settings;

import fipm.data.db.base.DBQueryResultIO;

import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * QueryFeature using SQL
 */
public class SQLFeature extends QueryFeature implements VariableSignatureFeature, StorableFeature
{
	String m_query;

	public SQLFeature(String query, List<Signature> inputSemantics,	List<Signature> outputSemantics)
	{
		super(inputSemantics, outputSemantics);
		m_query = query;

		// Find and add variables
		final HashSet<String> variables = QueryVariableHelper.getVariables(m_query);
		// ${FROM} is replaced by the temporary table in calculate(), so it is not a user
		// parameter.
		variables.remove("FROM"); // Exclusion
		for (String variable :variables)
			parameterBase.defineParameter(variable, String.class,true);
	}

	public SQLFeature(String query)
	{
		super(null, null);
		m_query = query;

		// Find and add variables
		final HashSet<String> variables = QueryVariableHelper.getVariables(m_query);
		variables.remove("FROM"); // Exclusion
		for (String variable :variables)
			parameterBase.defineParameter(variable, String.class,true);

	}

	/* (non-Javadoc)
	 * @see fipm.data.queryfeatures.StorableFeature#getStatements()
	 */
	public String getStatements()
	{
		return m_query;
	}

	/* (non-Javadoc)
	 * @see de.tum.in.fipm.base.data.feature.QueryFeature#calculate()
	 */
	public void calculate()
	{
		// Flatten input
		final SimpleIOFeature siof = new SimpleIOFeature(getInputSemantics(),true);
		QueryResult result = null;
		try {
			result = siof.calculateFeature(this);
		} catch(RuntimeException e)
		{
			throw e;
		}

		// Store the temporary table in the DB
		final DBQueryResultIO dbqrio = DBQueryResultIO.getInstance();

		// The mask keeps 0..65535, so the suffix has no minus sign, e.g. nextInt() of -1 gives
		// 65535.
		final int suffix = new Random().nextInt() & 0xffff; // Random suffix for the temporary table name
		// The table name may not contain special characters
		String tableName = name+suffix;
		// Only letters and digits are kept, e.g. "my-feature" with suffix 42 becomes
		// "myfeature42".
		tableName = tableName.replaceAll("[^a-zA-Z0-9]", "");
		final String tablePrefix = Settings.getStd().get("primary_cache").toString();
		// The table is saved with plain column names, not typed ones.
		dbqrio.save(tableName,result,false);

		// Create the query
		// Excecute the temporary table query
		String fromString = m_query.replaceAll("\\$\\{FROM\\}", " FROM "+tablePrefix+"."+tableName+" ");
		fromString = QueryVariableHelper.setVariables(fromString,parameterBase.getAllParameters());

		final SQLQuery sqlQuery = new SQLQuery(name,fromString,null);
		outputData = sqlQuery.execute(getContext(0,0));

		// Delete the temporary table from Database
		dbqrio.drop(tableName);
	}

	public char getFeatureType()
	{
		return 's';
	}

	public String getStringRepresentation()
	{
		return m_query;
	}

	public String getVarSetStringRepresentation()
	{
		return QueryVariableHelper.setVariables(getStringRepresentation(),parameterBase.getAllParameters());
	}
}
