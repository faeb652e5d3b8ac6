/*
 * Opens a URL through the JNLP BasicService, only when Application has detected Java Web Start.
 */
package org.solrono.application;

import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

import org.solrono.doc.ErrorDialog;

public class LaunchURL
{
	public LaunchURL()
	{
	}
        
        /*
         * @param urlString The URL to launch
         * @return Indicates success or failure
         */
        public boolean launchURL(String urlString)
        {
            // Outside Web Start it returns false without attempting anything.
            if (!org.solrono.application.Application.WEBSTART)
                return false;
            try{
                URL url = new URL(urlString);
                BasicService bs = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
                // Returns showDocument's own result; a missing service or a bad URL shows an error
                // dialog and falls through to false.
                return bs.showDocument(url);
            }catch(UnavailableServiceException e){
                ErrorDialog.showError(e, "Unable to launch: " + urlString);
            }catch(MalformedURLException mue){
                ErrorDialog.showError(mue, "Malformed URL: " + urlString);
            }
            return false;
        }
}
