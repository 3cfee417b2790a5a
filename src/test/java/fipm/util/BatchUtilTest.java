package fipm.util;

import static org.junit.Assert.assertSame;

import de.tum.in.fipm.base.data.query.QueryFactory;
import de.tum.in.fipm.base.database.SQLQuery;

import fipm.gui.featureGraph.GraphQuery;
import fipm.gui.jython.JythonQuery;
import fipm.util.owl.OWLQuery;
import fipm.xProlog.SWIPrologQuery;

import org.junit.Test;

public class BatchUtilTest {

	@Test
	public void kipmFactoriesRegisterTheQueryTypes() {
		BatchUtil.initializeKIPMFactories();
		assertSame(SQLQuery.class, QueryFactory.getRegisteredClassForType("s"));
		assertSame(SWIPrologQuery.class, QueryFactory.getRegisteredClassForType("q"));
		assertSame(JythonQuery.class, QueryFactory.getRegisteredClassForType("j"));
		assertSame(OWLQuery.class, QueryFactory.getRegisteredClassForType("o"));
		assertSame(GraphQuery.class, QueryFactory.getRegisteredClassForType("g"));
	}
}
