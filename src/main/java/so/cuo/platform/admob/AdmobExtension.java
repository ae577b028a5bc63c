/*
 * Entry point the AIR runtime loads: createContext returns a new AdmobContexts for any type
 * string, while initialize and dispose do nothing.
 */
package so.cuo.platform.admob;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AdmobExtension implements FREExtension {

    @Override
	public FREContext createContext(String arg0) {  
        return new AdmobContexts();
    }

    @Override
    public void initialize() {
       
    }

    @Override
    public void dispose() {
      
    }
}
