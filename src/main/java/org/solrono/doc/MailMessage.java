package org.solrono.doc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Vector;

import org.solrono.application.Application;

public class MailMessage
{
  public final int SMTPPORT = 25;
  public static String postURL = "http://feedback.example/feedback.pl";

  protected Vector commands;
  protected Vector replies;

  public MailMessage(String serverName, String fromAddress, String subject, String body) throws UnknownHostException
  {
    // Constructing a MailMessage posts it at once, so the constructor blocks on network I/O.
    // serverName is not used.
    postMessageToWebPage( postURL, fromAddress, subject, body );
  }

  protected static String getInternetAddress()
  {
    // Ask a known web page for our public address.
    String address = "";
    // Any failure, including an unreachable page, leaves the address as "". A response with no
    // line makes readLine return null, which callers must check for.
    try
    {
      URL whatIsMyIP = new URL("http://feedback.example/ipaddress.pl");
      try( BufferedReader in = new BufferedReader( new InputStreamReader( whatIsMyIP.openStream() ) ) )
      {
        address = in.readLine();
      }
    }
    catch(Exception ex){}
    return address;
  }

  public static String getLocalHostAddress()
  {
    String address = "";
    try
    {
      // This is the address of the local interface, which may differ from the public one reported
      // by getInternetAddress().
      address = InetAddress.getLocalHost().getHostAddress();
    }
    catch( UnknownHostException e )
    {
      address = "";
      ErrorDialog.showError(e, "Could not get local host name!");
    }
    catch(Exception ex)
    {
    }

    return address;
  }

  // Posts the message fields to the feedback web page.
  public void postMessageToWebPage( String URLtoUse, String email, String subject, String message )
  {
    try
    {
    URLConnection URLconnection = new URL( URLtoUse ).openConnection();

    // Send the fields as the POST body.
    URLconnection.setDoOutput(true);
    // Nothing is sent until the writer is closed. Fields are written as name=value pairs joined by
    // '&', the values the user typed URL-encoded.
    PrintWriter out = new PrintWriter(URLconnection.getOutputStream());
    // NOTE: Don't put a space after the "ipaddress=" token!
    String ipAddress = getInternetAddress();
    if( ipAddress == null  || ipAddress.equals("") )
    {
    }
    else
    {
      // ipaddress is written first and is the only field with no leading '&'.
      out.print("ipaddress=" + ipAddress);
    }

    ipAddress = getLocalHostAddress();
    if( ipAddress == null || ipAddress.equals("") )
    {
    }
    else
    {
      out.print("&localaddress=" + ipAddress);
    }

    if ( email==null || email.equals("") )
    {
    }
    else
    {
      out.print("&email=" + URLEncoder.encode( email, "UTF-8" ));
    }

    // info is always sent, even when every optional field is empty.
    out.print("&info=" + Application.name + Application.version);

    if ( subject==null || subject.equals("") )
    {
    }
    else
    {
      // The value is wrapped in double quotes and every ';' becomes '_', because the receiving
      // page treats ';' as a delimiter.
      out.print("&subject=" + URLEncoder.encode( "\"" + subject.replace(';', '_') + "\"", "UTF-8" ));  // Make sure the website delimiter not used.
    }

    if ( message==null || message.equals("") )
    {
    }
    else
    {
      out.print("&message=" + URLEncoder.encode( "\"" + message.replace(';', '_') + "\"", "UTF-8" ));  // Make sure the website delimiter not used.
    }
    out.close();

    // Read and discard the response.
    BufferedReader in = new BufferedReader(new InputStreamReader(URLconnection.getInputStream()));
    String nextLine;
    // The response is read to the end and discarded. Opening the input stream is what completes
    // the POST.
    while ((nextLine = in.readLine()) != null)
    {
    }
    in.close();
    }
    catch(Exception ex)
    {
      // Every failure, from the URL to the response, ends up here and is shown to the user rather
      // than thrown.
      ErrorDialog.showError(ex, "Unable to post message!", "Are you connected to the web?" );

    }
  }
}
