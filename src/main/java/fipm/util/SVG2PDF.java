/*
 * Converts SVG to PDF with the PDFTranscoder, from either a file or a Reader, and then
 * post-processes the written PDF in place. Both convert methods transcode, close the output and
 * only then call fixPDF, so the external round trip sees a complete file. A failed transcode
 * throws before fixPDF is reached. main derives a .pdf name from the input the same way the JPEG
 * converter derives a .jpg name.
 */
package fipm.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.fop.svg.PDFTranscoder;

public class SVG2PDF
{
  public static void convert(File svg, File pdf) throws IOException
  {
    Transcoder transcoder = new PDFTranscoder();

    FileInputStream  in      = new FileInputStream(svg);
    OutputStream     out     = new BufferedOutputStream(new FileOutputStream(pdf));
    TranscoderInput  input   = new TranscoderInput(in);
    TranscoderOutput output  = new TranscoderOutput(out);

    try
    {
      transcoder.transcode(input, output);
    }
    catch (TranscoderException te)
    {
      throw new IOException("Transcoding to pdf failed");
    }
    finally
    {
      in.close();
      out.close();
    }
    // fixPDF runs only after the finally block has closed the stream, because the external tools
    // read the file from disk.
    fixPDF(pdf);
  }

  public static void convert(Reader svg, File pdf) throws IOException
  {
    Transcoder transcoder = new PDFTranscoder();

    OutputStream     out     = new BufferedOutputStream(new FileOutputStream(pdf));
    TranscoderInput  input   = new TranscoderInput(svg);
    TranscoderOutput output  = new TranscoderOutput(out);

    try
    {
      transcoder.transcode(input, output);
    }
    catch (TranscoderException te)
    {
      throw new IOException("Transcoding to pdf failed");
    }
    finally
    {
      out.close();
    }
    fixPDF(pdf);
  }
  
  /**
   * Rewrites the PDF by converting it to PostScript and back using the external tools pdf2ps and ps2pdf.
   */
  private static void fixPDF(File pdf)
  {
    // The temporary PostScript file has a fixed name resolved against the current working
    // directory.
    File tmp = new File("tmp_svg2pdf.ps");
    // If either program cannot be started, the IOException is printed and the method returns. The
    // PDF is left as last written, and the temporary file stays in place.
    try {
      try
      {
        // waitFor blocks until pdf2ps exits, so the PostScript file is complete before ps2pdf
        // reads it. The exit code is not checked, and an interrupt only skips the wait.
        Runtime.getRuntime().exec(new String[] {"pdf2ps", pdf.getAbsolutePath(), tmp.getAbsolutePath()}).waitFor();
      }
      catch (InterruptedException e)
      {
      }
      try
      {
        // ps2pdf writes back to the original path, so the transcoded PDF is replaced by the
        // round-tripped one.
        Runtime.getRuntime().exec(new String[] {"ps2pdf", tmp.getAbsolutePath(), pdf.getAbsolutePath()}).waitFor();
      }
      catch (InterruptedException e)
      {
      }
      tmp.delete();
    } catch (IOException e){ e.printStackTrace();}
  }
  
  public static void main(String[] args)
  {
    if (args.length < 1)
    {
      System.out.println("usage: SVG2PDF <svgfile> [<pdffile>]");
      return;
    }
    
    File svgfile = new File(args[0]);
    File pdffile = new File(args.length>1
      ? args[1]
      : args[0].indexOf(".")==-1
        ? args[0] + ".pdf"
        : args[0].substring(0, args[0].lastIndexOf(".")) + ".pdf"
    );

    if (svgfile.canRead())
    {
      try
      {
        SVG2PDF.convert(svgfile, pdffile);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
      System.out.println("SVG2PDF: error reading input file");
  }
}
