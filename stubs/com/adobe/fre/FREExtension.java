// Stand-in for the AIR runtime's FREExtension: the type of the extension's initializer.
package com.adobe.fre;

public interface FREExtension {
    FREContext createContext(String contextType);

    void initialize();

    void dispose();
}
