package com.misaza.util;

import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XSLTransform {
	/**
	 * Both pipes are read and written on the calling thread, so each step must finish before the
	 * next: serialize, transform, then parse.
	 */
	public static Document transform(Document xml, File xslt) throws Exception {
		
		TransformerFactory factory = TransformerFactory.newInstance();
        Templates template = factory.newTemplates(new StreamSource(xslt));
        Transformer xformer = template.newTransformer();

		PipedInputStream xmlin = new PipedInputStream();
		PipedOutputStream xmlout = new PipedOutputStream(xmlin);        
	    Source source = new StreamSource(xmlin);
		PipedInputStream resultin = new PipedInputStream();
		PipedOutputStream resultout = new PipedOutputStream(resultin);        
        Result result = new StreamResult(resultout);

		// We use a "pipe" to feed the document into the XSL transformation
        // and the result of the transformation back into JDOM.
		XMLOutputter fmt = new XMLOutputter();
        // Pretty format adds indentation whitespace text nodes that the stylesheet will see.
        fmt.setFormat(Format.getPrettyFormat());
		fmt.output(xml, xmlout);
        // Closing marks end of input so the transformer's read from xmlin ends.
        xmlout.close();

        xformer.transform(source, result);
        // Closing lets SAXBuilder reach end of stream on resultin.
        resultout.close();
        
        SAXBuilder sax = new SAXBuilder();
        return sax.build(resultin);
	}
}
