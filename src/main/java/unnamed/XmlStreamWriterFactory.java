/*
 * Abstract factory for LogSink writers over an OutputStream or a Writer. newInstance gets the
 * implementation from XmlFactoryLoader, given a property name and a default class name.
 */
package unnamed;

import java.io.OutputStream;
import java.io.Writer;

public abstract class XmlStreamWriterFactory {

  public static XmlStreamWriterFactory newInstance() {
    return (XmlStreamWriterFactory) XmlFactoryLoader.load("javax.xml.stream.XMLOutputFactory",
        "com.bea.xml.stream.XMLOutputFactoryBase");
  }

  public abstract LogSink createWriter(OutputStream outToServer);

  public abstract LogSink createWriter(Writer output);
}
