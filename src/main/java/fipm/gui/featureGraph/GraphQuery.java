/*
 * Adapts a GraphFeature to the AbstractQuery interface so that a feature graph can run as a query
 * over one context. It is built either from GXL text, decoded into a fresh FeatureGraph whose
 * model backs the feature, or from an existing GraphFeature, and getStringRepresentation encodes
 * it back to GXL. Parameters live in two places, this query's parameter base and the feature
 * itself; execute and getMissingParameters copy the query's values into the feature for a single
 * call and then restore the feature's own.
 */
package fipm.gui.featureGraph;

import de.tum.in.fipm.base.data.ContextData;
import de.tum.in.fipm.base.data.QueryResult;
import de.tum.in.fipm.base.data.Signature;
import de.tum.in.fipm.base.data.query.AbstractQuery;
import de.tum.in.fipm.base.data.query.QueryExecutionError;

import fipm.data.queryfeatures.GraphFeature;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphQuery extends AbstractQuery {
    protected GraphFeature query;

    public GraphQuery(String name, String graphString, String description) throws Exception {
        super(name, description);
        FeatureGraph g = new FeatureGraph();
        // The GXL text is turned into bytes with the platform default charset before GXLCodec
        // decodes it into g.
        ByteArrayInputStream bis = new ByteArrayInputStream(graphString.getBytes());
        GXLCodec.decode(bis, g);
        // The feature is backed by the decoded graph's model, which is cast to FeatureGraphModel.
        query = new GraphFeature((FeatureGraphModel) g.getModel());
    }

    public GraphQuery(String name, GraphFeature graphFeature, String description) {
        super(name, description);
        this.query = graphFeature;
    }

    public List<Signature> getOutputSemantics() {
        return query.getOutputSemantics();
    }

    public QueryResult execute(ContextData game) throws QueryExecutionError {
        // The feature runs over exactly one context, the given game.
        query.setGames(new ContextData[]{game});
        // The feature's own parameters are saved here, replaced by this query's for the
        // calculation, and restored afterwards, so the feature keeps its own values between runs.
        Map<String, Object> oldParams = query.getAllParameters();
        query.setParameters(m_parameterBase.getAllParameters());
        query.calculate();
        QueryResult qr = query.getData();
        query.revertTo(oldParams);
        // The result is tagged with this query, the parameters used and the context, tying it to
        // this run.
        qr.setQuery(this);
        qr.setParameters(m_parameterBase.getAllParameters());
        qr.setContext(game);

        return qr;
    }

    public static String getTypeString() {
        return "g";
    }

    public String getStringRepresentation() {
        // Wraps the feature's model in a new FeatureGraph so GXLCodec can encode it, the reverse
        // of the string constructor.
        return GXLCodec.encode(new FeatureGraph(query.getModel()));
    }

    public GraphFeature getGraphFeature() {
        return query;
    }

    public HashSet<String> getLeftVariables() {
        // TODO Graph may not have variables at the moment
        return new HashSet<String>();
    }

    public HashSet<String> getVariables() {
        // TODO Graph may not have variables at the moment
        return new HashSet<String>();
    }

    public String getVarSetStringRepresentation() {
        throw new UnsupportedOperationException("To implement this a new encoding scheme must be invented...");
    }

    public boolean hasLeftVariables() {
        // True when some necessary parameter is still unset after this query's parameters have
        // been applied to the feature.
        return !getMissingParameters().isEmpty();
    }

    public boolean hasVariables() {
        return !query.getNecessaryParameters().isEmpty();
    }

    public Set<String> getMissingParameters() {
        // Excuse for this ugly way to get the parameters from the underlying feature
        Map<String, Object> saveParameters = query.getAllParameters();
        // Same save, apply and revert sequence as in execute, so the check sees this query's
        // values without changing the feature.
        query.setParameters(m_parameterBase.getAllParameters());
        Set<String> result = query.getMissingParameters();
        query.revertTo(saveParameters);
        return result;
    }

    public Set<String> getNecessaryParameters() {
        return query.getNecessaryParameters();
    }

    @Override
    public Object getParameter(String name) {
        // This query's own value wins; the feature's value is used only when the query has none,
        // that is null.
        Object param = super.getParameter(name);
        if (param == null)
            return query.getParameter(name);
        else
            return param;
    }

    public Set<String> getParameterNames() {
        // Union of the feature's and this query's names; a name present in both appears once.
        Set<String> params = new HashSet<String>(query.getParameterNames());
        params.addAll(m_parameterBase.getParameterNames());
        return params;
    }
}
