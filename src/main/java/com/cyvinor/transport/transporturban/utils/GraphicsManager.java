/*
 * Declares an empty class with no fields or methods.
 */
package com.cyvinor.transport.transporturban.utils;

public class GraphicsManager {

}
