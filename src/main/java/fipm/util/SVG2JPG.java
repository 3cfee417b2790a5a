/*
 * Renders SVG into JPEG files with Batik's JPEGTranscoder, from either a file or a Reader, and
 * offers a command-line entry point. Each convert call builds a fresh transcoder, opens a buffered
 * output stream on the target file, runs one transcode and closes what it opened in a finally
 * block. main derives the output name and calls the file-based convert.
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
import org.apache.batik.transcoder.image.JPEGTranscoder;

public class SVG2JPG
{
  public static void convert(File svg, File jpg) throws IOException
  {
    Transcoder transcoder = new JPEGTranscoder();

    FileInputStream  in      = new FileInputStream(svg);
    OutputStream     out     = new BufferedOutputStream(new FileOutputStream(jpg));
    TranscoderInput  input   = new TranscoderInput(in);
    TranscoderOutput output  = new TranscoderOutput(out);

    try
    {
      transcoder.transcode(input, output);
    }
    catch (TranscoderException te)
    {
      // Batik's TranscoderException becomes an IOException, so callers handle one checked
      // exception type and see only this message.
      throw new IOException("Transcoding to jpeg failed");
    }
    finally
    {
      in.close();
      out.close();
    }
  }

  /**
   * The Reader is read but not closed here, so the caller keeps ownership of it. The output file
   * is created or overwritten before transcoding starts.
   */
  public static void convert(Reader svg, File jpg) throws IOException
  {
    Transcoder transcoder = new JPEGTranscoder();

    OutputStream     out     = new BufferedOutputStream(new FileOutputStream(jpg));
    TranscoderInput  input   = new TranscoderInput(svg);
    TranscoderOutput output  = new TranscoderOutput(out);

    try
    {
      transcoder.transcode(input, output);
    }
    catch (TranscoderException te)
    {
      throw new IOException("Transcoding to jpeg failed");
    }
    finally
    {
      out.close();
    }
  }
  
  public static void main(String[] args)
  {
    if (args.length < 1)
    {
      System.out.println("usage: SVG2JPG <svgfile> [<jpgfile>]");
      return;
    }
    
    File svgfile = new File(args[0]);
    // Without a second argument the name comes from the input: "plot.svg" becomes "plot.jpg" by
    // cutting at the last dot, and "plot" with no dot becomes "plot.jpg".
    File jpgfile = new File(args.length>1
        ? args[1]
        : args[0].indexOf(".")==-1
          ? args[0] + ".jpg"
          : args[0].substring(0, args[0].lastIndexOf(".")) + ".jpg"
        );

    // A missing or unreadable input is reported and nothing is written. Conversion errors are
    // printed as stack traces instead of ending with an exit status.
    if (svgfile.canRead())
    {
      try
      {
        SVG2JPG.convert(svgfile, jpgfile);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
      System.out.println("SVG2JPG: error reading input file");
  }
}
