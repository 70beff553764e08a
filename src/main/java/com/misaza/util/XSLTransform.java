package com.misaza.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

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
	 * The steps run one after another on the calling thread, through memory: serialize, transform,
	 * then parse.
	 */
	public static Document transform(Document xml, File xslt) throws Exception {
		
		TransformerFactory factory = TransformerFactory.newInstance();
        Templates template = factory.newTemplates(new StreamSource(xslt));
        Transformer xformer = template.newTransformer();

		ByteArrayOutputStream xmlout = new ByteArrayOutputStream();
		ByteArrayOutputStream resultout = new ByteArrayOutputStream();
        Result result = new StreamResult(resultout);

		// The document is fed into the XSL transformation from memory, and the result of the
        // transformation back into JDOM.
		XMLOutputter fmt = new XMLOutputter();
        // Pretty format adds indentation whitespace text nodes that the stylesheet will see.
        fmt.setFormat(Format.getPrettyFormat());
		fmt.output(xml, xmlout);
	    Source source = new StreamSource(new ByteArrayInputStream(xmlout.toByteArray()));

        xformer.transform(source, result);
        
        SAXBuilder sax = new SAXBuilder();
        return sax.build(new ByteArrayInputStream(resultout.toByteArray()));
	}
}
