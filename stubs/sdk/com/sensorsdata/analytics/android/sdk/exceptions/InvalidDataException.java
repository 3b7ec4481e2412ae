// Stand-in for the Sensors Analytics SDK (the one on Maven Central does not fit): thrown when an event or
// its properties are not valid.
package com.sensorsdata.analytics.android.sdk.exceptions;

public class InvalidDataException extends Exception {
}
