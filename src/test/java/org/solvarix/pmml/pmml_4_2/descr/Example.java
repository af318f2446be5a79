/*
 * Writes XML with the JAXB context of `ObjectFactory`, or reads XML with it. With no arguments it
 * marshals four freshly built objects to standard output. Otherwise it unmarshals each named file,
 * prints a one-line summary of the result, and marshals the result back out, so the input and
 * output can be compared.
 */
package org.solvarix.pmml.pmml_4_2.descr;

import java.io.File;
import java.util.Arrays;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * A caller of the library: reads each XML file named on the command line, prints what came back and
 * writes it out again. With no file named, it writes a few objects built through {@link ObjectFactory}.
 */
public class Example {

    public static void main(String[] args) throws JAXBException {
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class);
        Marshaller marshaller = context.createMarshaller();
        // Indented output keeps each marshalled document readable on the console.
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        if (args.length == 0) {
            ObjectFactory factory = new ObjectFactory();
            COUNTTABLETYPE table = factory.createCOUNTTABLETYPE();
            // The same empty table is wrapped under two different global elements, so the output
            // shows two element names around identical content.
            for (Object built : Arrays.asList(factory.createPMML(), factory.createCountTable(table),
                    factory.createNormalizedCountTable(table), factory.createINTEntries(Arrays.asList(1, 2, 3)))) {
                marshaller.marshal(built, System.out);
            }
            return;
        }
        Unmarshaller unmarshaller = context.createUnmarshaller();
        for (String name : args) {
            Object read;
            try {
                // The result is either an instance of a class bound as a root element or a
                // `JAXBElement` wrapping the value of a global element.
                read = unmarshaller.unmarshal(new File(name));
            } catch (JAXBException e) {
                // Whitespace runs are collapsed so that a multi-line parse error stays on one line
                // after the file name, and the loop goes on to the next file.
                System.out.println(name + ": " + e.toString().replaceAll("\\s+", " "));
                continue;
            }
            if (read instanceof JAXBElement) {
                JAXBElement<?> element = (JAXBElement<?>) read;
                System.out.println(name + ": " + element.getName() + ", declared type "
                        + element.getDeclaredType().getName() + ", value " + element.getValue());
            } else {
                System.out.println(name + ": " + read.getClass().getName());
            }
            // The object read is marshalled back unchanged, so an element keeps the name it was
            // read under.
            marshaller.marshal(read, System.out);
        }
    }
}
