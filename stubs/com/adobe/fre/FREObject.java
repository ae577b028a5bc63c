// Stand-in for the AIR runtime's FREObject: an ActionScript value passed to or from a function.
package com.adobe.fre;

public class FREObject {
}
