package fipm.xProlog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.tum.in.fipm.base.data.QueryResult;

public class SWIPrologInterfaceTest {

    @Test
    public void queryReturnsBindingsOfPremisesAndRetractsThem() {
        QueryResult qr = SWIPrologInterface.executeQuery("fipm_test_fact(X)", "fipm_test_fact(a)\nfipm_test_fact(b)", false);
        assertEquals(2, qr.getRowCount());
        assertEquals("a", qr.getElement(0, "X").toString());
        assertEquals("b", qr.getElement(1, "X").toString());

        qr = SWIPrologInterface.executeQuery("fipm_test_fact(X)", "", false);
        assertEquals(0, qr.getRowCount());
    }
}
