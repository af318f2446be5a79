/*
 * Checks the generated `ObjectFactory` in three ways. Reflection covers every no-argument `create`
 * method. Element factory methods are checked for their qualified names, declared types and
 * values. A single JAXB context, built once for the class, is checked by round-tripping elements
 * through XML strings. Rejection of unknown names and foreign namespaces is also checked. The
 * `write` and `read` helpers share that context but create a new marshaller or unmarshaller on
 * each call.
 */
package org.solvarix.pmml.pmml_4_2.descr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.namespace.QName;

import org.junit.BeforeClass;
import org.junit.Test;

public class ObjectFactoryTest {

    /**
     * Every global element the factory creates is expected in this namespace.
     */
    private static final String NS = "http://www.solvarix.org/PMML-4_2";

    /**
     * Built once in `createContext` before any test runs, then shared read-only by the helpers.
     */
    private static JAXBContext context;

    private final ObjectFactory factory = new ObjectFactory();

    @BeforeClass
    public static void createContext() throws JAXBException {
        context = JAXBContext.newInstance(ObjectFactory.class);
    }

    @Test
    public void everyPlainCreateMethodReturnsAFreshInstanceOfItsClass() throws Exception {
        // Only declared methods whose names start with "create" and that take no arguments are
        // counted, so element wrappers taking a value are skipped.
        int count = 0;
        for (Method method : ObjectFactory.class.getDeclaredMethods()) {
            if (method.getName().startsWith("create") && method.getParameterCount() == 0) {
                Object first = method.invoke(factory);
                // `assertSame` on classes requires the exact declared return type, so returning a
                // subclass would also fail.
                assertSame(method.getName(), method.getReturnType(), first.getClass());
                // A second call must yield a distinct object, so the factory may not cache
                // instances.
                assertNotSame(method.getName(), first, method.invoke(factory));
                count++;
            }
        }
        // Pins the number of bean factory methods, so adding or removing one makes this fail.
        assertEquals(228, count);
    }

    @Test
    public void elementMethodsWrapTheValueUnderTheirGlobalElement() {
        COUNTTABLETYPE table = factory.createCOUNTTABLETYPE();
        List<Integer> ints = Arrays.asList(1, 2, 3);
        List<Double> reals = Arrays.asList(1.5, 2.0);
        // These three elements are declared with type `Object`, so they accept any value; a count
        // table stands in here.
        assertElement(factory.createSpectralAnalysis(table), "SpectralAnalysis", Object.class, table);
        assertElement(factory.createARIMA(table), "ARIMA", Object.class, table);
        assertElement(factory.createSeasonalTrendDecomposition(table), "SeasonalTrendDecomposition", Object.class, table);
        assertElement(factory.createCountTable(table), "CountTable", COUNTTABLETYPE.class, table);
        assertElement(factory.createNormalizedCountTable(table), "NormalizedCountTable", COUNTTABLETYPE.class, table);
        assertElement(factory.createINTEntries(ints), "INT-Entries", List.class, ints);
        assertElement(factory.createREALEntries(reals), "REAL-Entries", List.class, reals);
        assertElement(factory.createIndices(ints), "Indices", List.class, ints);

        // A null value gives an element flagged nil, rather than an error.
        JAXBElement<COUNTTABLETYPE> nil = factory.createCountTable(null);
        assertTrue(nil.isNil());
        assertNull(nil.getValue());
    }

    @Test
    public void contextWritesAndReadsTheElementsOfTheNamespace() throws JAXBException {
        String pmml = write(factory.createPMML());
        // `JAXB_FRAGMENT` drops the XML declaration, so an empty `PMML` is exactly a self-closing
        // tag carrying the default namespace.
        assertEquals("<PMML xmlns=\"" + NS + "\"/>", pmml);
        // `PMML` is bound as a root element, so reading returns the bean itself, not a
        // `JAXBElement`.
        assertSame(PMML.class, read(pmml).getClass());

        COUNTTABLETYPE table = factory.createCOUNTTABLETYPE();
        for (JAXBElement<COUNTTABLETYPE> element : Arrays.asList(factory.createCountTable(table),
                factory.createNormalizedCountTable(table))) {
            String local = element.getName().getLocalPart();
            String xml = write(element);
            assertEquals("<" + local + " xmlns=\"" + NS + "\"/>", xml);
            // Count tables come back wrapped, and the element name tells `CountTable` from
            // `NormalizedCountTable`, since both share one value type.
            JAXBElement<?> back = (JAXBElement<?>) read(xml);
            assertEquals(element.getName(), back.getName());
            assertSame(COUNTTABLETYPE.class, back.getValue().getClass());
        }

        String ints = write(factory.createINTEntries(Arrays.asList(1, 2, 3)));
        // List elements marshal as space-separated text: `[1, 2, 3]` becomes "1 2 3".
        assertEquals("<INT-Entries xmlns=\"" + NS + "\">1 2 3</INT-Entries>", ints);
        assertEquals(Arrays.asList(1, 2, 3), ((JAXBElement<?>) read(ints)).getValue());

        String reals = write(factory.createREALEntries(Arrays.asList(1.5, 2.0)));
        assertEquals("<REAL-Entries xmlns=\"" + NS + "\">1.5 2.0</REAL-Entries>", reals);
        assertEquals(Arrays.asList(1.5, 2.0), ((JAXBElement<?>) read(reals)).getValue());
    }

    @Test
    public void elementsOutsideTheSchemaAreRefused() throws JAXBException {
        // One case has an unknown local name in the right namespace; the other has a known name in
        // the wrong namespace.
        for (String xml : Arrays.asList("<Unknown xmlns=\"" + NS + "\"/>", "<PMML xmlns=\"urn:other\"/>")) {
            try {
                read(xml);
                fail("read " + xml);
            } catch (UnmarshalException expected) {
            }
        }
    }

    /**
     * Requires a global element in `NS` with the given local name. It also requires exactly the
     * given declared type, and the very same value instance, not a copy.
     */
    private static void assertElement(JAXBElement<?> element, String local, Class<?> declaredType, Object value) {
        assertEquals(new QName(NS, local), element.getName());
        assertSame(local, declaredType, element.getDeclaredType());
        assertTrue(local, element.isGlobalScope());
        assertSame(local, value, element.getValue());
    }

    /**
     * Fragment mode is set on a fresh marshaller each call, so no setting carries over between
     * writes.
     */
    private static String write(Object object) throws JAXBException {
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
        StringWriter out = new StringWriter();
        marshaller.marshal(object, out);
        return out.toString();
    }

    private static Object read(String xml) throws JAXBException {
        return context.createUnmarshaller().unmarshal(new StringReader(xml));
    }
}
