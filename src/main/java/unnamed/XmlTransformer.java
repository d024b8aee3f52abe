/*
 * Applies an XSL stylesheet file to an XML input file and writes the result to an output file
 * through the JAXP Transformer API. transform goes through transformFiles to
 * transformFilesWithEncoding with no encoding, and every failure, including an empty output file,
 * surfaces as TransformException.
 */
package unnamed;

import com.brinono.cgate.transform.TransformException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public final class XmlTransformer
{
   public final void transform( String tdFileName, String xslFileName, String xmlFileName)  
      throws TransformException
   {
      File tdFile = new File(tdFileName);
      File xslFile = new File(xslFileName);
      File xmlOutput = new File(xmlFileName);
      transformFiles( tdFile, xslFile, xmlOutput);
   }

   private void transformFiles(File tdFile, File xslFile, File xmlOutput)
      throws TransformException
   {
      transformFilesWithEncoding(tdFile, xslFile, xmlOutput, null);
   }

   /** @param encoding name of encoding to use (see java.nio.charset), or null to use the transform's default.
    */
   public static void transformFilesWithEncoding(File tdFile, File xslFile, File xmlOutput, String encoding)
      throws TransformException
   {
      // open input and output files
      FileInputStream xmlInput = null;
	  FileOutputStream xmlOutputStr = null;
      try {
         xmlInput = new FileInputStream( tdFile);
         // FileOutputStream creates or truncates the output file here, before the stylesheet is
         // compiled, so a later failure leaves it empty or partly written.
         xmlOutputStr = new FileOutputStream( xmlOutput);
      }
      catch (Exception e) {
         throw new TransformException (e);
      }

      final TransformerFactory tFactory = TransformerFactory.newInstance();
      try {
         Transformer transformer = tFactory.newTransformer( new StreamSource( xslFile));

         // The encoding is set both as the output property and as a stylesheet parameter named
         // encoding.
         if (encoding != null) {
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.setParameter("encoding", encoding);
         }
         transformer.transform( new StreamSource( xmlInput), new StreamResult ( xmlOutputStr));
       
         xmlInput.close();         
         xmlOutputStr.close();         
      }
      catch (Exception e) {
         throw new TransformException( e.getMessage());
      }
      finally {
         // These closes cover the failure path; closing a file stream that is already closed has
         // no effect.
         try { xmlInput.close(); } catch (Exception ignored) { }
         try { xmlOutputStr.close(); } catch (Exception ignored) { }
      }
      // Checked after the streams close, so a transform that ran without error but wrote nothing
      // still counts as a failure.
      if (xmlOutput.length() == 0)
         throw new TransformException( "transform produced an empty file.");
   }
}
